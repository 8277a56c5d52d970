package com.cytadex.ponderer.interfaces.sandbox;

/** How faithful an interface preview is, with its tier label. */
public enum Fidelity {
    /**
     * Declared from most to least faithful, so the tier labels run T2, T1, T0 in ordinal order.
     */
    INTERACTIVE("T2"),
    READ_ONLY("T1"),
    SCHEMATIC("T0");

    private final String tier;

    Fidelity(String tier) {
        this.tier = tier;
    }

    public String tier() {
        return tier;
    }
}
