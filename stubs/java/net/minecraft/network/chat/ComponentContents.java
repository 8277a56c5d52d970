// Stand-in for the game's ComponentContents: what a Component holds apart from its style and siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
}
