// Stand-in for the game's StringSplitter: measures styled text by the Font stand-in's fixed glyph width.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final int glyphWidth;

    public StringSplitter(int glyphWidth) {
        this.glyphWidth = glyphWidth;
    }

    /** The longest start of the text, with its styles, that fits maxWidth. */
    public FormattedText headByWidth(FormattedText text, int maxWidth, Style style) {
        int[] room = {Math.max(0, maxWidth / glyphWidth)};
        List<FormattedText> parts = new ArrayList<>();
        text.visit((partStyle, content) -> {
            int count = content.codePointCount(0, content.length());
            int taken = Math.min(count, room[0]);
            parts.add(FormattedText.of(content.substring(0, content.offsetByCodePoints(0, taken)), partStyle));
            room[0] -= taken;
            return taken < count ? Optional.of(Boolean.TRUE) : Optional.empty();
        }, style);
        return FormattedText.composite(parts);
    }

    /** Breaks the text at newlines and, between words where it can, where a line would pass maxWidth. */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        int maxChars = Math.max(1, maxWidth / glyphWidth);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.codePointCount(0, rest.length()) > maxChars) {
                int cut = rest.offsetByCodePoints(0, maxChars);
                int space = rest.lastIndexOf(' ', cut);
                lines.add(FormattedText.of(rest.substring(0, space > 0 ? space : cut), style));
                rest = rest.substring(space > 0 ? space + 1 : cut);
            }
            lines.add(FormattedText.of(rest, style));
        }
        return lines;
    }
}
