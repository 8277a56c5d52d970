// Stand-in for the game's ComponentSerialization: the codec of text components (string, or object with text/translate/extra and style).
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
    /**
     * This codec reads and writes only literal and translated text with color and five format
     * flags, while the game's codec also handles score, selector, keybind and NBT contents and
     * click, hover, insertion and font styles.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            return decode(ops, input).map(component -> component);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component value) {
            return DataResult.success(encode(ops, value));
        }
    };

    /** Sends a component as its JSON text (the game sends it as NBT). */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, component) -> buf.writeUtf(CODEC.encodeStart(JsonOps.INSTANCE, component).getOrThrow().toString(), 262144),
            buf -> CODEC.parse(JsonOps.INSTANCE, com.google.gson.JsonParser.parseString(buf.readUtf(262144))).getOrThrow());

    private static <T> DataResult<MutableComponent> decode(DynamicOps<T> ops, T input) {
        DataResult<String> text = ops.getStringValue(input);
        if (text.isSuccess()) {
            return DataResult.success(Component.literal(text.getOrThrow()));
        }
        DataResult<Stream<T>> list = ops.getStream(input);
        if (list.isSuccess()) {
            List<T> parts = list.getOrThrow().toList();
            if (parts.isEmpty()) {
                return DataResult.error(() -> "Empty component list");
            }
            return decode(ops, parts.get(0)).flatMap(first -> appendAll(ops, first, parts.subList(1, parts.size())));
        }
        DataResult<Stream<Pair<T, T>>> map = ops.getMapValues(input);
        if (map.isError()) {
            return DataResult.error(() -> "Not a component: " + input);
        }
        Map<String, T> fields = new HashMap<>();
        map.getOrThrow().forEach(entry -> ops.getStringValue(entry.getFirst()).result().ifPresent(key -> fields.put(key, entry.getSecond())));
        MutableComponent component;
        if (fields.containsKey("text")) {
            // A "text" value that is not a string gives an empty literal here, where the game's
            // codec fails.
            component = Component.literal(ops.getStringValue(fields.get("text")).result().orElse(""));
        } else if (fields.containsKey("translate")) {
            String key = ops.getStringValue(fields.get("translate")).result().orElse("");
            String fallback = fields.containsKey("fallback") ? ops.getStringValue(fields.get("fallback")).result().orElse(null) : null;
            List<Object> args = new ArrayList<>();
            if (fields.containsKey("with")) {
                for (T arg : ops.getStream(fields.get("with")).result().map(Stream::toList).orElse(List.of())) {
                    DataResult<MutableComponent> decoded = decode(ops, arg);
                    if (decoded.isError()) {
                        return decoded;
                    }
                    args.add(decoded.getOrThrow());
                }
            }
            component = Component.translatableWithFallback(key, fallback, args.toArray());
        } else {
            return DataResult.error(() -> "Component has neither text nor translate: " + input);
        }
        Style style = Style.EMPTY;
        if (fields.containsKey("color")) {
            TextColor color = ops.getStringValue(fields.get("color")).result().map(TextColor::parseColor).orElse(null);
            style = style.withColor(color);
        }
        for (String flag : List.of("bold", "italic", "underlined", "strikethrough", "obfuscated")) {
            if (fields.containsKey(flag)) {
                Boolean value = ops.getBooleanValue(fields.get(flag)).result().orElse(null);
                style = switch (flag) {
                    case "bold" -> style.withBold(value);
                    case "italic" -> style.withItalic(value);
                    case "underlined" -> style.withUnderlined(value);
                    case "strikethrough" -> style.withStrikethrough(value);
                    default -> style.withObfuscated(value);
                };
            }
        }
        component.setStyle(style);
        if (fields.containsKey("extra")) {
            List<T> extra = ops.getStream(fields.get("extra")).result().map(Stream::toList).orElse(List.of());
            return appendAll(ops, component, extra);
        }
        return DataResult.success(component);
    }

    private static <T> DataResult<MutableComponent> appendAll(DynamicOps<T> ops, MutableComponent base, List<T> parts) {
        for (T part : parts) {
            DataResult<MutableComponent> decoded = decode(ops, part);
            if (decoded.isError()) {
                return decoded;
            }
            base.append(decoded.getOrThrow());
        }
        return DataResult.success(base);
    }

    private static <T> T encode(DynamicOps<T> ops, Component component) {
        List<Pair<T, T>> fields = new ArrayList<>();
        if (component instanceof MutableComponent mutable && mutable.getKey() != null) {
            fields.add(Pair.of(ops.createString("translate"), ops.createString(mutable.getKey())));
            if (mutable.getArgs().length > 0) {
                List<T> args = new ArrayList<>();
                for (Object arg : mutable.getArgs()) {
                    // Arguments that are not components are written as strings here, where the
                    // game keeps numbers and booleans as primitives.
                    args.add(arg instanceof Component c ? encode(ops, c) : ops.createString(String.valueOf(arg)));
                }
                fields.add(Pair.of(ops.createString("with"), ops.createList(args.stream())));
            }
        } else {
            fields.add(Pair.of(ops.createString("text"), ops.createString(component.plainCopy().getString())));
        }
        Style style = component.getStyle();
        if (style.getColor() != null) {
            fields.add(Pair.of(ops.createString("color"), ops.createString(style.getColor().serialize())));
        }
        if (style.isBold()) {
            fields.add(Pair.of(ops.createString("bold"), ops.createBoolean(true)));
        }
        if (style.isItalic()) {
            fields.add(Pair.of(ops.createString("italic"), ops.createBoolean(true)));
        }
        if (!component.getSiblings().isEmpty()) {
            fields.add(Pair.of(ops.createString("extra"), ops.createList(component.getSiblings().stream().map(sibling -> encode(ops, sibling)))));
        }
        return ops.createMap(fields.stream());
    }
}
