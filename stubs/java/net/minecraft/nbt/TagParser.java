// Stand-in for the game's TagParser: parses SNBT text into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_PATTERN_NOSUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PATTERN = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT_PATTERN = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT_PATTERN = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        return new TagParser(new StringReader(text)).readSingleStruct();
    }

    CompoundTag readSingleStruct() throws CommandSyntaxException {
        CompoundTag tag = readStruct();
        reader.skipWhitespace();
        if (reader.canRead()) {
            throw error("Unexpected trailing data");
        }
        return tag;
    }

    private CommandSyntaxException error(String message) {
        // Messages here are literal English text, while the game's SNBT parse errors carry
        // translatable messages.
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    public String readKey() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected key");
        }
        return reader.readString();
    }

    protected Tag readTypedValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(reader.peek())) {
            return StringTag.valueOf(reader.readQuotedString());
        }
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw error("Expected value");
        }
        return type(text);
    }

    private Tag type(String text) {
        try {
            if (FLOAT_PATTERN.matcher(text).matches()) {
                return FloatTag.valueOf(Float.parseFloat(text.substring(0, text.length() - 1)));
            }
            if (BYTE_PATTERN.matcher(text).matches()) {
                return ByteTag.valueOf(Byte.parseByte(text.substring(0, text.length() - 1)));
            }
            if (LONG_PATTERN.matcher(text).matches()) {
                return LongTag.valueOf(Long.parseLong(text.substring(0, text.length() - 1)));
            }
            if (SHORT_PATTERN.matcher(text).matches()) {
                return ShortTag.valueOf(Short.parseShort(text.substring(0, text.length() - 1)));
            }
            if (INT_PATTERN.matcher(text).matches()) {
                return IntTag.valueOf(Integer.parseInt(text));
            }
            if (DOUBLE_PATTERN.matcher(text).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(text.substring(0, text.length() - 1)));
            }
            if (DOUBLE_PATTERN_NOSUFFIX.matcher(text).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(text));
            }
            if ("true".equalsIgnoreCase(text)) {
                return ByteTag.ONE;
            }
            if ("false".equalsIgnoreCase(text)) {
                return ByteTag.ZERO;
            }
        } catch (NumberFormatException ignored) {
            // out-of-range numbers stay strings, as the game does
        }
        return StringTag.valueOf(text);
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        char next = reader.peek();
        if (next == '{') {
            return readStruct();
        }
        return next == '[' ? readList() : readTypedValue();
    }

    protected Tag readList() throws CommandSyntaxException {
        if (reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';') {
            return readArrayTag();
        }
        return readListTag();
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = readKey();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected key");
            }
        }
        expect('}');
        return tag;
    }

    private Tag readListTag() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        ListTag list = new ListTag();
        while (reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.addTag(list.size(), value)) {
                reader.setCursor(start);
                throw error("Can't insert " + typeName(value.getId()) + " into list of " + typeName((byte) list.getElementType()));
            }
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return list;
    }

    private Tag readArrayTag() throws CommandSyntaxException {
        expect('[');
        int start = reader.getCursor();
        char kind = reader.read();
        reader.read();
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        byte elementType = switch (kind) {
            case 'B' -> Tag.TAG_BYTE;
            case 'L' -> Tag.TAG_LONG;
            case 'I' -> Tag.TAG_INT;
            default -> {
                reader.setCursor(start);
                throw error("Invalid array type '" + kind + "'");
            }
        };
        List<Number> values = new ArrayList<>();
        while (reader.peek() != ']') {
            int at = reader.getCursor();
            Tag value = readValue();
            if (value.getId() != elementType) {
                reader.setCursor(at);
                // This message names the element type plus "array", as in "Can't insert TAG_Int
                // into TAG_Byte array", while the game names the array type, such as
                // TAG_Byte_Array.
                throw error("Can't insert " + typeName(value.getId()) + " into " + typeName(elementType) + " array");
            }
            values.add(((NumericTag) value).getAsNumber());
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected value");
            }
        }
        expect(']');
        if (elementType == Tag.TAG_BYTE) {
            byte[] data = new byte[values.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = values.get(i).byteValue();
            }
            return new ByteArrayTag(data);
        }
        if (elementType == Tag.TAG_LONG) {
            return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        }
        return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
    }

    private static String typeName(byte type) {
        return switch (type) {
            case Tag.TAG_BYTE -> "TAG_Byte";
            case Tag.TAG_SHORT -> "TAG_Short";
            case Tag.TAG_INT -> "TAG_Int";
            case Tag.TAG_LONG -> "TAG_Long";
            case Tag.TAG_FLOAT -> "TAG_Float";
            case Tag.TAG_DOUBLE -> "TAG_Double";
            case Tag.TAG_BYTE_ARRAY -> "TAG_Byte_Array";
            case Tag.TAG_STRING -> "TAG_String";
            case Tag.TAG_LIST -> "TAG_List";
            case Tag.TAG_COMPOUND -> "TAG_Compound";
            case Tag.TAG_INT_ARRAY -> "TAG_Int_Array";
            case Tag.TAG_LONG_ARRAY -> "TAG_Long_Array";
            default -> "TAG_End";
        };
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect(c);
    }
}
