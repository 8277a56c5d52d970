// Stand-in for the game's NarratedElementType: the parts of a widget's narration.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE, POSITION, HINT, USAGE
}
