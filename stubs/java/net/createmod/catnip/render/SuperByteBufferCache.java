// Stand-in for catnip's SuperByteBufferCache: buffers cached per compartment and key; invalidate drops one.
package net.createmod.catnip.render;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class SuperByteBufferCache {
    private static final SuperByteBufferCache INSTANCE = new SuperByteBufferCache();

    private final Map<Compartment<?>, Map<Object, SuperByteBuffer>> cache = new HashMap<>();

    public static SuperByteBufferCache getInstance() {
        return INSTANCE;
    }

    public <T> SuperByteBuffer get(Compartment<T> compartment, T key, Supplier<SuperByteBuffer> create) {
        // Makes a compartment's map on first use, unlike catnip, which needs it registered first.
        return cache.computeIfAbsent(compartment, c -> new HashMap<>()).computeIfAbsent(key, k -> create.get());
    }

    public <T> void invalidate(Compartment<T> compartment, T key) {
        Map<Object, SuperByteBuffer> buffers = cache.get(compartment);
        if (buffers != null)
            buffers.remove(key);
    }

    public static class Compartment<T> {
    }
}
