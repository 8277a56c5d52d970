/*
 * Sandbox fidelity levels, each tagged with a short tier label returned by tier().
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

public enum Fidelity {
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
