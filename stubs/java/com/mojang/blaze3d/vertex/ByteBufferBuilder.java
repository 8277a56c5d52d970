// Stand-in for the game's ByteBufferBuilder: a vertex byte buffer; nothing is uploaded, so it only tracks being open.
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int initialCapacity;
    private boolean closed;

    public ByteBufferBuilder(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public int capacity() {
        return initialCapacity;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
