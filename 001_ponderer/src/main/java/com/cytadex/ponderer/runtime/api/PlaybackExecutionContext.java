package com.cytadex.ponderer.runtime.api;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;

/**
 * Marks code that drives a Ponder scene outside the Ponder screen's own playback: compiling a
 * scene, seeking, and the editor preview's ticks and renders. While it is active, scene
 * instructions leave their side effects to the real playback; interface instructions, for
 * example, open no sandbox.
 */
public final class PlaybackExecutionContext {
    /**
     * The scene time a frame is driven at, with its partial tick.
     */
    private record Frame(int ticks, float partialTicks) {}

    /**
     * One entry per active call on this thread, innermost last. Entries from run and supply carry
     * no frame of their own.
     */
    private static final ThreadLocal<Deque<Frame>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);
    private static final Frame NO_FRAME = new Frame(-1, 0f);

    private PlaybackExecutionContext() {}

    public static boolean isActive() {
        return !ACTIVE.get().isEmpty();
    }

    public static void run(Runnable action) {
        supply(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T supply(Supplier<T> action) {
        return within(NO_FRAME, action);
    }

    /**
     * Runs the action as one frame of a scene standing at the given scene time and partial tick.
     */
    public static void runWithFrameTime(int ticks, float partialTicks, Runnable action) {
        within(new Frame(ticks, partialTicks), () -> {
            action.run();
            return null;
        });
    }

    private static <T> T within(Frame frame, Supplier<T> action) {
        Deque<Frame> active = ACTIVE.get();
        active.addLast(frame);
        // Nested calls unwind in order, even when the action throws.
        try {
            return action.get();
        } finally {
            active.removeLast();
        }
    }
}
