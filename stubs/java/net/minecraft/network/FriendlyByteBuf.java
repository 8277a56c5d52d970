// Stand-in for the game's FriendlyByteBuf: a netty ByteBuf (buffer calls go to the wrapped one) plus var-int, string, id, position, NBT and collection codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.util.ByteProcessor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class FriendlyByteBuf extends ByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private static final int MAX_VARINT_SIZE = 5;
    private static final int MAX_VARLONG_SIZE = 10;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public static int getVarIntSize(int value) {
        for (int i = 1; i < MAX_VARINT_SIZE; i++) {
            if ((value & -1 << i * 7) == 0) {
                return i;
            }
        }
        return MAX_VARINT_SIZE;
    }

    public int readVarInt() {
        int value = 0;
        int size = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << size++ * 7;
            if (size > MAX_VARINT_SIZE) {
                // Overlong input throws IllegalArgumentException here, while the game throws a
                // plain RuntimeException with the same text; both are caught by a RuntimeException
                // handler.
                throw new IllegalArgumentException("VarInt too big");
            }
        } while ((b & 128) == 128);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public long readVarLong() {
        long value = 0L;
        int size = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 127) << size++ * 7;
            if (size > MAX_VARLONG_SIZE) {
                // As with var-ints, the game throws a plain RuntimeException here rather than
                // IllegalArgumentException.
                throw new IllegalArgumentException("VarLong too big");
            }
        } while ((b & 128) == 128);
        return value;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & -128L) != 0L) {
            writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public byte[] readByteArray() {
        return readByteArray(readableBytes());
    }

    public byte[] readByteArray(int maxSize) {
        int size = readVarInt();
        if (size > maxSize) {
            // The game throws netty's DecoderException for this limit, while this stub throws
            // IllegalArgumentException with the same message.
            throw new IllegalArgumentException("ByteArray with size " + size + " is bigger than allowed " + maxSize);
        }
        byte[] data = new byte[size];
        readBytes(data);
        return data;
    }

    public FriendlyByteBuf writeByteArray(byte[] data) {
        writeVarInt(data.length);
        writeBytes(data);
        return this;
    }

    public int[] readVarIntArray() {
        int size = readVarInt();
        if (size > readableBytes()) {
            // The game throws netty's DecoderException with this message, while the stub uses
            // IllegalArgumentException.
            throw new IllegalArgumentException("VarIntArray with size " + size + " is bigger than allowed " + readableBytes());
        }
        int[] data = new int[size];
        for (int i = 0; i < size; i++) {
            data[i] = readVarInt();
        }
        return data;
    }

    public FriendlyByteBuf writeVarIntArray(int[] data) {
        writeVarInt(data.length);
        for (int value : data) {
            writeVarInt(value);
        }
        return this;
    }

    public long[] readLongArray() {
        int size = readVarInt();
        if (size > readableBytes() / 8) {
            // The game throws netty's DecoderException with this message, while the stub uses
            // IllegalArgumentException.
            throw new IllegalArgumentException("LongArray with size " + size + " is bigger than allowed " + readableBytes() / 8);
        }
        long[] data = new long[size];
        for (int i = 0; i < size; i++) {
            data[i] = readLong();
        }
        return data;
    }

    public FriendlyByteBuf writeLongArray(long[] data) {
        writeVarInt(data.length);
        for (long value : data) {
            writeLong(value);
        }
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int maxBytes = maxLength * 3;
        int size = readVarInt();
        // Each length check in this method throws netty's DecoderException in the game, while this
        // stub throws IllegalArgumentException with the same messages.
        if (size > maxBytes) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + size + " > " + maxBytes + ")");
        }
        if (size < 0) {
            throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (size > readableBytes()) {
            throw new IllegalArgumentException("Not enough bytes in buffer, expected " + size + ", but got " + readableBytes());
        }
        String text = toString(readerIndex(), size, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + size);
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            // The game throws netty's EncoderException for an over-long string, while this stub
            // throws IllegalStateException.
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public ChunkPos readChunkPos() {
        return new ChunkPos(readLong());
    }

    public FriendlyByteBuf writeChunkPos(ChunkPos pos) {
        writeLong(pos.toLong());
        return this;
    }

    public Vec3 readVec3() {
        return new Vec3(readDouble(), readDouble(), readDouble());
    }

    public void writeVec3(Vec3 vec) {
        writeDouble(vec.x);
        writeDouble(vec.y);
        writeDouble(vec.z);
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public @Nullable CompoundTag readNbt() {
        Tag tag = readNbt(NbtAccounter.create(2097152L));
        if (tag != null && !(tag instanceof CompoundTag)) {
            // The game throws netty's DecoderException for a root tag that is not a compound,
            // while this stub throws IllegalArgumentException.
            throw new IllegalArgumentException("Not a compound tag: " + tag);
        }
        return (CompoundTag) tag;
    }

    public @Nullable Tag readNbt(NbtAccounter accounter) {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(this), accounter);
            return tag.getId() == Tag.TAG_END ? null : tag;
        } catch (IOException e) {
            // An I/O failure is wrapped in IllegalStateException here, while the game wraps it in
            // a netty codec exception.
            throw new IllegalStateException(e);
        }
    }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(this));
            return this;
        } catch (IOException e) {
            // An I/O failure is wrapped in IllegalStateException here, while the game wraps it in
            // a netty codec exception.
            throw new IllegalStateException(e);
        }
    }

    public <T, C extends Collection<T>> C readCollection(IntFunction<C> collectionFactory, Function<? super FriendlyByteBuf, T> reader) {
        int size = readVarInt();
        C collection = collectionFactory.apply(size);
        for (int i = 0; i < size; i++) {
            collection.add(reader.apply(this));
        }
        return collection;
    }

    public <T> void writeCollection(Collection<T> collection, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeVarInt(collection.size());
        for (T element : collection) {
            writer.accept(this, element);
        }
    }

    public <T> List<T> readList(Function<? super FriendlyByteBuf, T> reader) {
        return readCollection(ArrayList::new, reader);
    }

    public <K, V> Map<K, V> readMap(Function<? super FriendlyByteBuf, K> keyReader, Function<? super FriendlyByteBuf, V> valueReader) {
        int size = readVarInt();
        // Entries keep their wire order in this LinkedHashMap, while the game's readMap builds a
        // HashMap, whose iteration order is unspecified.
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            K key = keyReader.apply(this);
            map.put(key, valueReader.apply(this));
        }
        return map;
    }

    public <K, V> void writeMap(Map<K, V> map, BiConsumer<? super FriendlyByteBuf, K> keyWriter, BiConsumer<? super FriendlyByteBuf, V> valueWriter) {
        writeVarInt(map.size());
        map.forEach((key, value) -> {
            keyWriter.accept(this, key);
            valueWriter.accept(this, value);
        });
    }

    public <T> Optional<T> readOptional(Function<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? Optional.of(reader.apply(this)) : Optional.empty();
    }

    public <T> void writeOptional(Optional<T> value, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value.isPresent());
        value.ifPresent(present -> writer.accept(this, present));
    }

    public <T> @Nullable T readNullable(Function<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? reader.apply(this) : null;
    }

    public <T> void writeNullable(@Nullable T value, BiConsumer<? super FriendlyByteBuf, T> writer) {
        writeBoolean(value != null);
        if (value != null) {
            writer.accept(this, value);
        }
    }

    @Override
    public ByteBufAllocator alloc() {
        return source.alloc();
    }

    @Override
    public byte[] array() {
        return source.array();
    }

    @Override
    public int arrayOffset() {
        return source.arrayOffset();
    }

    @Override
    public ByteBuf asReadOnly() {
        ByteBuf result = source.asReadOnly();
        return result == source ? this : result;
    }

    @Override
    public int bytesBefore(byte arg0) {
        return source.bytesBefore(arg0);
    }

    @Override
    public int bytesBefore(int arg0, byte arg1) {
        return source.bytesBefore(arg0, arg1);
    }

    @Override
    public int bytesBefore(int arg0, int arg1, byte arg2) {
        return source.bytesBefore(arg0, arg1, arg2);
    }

    @Override
    public int capacity() {
        return source.capacity();
    }

    @Override
    public ByteBuf capacity(int arg0) {
        ByteBuf result = source.capacity(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf clear() {
        ByteBuf result = source.clear();
        return result == source ? this : result;
    }

    @Override
    public int compareTo(ByteBuf arg0) {
        return source.compareTo(arg0);
    }

    @Override
    public ByteBuf copy() {
        ByteBuf result = source.copy();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf copy(int arg0, int arg1) {
        ByteBuf result = source.copy(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf discardReadBytes() {
        ByteBuf result = source.discardReadBytes();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf discardSomeReadBytes() {
        ByteBuf result = source.discardSomeReadBytes();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf duplicate() {
        ByteBuf result = source.duplicate();
        return result == source ? this : result;
    }

    @Override
    public int ensureWritable(int arg0, boolean arg1) {
        return source.ensureWritable(arg0, arg1);
    }

    @Override
    public ByteBuf ensureWritable(int arg0) {
        ByteBuf result = source.ensureWritable(arg0);
        return result == source ? this : result;
    }

    @Override
    public int forEachByte(int arg0, int arg1, ByteProcessor arg2) {
        return source.forEachByte(arg0, arg1, arg2);
    }

    @Override
    public int forEachByte(ByteProcessor arg0) {
        return source.forEachByte(arg0);
    }

    @Override
    public int forEachByteDesc(int arg0, int arg1, ByteProcessor arg2) {
        return source.forEachByteDesc(arg0, arg1, arg2);
    }

    @Override
    public int forEachByteDesc(ByteProcessor arg0) {
        return source.forEachByteDesc(arg0);
    }

    @Override
    public boolean getBoolean(int arg0) {
        return source.getBoolean(arg0);
    }

    @Override
    public byte getByte(int arg0) {
        return source.getByte(arg0);
    }

    @Override
    public ByteBuf getBytes(int arg0, byte[] arg1, int arg2, int arg3) {
        ByteBuf result = source.getBytes(arg0, arg1, arg2, arg3);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int arg0, byte[] arg1) {
        ByteBuf result = source.getBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int arg0, ByteBuf arg1, int arg2, int arg3) {
        ByteBuf result = source.getBytes(arg0, arg1, arg2, arg3);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int arg0, ByteBuf arg1, int arg2) {
        ByteBuf result = source.getBytes(arg0, arg1, arg2);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int arg0, ByteBuf arg1) {
        ByteBuf result = source.getBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int arg0, OutputStream arg1, int arg2) throws IOException {
        ByteBuf result = source.getBytes(arg0, arg1, arg2);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf getBytes(int arg0, ByteBuffer arg1) {
        ByteBuf result = source.getBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public int getBytes(int arg0, FileChannel arg1, long arg2, int arg3) throws IOException {
        return source.getBytes(arg0, arg1, arg2, arg3);
    }

    @Override
    public int getBytes(int arg0, GatheringByteChannel arg1, int arg2) throws IOException {
        return source.getBytes(arg0, arg1, arg2);
    }

    @Override
    public char getChar(int arg0) {
        return source.getChar(arg0);
    }

    @Override
    public CharSequence getCharSequence(int arg0, int arg1, Charset arg2) {
        return source.getCharSequence(arg0, arg1, arg2);
    }

    @Override
    public double getDouble(int arg0) {
        return source.getDouble(arg0);
    }

    @Override
    public float getFloat(int arg0) {
        return source.getFloat(arg0);
    }

    @Override
    public int getInt(int arg0) {
        return source.getInt(arg0);
    }

    @Override
    public int getIntLE(int arg0) {
        return source.getIntLE(arg0);
    }

    @Override
    public long getLong(int arg0) {
        return source.getLong(arg0);
    }

    @Override
    public long getLongLE(int arg0) {
        return source.getLongLE(arg0);
    }

    @Override
    public int getMedium(int arg0) {
        return source.getMedium(arg0);
    }

    @Override
    public int getMediumLE(int arg0) {
        return source.getMediumLE(arg0);
    }

    @Override
    public short getShort(int arg0) {
        return source.getShort(arg0);
    }

    @Override
    public short getShortLE(int arg0) {
        return source.getShortLE(arg0);
    }

    @Override
    public short getUnsignedByte(int arg0) {
        return source.getUnsignedByte(arg0);
    }

    @Override
    public long getUnsignedInt(int arg0) {
        return source.getUnsignedInt(arg0);
    }

    @Override
    public long getUnsignedIntLE(int arg0) {
        return source.getUnsignedIntLE(arg0);
    }

    @Override
    public int getUnsignedMedium(int arg0) {
        return source.getUnsignedMedium(arg0);
    }

    @Override
    public int getUnsignedMediumLE(int arg0) {
        return source.getUnsignedMediumLE(arg0);
    }

    @Override
    public int getUnsignedShort(int arg0) {
        return source.getUnsignedShort(arg0);
    }

    @Override
    public int getUnsignedShortLE(int arg0) {
        return source.getUnsignedShortLE(arg0);
    }

    @Override
    public boolean hasArray() {
        return source.hasArray();
    }

    @Override
    public boolean hasMemoryAddress() {
        return source.hasMemoryAddress();
    }

    @Override
    public int indexOf(int arg0, int arg1, byte arg2) {
        return source.indexOf(arg0, arg1, arg2);
    }

    @Override
    public ByteBuffer internalNioBuffer(int arg0, int arg1) {
        return source.internalNioBuffer(arg0, arg1);
    }

    @Override
    public boolean isDirect() {
        return source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return source.isReadOnly();
    }

    @Override
    public boolean isReadable() {
        return source.isReadable();
    }

    @Override
    public boolean isReadable(int arg0) {
        return source.isReadable(arg0);
    }

    @Override
    public boolean isWritable() {
        return source.isWritable();
    }

    @Override
    public boolean isWritable(int arg0) {
        return source.isWritable(arg0);
    }

    @Override
    public ByteBuf markReaderIndex() {
        ByteBuf result = source.markReaderIndex();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf markWriterIndex() {
        ByteBuf result = source.markWriterIndex();
        return result == source ? this : result;
    }

    @Override
    public int maxCapacity() {
        return source.maxCapacity();
    }

    @Override
    public int maxWritableBytes() {
        return source.maxWritableBytes();
    }

    @Override
    public long memoryAddress() {
        return source.memoryAddress();
    }

    @Override
    public ByteBuffer nioBuffer() {
        return source.nioBuffer();
    }

    @Override
    public ByteBuffer nioBuffer(int arg0, int arg1) {
        return source.nioBuffer(arg0, arg1);
    }

    @Override
    public int nioBufferCount() {
        return source.nioBufferCount();
    }

    @Override
    public ByteBuffer[] nioBuffers() {
        return source.nioBuffers();
    }

    @Override
    public ByteBuffer[] nioBuffers(int arg0, int arg1) {
        return source.nioBuffers(arg0, arg1);
    }

    @Override
    public ByteOrder order() {
        return source.order();
    }

    @Override
    public ByteBuf order(ByteOrder arg0) {
        ByteBuf result = source.order(arg0);
        return result == source ? this : result;
    }

    @Override
    public boolean readBoolean() {
        return source.readBoolean();
    }

    @Override
    public byte readByte() {
        return source.readByte();
    }

    @Override
    public ByteBuf readBytes(byte[] arg0, int arg1, int arg2) {
        ByteBuf result = source.readBytes(arg0, arg1, arg2);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf readBytes(byte[] arg0) {
        ByteBuf result = source.readBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf readBytes(ByteBuf arg0, int arg1, int arg2) {
        ByteBuf result = source.readBytes(arg0, arg1, arg2);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf readBytes(ByteBuf arg0, int arg1) {
        ByteBuf result = source.readBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf readBytes(ByteBuf arg0) {
        ByteBuf result = source.readBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf readBytes(OutputStream arg0, int arg1) throws IOException {
        ByteBuf result = source.readBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf readBytes(ByteBuffer arg0) {
        ByteBuf result = source.readBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public int readBytes(FileChannel arg0, long arg1, int arg2) throws IOException {
        return source.readBytes(arg0, arg1, arg2);
    }

    @Override
    public ByteBuf readBytes(int arg0) {
        ByteBuf result = source.readBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public int readBytes(GatheringByteChannel arg0, int arg1) throws IOException {
        return source.readBytes(arg0, arg1);
    }

    @Override
    public char readChar() {
        return source.readChar();
    }

    @Override
    public CharSequence readCharSequence(int arg0, Charset arg1) {
        return source.readCharSequence(arg0, arg1);
    }

    @Override
    public double readDouble() {
        return source.readDouble();
    }

    @Override
    public float readFloat() {
        return source.readFloat();
    }

    @Override
    public int readInt() {
        return source.readInt();
    }

    @Override
    public int readIntLE() {
        return source.readIntLE();
    }

    @Override
    public long readLong() {
        return source.readLong();
    }

    @Override
    public long readLongLE() {
        return source.readLongLE();
    }

    @Override
    public int readMedium() {
        return source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return source.readMediumLE();
    }

    @Override
    public ByteBuf readRetainedSlice(int arg0) {
        ByteBuf result = source.readRetainedSlice(arg0);
        return result == source ? this : result;
    }

    @Override
    public short readShort() {
        return source.readShort();
    }

    @Override
    public short readShortLE() {
        return source.readShortLE();
    }

    @Override
    public ByteBuf readSlice(int arg0) {
        ByteBuf result = source.readSlice(arg0);
        return result == source ? this : result;
    }

    @Override
    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    @Override
    public long readUnsignedInt() {
        return source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return source.readUnsignedIntLE();
    }

    @Override
    public int readUnsignedMedium() {
        return source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return source.readUnsignedMediumLE();
    }

    @Override
    public int readUnsignedShort() {
        return source.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return source.readUnsignedShortLE();
    }

    @Override
    public int readableBytes() {
        return source.readableBytes();
    }

    @Override
    public int readerIndex() {
        return source.readerIndex();
    }

    @Override
    public ByteBuf readerIndex(int arg0) {
        ByteBuf result = source.readerIndex(arg0);
        return result == source ? this : result;
    }

    @Override
    public int refCnt() {
        return source.refCnt();
    }

    @Override
    public boolean release() {
        return source.release();
    }

    @Override
    public boolean release(int arg0) {
        return source.release(arg0);
    }

    @Override
    public ByteBuf resetReaderIndex() {
        ByteBuf result = source.resetReaderIndex();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf resetWriterIndex() {
        ByteBuf result = source.resetWriterIndex();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf retain() {
        ByteBuf result = source.retain();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf retain(int arg0) {
        ByteBuf result = source.retain(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf retainedDuplicate() {
        ByteBuf result = source.retainedDuplicate();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf retainedSlice() {
        ByteBuf result = source.retainedSlice();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf retainedSlice(int arg0, int arg1) {
        ByteBuf result = source.retainedSlice(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setBoolean(int arg0, boolean arg1) {
        ByteBuf result = source.setBoolean(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setByte(int arg0, int arg1) {
        ByteBuf result = source.setByte(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int arg0, byte[] arg1, int arg2, int arg3) {
        ByteBuf result = source.setBytes(arg0, arg1, arg2, arg3);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int arg0, byte[] arg1) {
        ByteBuf result = source.setBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int arg0, ByteBuf arg1, int arg2, int arg3) {
        ByteBuf result = source.setBytes(arg0, arg1, arg2, arg3);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int arg0, ByteBuf arg1, int arg2) {
        ByteBuf result = source.setBytes(arg0, arg1, arg2);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setBytes(int arg0, ByteBuf arg1) {
        ByteBuf result = source.setBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public int setBytes(int arg0, InputStream arg1, int arg2) throws IOException {
        return source.setBytes(arg0, arg1, arg2);
    }

    @Override
    public ByteBuf setBytes(int arg0, ByteBuffer arg1) {
        ByteBuf result = source.setBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public int setBytes(int arg0, FileChannel arg1, long arg2, int arg3) throws IOException {
        return source.setBytes(arg0, arg1, arg2, arg3);
    }

    @Override
    public int setBytes(int arg0, ScatteringByteChannel arg1, int arg2) throws IOException {
        return source.setBytes(arg0, arg1, arg2);
    }

    @Override
    public ByteBuf setChar(int arg0, int arg1) {
        ByteBuf result = source.setChar(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public int setCharSequence(int arg0, CharSequence arg1, Charset arg2) {
        return source.setCharSequence(arg0, arg1, arg2);
    }

    @Override
    public ByteBuf setDouble(int arg0, double arg1) {
        ByteBuf result = source.setDouble(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setFloat(int arg0, float arg1) {
        ByteBuf result = source.setFloat(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setIndex(int arg0, int arg1) {
        ByteBuf result = source.setIndex(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setInt(int arg0, int arg1) {
        ByteBuf result = source.setInt(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setIntLE(int arg0, int arg1) {
        ByteBuf result = source.setIntLE(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setLong(int arg0, long arg1) {
        ByteBuf result = source.setLong(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setLongLE(int arg0, long arg1) {
        ByteBuf result = source.setLongLE(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setMedium(int arg0, int arg1) {
        ByteBuf result = source.setMedium(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setMediumLE(int arg0, int arg1) {
        ByteBuf result = source.setMediumLE(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setShort(int arg0, int arg1) {
        ByteBuf result = source.setShort(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setShortLE(int arg0, int arg1) {
        ByteBuf result = source.setShortLE(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf setZero(int arg0, int arg1) {
        ByteBuf result = source.setZero(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf skipBytes(int arg0) {
        ByteBuf result = source.skipBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf slice() {
        ByteBuf result = source.slice();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf slice(int arg0, int arg1) {
        ByteBuf result = source.slice(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public String toString(Charset arg0) {
        return source.toString(arg0);
    }

    @Override
    public String toString(int arg0, int arg1, Charset arg2) {
        return source.toString(arg0, arg1, arg2);
    }

    @Override
    public ByteBuf touch() {
        ByteBuf result = source.touch();
        return result == source ? this : result;
    }

    @Override
    public ByteBuf touch(Object arg0) {
        ByteBuf result = source.touch(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf unwrap() {
        ByteBuf result = source.unwrap();
        return result == source ? this : result;
    }

    @Override
    public int writableBytes() {
        return source.writableBytes();
    }

    @Override
    public ByteBuf writeBoolean(boolean arg0) {
        ByteBuf result = source.writeBoolean(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeByte(int arg0) {
        ByteBuf result = source.writeByte(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(byte[] arg0, int arg1, int arg2) {
        ByteBuf result = source.writeBytes(arg0, arg1, arg2);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(byte[] arg0) {
        ByteBuf result = source.writeBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf arg0, int arg1, int arg2) {
        ByteBuf result = source.writeBytes(arg0, arg1, arg2);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf arg0, int arg1) {
        ByteBuf result = source.writeBytes(arg0, arg1);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeBytes(ByteBuf arg0) {
        ByteBuf result = source.writeBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public int writeBytes(InputStream arg0, int arg1) throws IOException {
        return source.writeBytes(arg0, arg1);
    }

    @Override
    public ByteBuf writeBytes(ByteBuffer arg0) {
        ByteBuf result = source.writeBytes(arg0);
        return result == source ? this : result;
    }

    @Override
    public int writeBytes(FileChannel arg0, long arg1, int arg2) throws IOException {
        return source.writeBytes(arg0, arg1, arg2);
    }

    @Override
    public int writeBytes(ScatteringByteChannel arg0, int arg1) throws IOException {
        return source.writeBytes(arg0, arg1);
    }

    @Override
    public ByteBuf writeChar(int arg0) {
        ByteBuf result = source.writeChar(arg0);
        return result == source ? this : result;
    }

    @Override
    public int writeCharSequence(CharSequence arg0, Charset arg1) {
        return source.writeCharSequence(arg0, arg1);
    }

    @Override
    public ByteBuf writeDouble(double arg0) {
        ByteBuf result = source.writeDouble(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeFloat(float arg0) {
        ByteBuf result = source.writeFloat(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeInt(int arg0) {
        ByteBuf result = source.writeInt(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeIntLE(int arg0) {
        ByteBuf result = source.writeIntLE(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeLong(long arg0) {
        ByteBuf result = source.writeLong(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeLongLE(long arg0) {
        ByteBuf result = source.writeLongLE(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeMedium(int arg0) {
        ByteBuf result = source.writeMedium(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeMediumLE(int arg0) {
        ByteBuf result = source.writeMediumLE(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeShort(int arg0) {
        ByteBuf result = source.writeShort(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeShortLE(int arg0) {
        ByteBuf result = source.writeShortLE(arg0);
        return result == source ? this : result;
    }

    @Override
    public ByteBuf writeZero(int arg0) {
        ByteBuf result = source.writeZero(arg0);
        return result == source ? this : result;
    }

    @Override
    public int writerIndex() {
        return source.writerIndex();
    }

    @Override
    public ByteBuf writerIndex(int arg0) {
        ByteBuf result = source.writerIndex(arg0);
        return result == source ? this : result;
    }

    @Override
    public boolean equals(Object o) {
        return source.equals(o);
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public String toString() {
        return source.toString();
    }
}
