// Stand-in for the game's TranslatableContents: the translation key (with its fallback and arguments) of a translatable Component.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String getKey, String getFallback, Object[] getArgs) implements ComponentContents {
}
