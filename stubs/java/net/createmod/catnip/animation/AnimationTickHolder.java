// Stand-in for catnip's AnimationTickHolder: the client animation tick counter (advanced by tick(), called by the client each tick).
package net.createmod.catnip.animation;

public final class AnimationTickHolder {
    private static int ticks;
    private static int pausedTicks;
    private static boolean paused;

    private AnimationTickHolder() {
    }

    public static void tick() {
        if (paused)
            pausedTicks++;
        else
            ticks++;
        ticks %= 1_728_000;
    }

    public static void setPaused(boolean value) {
        paused = value;
    }

    public static void reset() {
        ticks = 0;
        pausedTicks = 0;
    }

    public static int getTicks() {
        return getTicks(false);
    }

    public static int getTicks(boolean includePaused) {
        return includePaused ? ticks + pausedTicks : ticks;
    }

    /** Frame interpolation: the stand-in game renders on tick boundaries, so this is 1. */
    public static float getPartialTicks() {
        return 1f;
    }

    public static float getPartialTicksUI() {
        return 1f;
    }

    public static float getRenderTime() {
        return getTicks() + getPartialTicks();
    }
}
