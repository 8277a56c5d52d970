package com.cytadex.ponderer.features.blueprint;

/** Registry holder for the blueprint feature; nothing in the built tree registers through it yet. */
public final class BlueprintRegistration {
    /** Called once from ModItems.init at mod construction. */
    public static void init() {
    }

    private BlueprintRegistration() {
    }
}
