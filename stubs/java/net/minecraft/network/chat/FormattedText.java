// Stand-in for the game's FormattedText: text that can be read as a plain string.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    /**
     * EMPTY goes through the default visit, which hands the consumer an empty string; the game's
     * EMPTY calls no consumer and returns an empty Optional.
     */
    FormattedText EMPTY = () -> "";

    String getString();

    /** Hands each styled part to the consumer, with the style applied over the given one, until one returns a value. */
    default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
        return consumer.accept(style, getString());
    }

    static FormattedText of(String text) {
        return () -> text;
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
                return consumer.accept(style.applyTo(parent), text);
            }
        };
    }

    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            @Override
            public String getString() {
                StringBuilder builder = new StringBuilder();
                parts.forEach(part -> builder.append(part.getString()));
                return builder.toString();
            }

            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (FormattedText part : parts) {
                    Optional<T> result = part.visit(consumer, style);
                    if (result.isPresent()) {
                        return result;
                    }
                }
                return Optional.empty();
            }
        };
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String content);
    }
}
