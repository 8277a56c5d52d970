// Stand-in for the game's MutableComponent: a literal or translatable Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private final @Nullable String text;
    private final @Nullable String key;
    private final @Nullable String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(@Nullable String text, @Nullable String key, @Nullable String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent literalText(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translation(String key, @Nullable String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args);
    }

    public @Nullable String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public ComponentContents getContents() {
        // Each call builds a new contents object, and a literal part gets an empty contents with
        // no text in it, unlike the game, where a literal's contents hold its string.
        return key != null ? new net.minecraft.network.chat.contents.TranslatableContents(key, fallback, args)
                : new ComponentContents() {};
    }

    public MutableComponent setStyle(Style newStyle) {
        this.style = newStyle;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(Style newStyle) {
        return setStyle(newStyle.applyTo(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, fallback, args);
    }

    // The text of this part alone: the literal, or the translation with its arguments filled in.
    private String ownText() {
        if (text != null) {
            return text;
        }
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        String filled = fill(format);
        // When the template can't be filled (a bad % sequence or an argument index outside args),
        // the key itself is shown; the game shows the unfilled translated template instead.
        return filled != null ? filled : key;
    }

    private @Nullable String fill(String format) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            if (i + 1 >= format.length()) {
                return null;
            }
            char spec = format.charAt(i + 1);
            if (spec == '%') {
                out.append('%');
                i += 2;
                continue;
            }
            if (spec == 's') {
                String arg = argText(next++);
                if (arg == null) {
                    return null;
                }
                out.append(arg);
                i += 2;
                continue;
            }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) {
                end++;
            }
            if (end == i + 1 || end + 1 >= format.length() || format.charAt(end) != '$' || format.charAt(end + 1) != 's') {
                return null;
            }
            String arg = argText(Integer.parseInt(format.substring(i + 1, end)) - 1);
            if (arg == null) {
                return null;
            }
            out.append(arg);
            i = end + 2;
        }
        return out.toString();
    }

    private @Nullable String argText(int index) {
        if (index < 0 || index >= args.length) {
            return null;
        }
        Object arg = args[index];
        // Component arguments are flattened to plain strings here, so visit and the visual order
        // text lose their styles; the game visits such arguments with their own styles.
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(ownText());
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style applied = style.applyTo(parent);
        Optional<T> result = consumer.accept(applied, ownText());
        for (Component sibling : siblings) {
            if (result.isPresent()) {
                return result;
            }
            result = sibling.visit(consumer, applied);
        }
        return result;
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        // Built again on each call from left-to-right parts, with no bidirectional reordering,
        // where the game asks the current Language for the visual order.
        List<FormattedCharSequence> parts = new ArrayList<>();
        collect(parts, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    private void collect(List<FormattedCharSequence> parts, Style parent) {
        Style applied = style.applyTo(parent);
        parts.add(FormattedCharSequence.forward(ownText(), applied));
        for (Component sibling : siblings) {
            if (sibling instanceof MutableComponent mutable) {
                mutable.collect(parts, applied);
            } else {
                parts.add(FormattedCharSequence.forward(sibling.getString(), sibling.getStyle().applyTo(applied)));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Objects.equals(c.fallback, fallback) && Arrays.equals(c.args, args) && c.style.equals(style)
                && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, fallback, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        String contents = text != null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return contents + (style.isEmpty() ? "" : "[style=" + style + "]") + (siblings.isEmpty() ? "" : "[siblings=" + siblings + "]");
    }
}
