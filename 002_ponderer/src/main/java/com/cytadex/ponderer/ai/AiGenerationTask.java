/*
 * Handle a caller keeps for one running generation: it exposes the run id and completion future,
 * lets the caller cancel the run or send a steering message, and reports whether cancellation was
 * requested.
 */
package com.cytadex.ponderer.ai;

import java.util.concurrent.CompletableFuture;

public final class AiGenerationTask {
    private final String runId;
    private final AiCancellationScope cancellation;
    private final CompletableFuture<?> completion;
    private final AiRunControl control;

    AiGenerationTask(String runId, AiCancellationScope cancellation, CompletableFuture<?> completion,
            AiRunControl control) {
        this.runId = runId;
        this.cancellation = cancellation;
        this.completion = completion;
        this.control = control;
    }

    public String runId() {
        return runId;
    }

    /**
     * Closes the run control before signalling cancellation, and returns what the cancellation
     * scope reports.
     */
    public boolean cancel() {
        control.close();
        return cancellation.cancel();
    }

    public boolean steer(String message) {
        // Steering is refused once the completion future is done, whatever the control would
        // accept.
        return !completion.isDone() && control.steer(message);
    }

    public boolean isCancellationRequested() {
        return cancellation.isCancellationRequested();
    }

    public CompletableFuture<?> completion() {
        return completion;
    }
}
