package com.cytadex.ponderer.features.projector.registry;

/** Registry holder for the projector block entities; nothing in the built tree registers through it yet. */
public final class ModBlockEntities {
    /** Called once from ModItems.init at mod construction. */
    public static void init() {
    }

    private ModBlockEntities() {
    }
}
