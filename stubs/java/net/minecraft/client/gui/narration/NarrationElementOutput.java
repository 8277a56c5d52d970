// Stand-in for the game's NarrationElementOutput: where a widget describes itself for narration (narration is not run).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
