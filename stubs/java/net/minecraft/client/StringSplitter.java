// Stand-in for the game's StringSplitter: breaks text into lines of a width, as the font measures it.
package net.minecraft.client;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final BiFunction<String, Integer, List<String>> wrap;

    public StringSplitter(BiFunction<String, Integer, List<String>> wrap) {
        this.wrap = wrap;
    }

    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        return wrap.apply(text.getString(), maxWidth).stream().map(FormattedText::of).toList();
    }
}
