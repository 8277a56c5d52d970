package com.cytadex.ponderer.registry;

/** Registry holder for the creative tab; nothing in the built tree adds to it yet. */
public final class ModCreativeModeTabs {
    /** Called once from ModItems.init at mod construction. */
    public static void init() {
    }

    private ModCreativeModeTabs() {
    }
}
