// Stand-in for catnip's FontHelper: cuts a text into tooltip lines in a palette's style.
package net.createmod.catnip.lang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * Every wrapped line takes the palette's primary style and the highlight style goes unused, unlike
 * catnip, which colours underscore-marked words with it.
 */
public final class FontHelper {
    private static final int MAX_WIDTH_PER_LINE = 200;

    private FontHelper() {
    }

    /** Splits the text at its line breaks and wraps each line by words to the tooltip width. */
    public static List<Component> cutTextComponent(Component component, Palette palette) {
        List<Component> lines = new ArrayList<>();
        var font = net.minecraft.client.Minecraft.getInstance().font;
        for (String paragraph : component.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (!line.isEmpty() && font.width(line + " " + word) > MAX_WIDTH_PER_LINE) {
                    lines.add(Component.literal(line.toString()).withStyle(palette.primary()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(Component.literal(line.toString()).withStyle(palette.primary()));
        }
        return lines;
    }

    public record Palette(Style primary, Style highlight) {
        public static final Palette STANDARD_CREATE = new Palette(Style.EMPTY.withColor(ChatFormatting.GRAY), Style.EMPTY.withColor(ChatFormatting.GOLD));
        public static final Palette ALL_GRAY = new Palette(Style.EMPTY.withColor(ChatFormatting.GRAY), Style.EMPTY.withColor(ChatFormatting.GRAY));
    }
}
