// Stand-in for Ponder's Ponder: the library's mod id and language helper.
package net.createmod.ponder;

import net.createmod.catnip.lang.LangBuilder;

public final class Ponder {
    public static final String MOD_ID = "ponder";

    private Ponder() {
    }

    public static LangBuilder lang() {
        return new LangBuilder(MOD_ID);
    }
}
