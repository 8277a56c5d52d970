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
}
