// Stand-in for the game's NarrationElementOutput: where a widget describes itself for narration (narration is not run).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    default void add(NarratedElementType type, Component contents) {
    }

    default void add(NarratedElementType type, String contents) {
    }
}
