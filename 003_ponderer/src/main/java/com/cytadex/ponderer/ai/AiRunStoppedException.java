package com.cytadex.ponderer.ai;

/** Stops an AI run with a final run status other than failed, for example budget_exhausted. */
public class AiRunStoppedException extends RuntimeException {
    private final String status;

    public AiRunStoppedException(String status, String message) {
        super(message);
        this.status = status;
    }

    public String status() {
        return status;
    }
}
