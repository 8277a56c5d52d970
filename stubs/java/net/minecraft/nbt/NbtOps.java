// Stand-in for the game's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    // A list of one element type stays a list; mixed types are wrapped in compounds under an empty key.
    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> elements = input.toList();
        ListTag list = new ListTag();
        // The game's NbtOps turns a stream of only byte, int or long tags into a ByteArrayTag,
        // IntArrayTag or LongArrayTag. In a mixed list, it leaves a compound that is not already a
        // single empty-key wrapper as it is. This stub always keeps a ListTag and wraps every
        // element of a mixed list.
        boolean mixed = elements.stream().map(Tag::getId).distinct().count() > 1;
        for (Tag element : elements) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", element);
                list.add(wrapper);
            } else {
                list.add(element);
            }
        }
        return list;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag tag = new CompoundTag();
        // Any key tag is turned into text with getAsString here, while the game's NbtOps throws
        // UnsupportedOperationException for a key that is not a StringTag.
        map.forEach(entry -> tag.put(entry.getFirst().getAsString(), entry.getSecond()));
        return tag;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.getAsNumber()) : DataResult.error(() -> "Not a number");
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString()) : DataResult.error(() -> "Not a string");
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream().map(tag -> tag instanceof CompoundTag compound && compound.size() == 1
                    && compound.contains("") ? compound.get("") : tag));
        }
        if (input instanceof ByteArrayTag bytes) {
            byte[] data = bytes.getAsByteArray();
            return DataResult.success(IntStream.range(0, data.length).mapToObj(i -> ByteTag.valueOf(data[i])));
        }
        if (input instanceof IntArrayTag ints) {
            return DataResult.success(Arrays.stream(ints.getAsIntArray()).mapToObj(IntTag::valueOf));
        }
        if (input instanceof LongArrayTag longs) {
            return DataResult.success(Arrays.stream(longs.getAsLongArray()).mapToObj(LongTag::valueOf));
        }
        return DataResult.error(() -> "Not a list");
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (input instanceof CompoundTag compound) {
            return DataResult.success(compound.getAllKeys().stream().map(key -> Pair.of((Tag) StringTag.valueOf(key), compound.get(key))));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        return switch (input.getId()) {
            case Tag.TAG_END -> outOps.empty();
            case Tag.TAG_BYTE -> outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT -> outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT -> outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG -> outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT -> outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE -> outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_STRING -> outOps.createString(input.getAsString());
            // The game's NbtOps sends byte, int and long arrays to createByteList, createIntList
            // and createLongList, and lists and compounds to convertList and convertMap; here all
            // five fall through to convertGeneric.
            default -> convertGeneric(outOps, input);
        };
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
