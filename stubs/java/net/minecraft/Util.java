// Stand-in for the game's Util: clocks and small helpers.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class Util {
    /** The operating system; opening files has no desktop here, so it is logged. */
    public enum OS {
        LINUX;

        public void openFile(java.io.File file) {
            org.slf4j.LoggerFactory.getLogger(Util.class).info("Open {}", file);
        }
    }

    /**
     * Always LINUX in this stub, whatever the host, where the game picks its platform from the
     * os.name system property.
     */
    public static OS getPlatform() {
        return OS.LINUX;
    }

    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });

    /** The pool for blocking file reads. */
    public static ExecutorService ioPool() {
        return IO_POOL;
    }

    public static long getMillis() {
        return getNanos() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static String makeDescriptionId(String type, @Nullable ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
