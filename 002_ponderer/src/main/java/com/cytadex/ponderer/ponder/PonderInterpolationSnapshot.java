/*
 * Lets other code record interpolation start values while a scene is advanced two ticks at once.
 * tickTwice installs a fresh snapshot in a thread-local for the span of both ticks. The static
 * capture and reset hooks store values into it only while it is installed, and do nothing outside
 * tickTwice. restore then rewrites each recorded float, offset and rotation from its start to its
 * end value.
 */
package com.cytadex.ponderer.ponder;

import java.util.IdentityHashMap;
import java.util.Map;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.class_243;

/**
 * Ticks a scene twice while keeping the values from before the first tick
 * as the interpolation start of animated floats and section transforms.
 */
public final class PonderInterpolationSnapshot {

    /**
     * Saved and put back by tickTwice, so a nested call gets its own snapshot and the outer one
     * resumes afterwards.
     */
    private static final ThreadLocal<PonderInterpolationSnapshot> ACTIVE = new ThreadLocal<>();

    /**
     * Identity maps, so each animated object is tracked as itself, whatever its equals does.
     */
    private final Map<LerpedFloat, Float> floats = new IdentityHashMap<>();
    private final Map<WorldSectionElement, class_243> offsets = new IdentityHashMap<>();
    private final Map<WorldSectionElement, class_243> rotations = new IdentityHashMap<>();
    /**
     * Set while restore calls the setters, so any hook reached from them records nothing and the
     * maps are not changed during iteration.
     */
    private boolean restoring;

    private PonderInterpolationSnapshot() {
    }

    public static void tickTwice(PonderScene scene) {
        PonderInterpolationSnapshot snapshot = new PonderInterpolationSnapshot();
        PonderInterpolationSnapshot previous = ACTIVE.get();
        ACTIVE.set(snapshot);
        try {
            scene.tick();
            scene.tick();
            snapshot.restore();
        } finally {
            if (previous == null)
                ACTIVE.remove();
            else
                ACTIVE.set(previous);
        }
    }

    private void restore() {
        restoring = true;
        try {
            floats.forEach((value, start) -> {
                // The end is read first because writing the start overwrites it. The start is then
                // written before the end so the pair spans both ticks.
                float end = value.getValue(1);
                value.setValue(start);
                value.setValue(end);
            });
            offsets.forEach((section, start) -> {
                class_243 end = section.getAnimatedOffset();
                section.setAnimatedOffset(start, true);
                section.setAnimatedOffset(end, false);
            });
            rotations.forEach((section, start) -> {
                class_243 end = section.getAnimatedRotation();
                section.setAnimatedRotation(start, true);
                section.setAnimatedRotation(end, false);
            });
        } finally {
            restoring = false;
        }
    }

    public static void captureFloat(LerpedFloat value) {
        PonderInterpolationSnapshot snapshot = ACTIVE.get();
        // Only the first capture per object counts, so the start stays the value from before the
        // first tick even if the object is touched on both ticks.
        if (snapshot != null && !snapshot.restoring && !snapshot.floats.containsKey(value))
            snapshot.floats.put(value, value.getValue(1));
    }

    public static void resetFloat(LerpedFloat value) {
        PonderInterpolationSnapshot snapshot = ACTIVE.get();
        if (snapshot != null && !snapshot.restoring)
            snapshot.floats.put(value, value.getValue(1));
    }

    public static void captureSectionOffset(WorldSectionElement section) {
        PonderInterpolationSnapshot snapshot = ACTIVE.get();
        if (snapshot != null && !snapshot.restoring && !snapshot.offsets.containsKey(section))
            snapshot.offsets.put(section, section.getAnimatedOffset());
    }

    public static void captureSectionRotation(WorldSectionElement section) {
        PonderInterpolationSnapshot snapshot = ACTIVE.get();
        if (snapshot != null && !snapshot.restoring && !snapshot.rotations.containsKey(section))
            snapshot.rotations.put(section, section.getAnimatedRotation());
    }

    public static void resetSectionOffset(WorldSectionElement section) {
        PonderInterpolationSnapshot snapshot = ACTIVE.get();
        if (snapshot != null && !snapshot.restoring)
            snapshot.offsets.put(section, section.getAnimatedOffset());
    }

    public static void resetSectionRotation(WorldSectionElement section) {
        PonderInterpolationSnapshot snapshot = ACTIVE.get();
        if (snapshot != null && !snapshot.restoring)
            snapshot.rotations.put(section, section.getAnimatedRotation());
    }
}
