/*
 * Runs two scene ticks with a thread-local snapshot active. During the ticks, the static hook
 * methods record values for animated floats and section offsets or rotations. Capture keeps the
 * first value seen and reset overwrites it. After the ticks, restore applies every recorded entry,
 * and then the caller's snapshot, if any, is put back, so nested calls on one thread leave the
 * outer one intact.
 */
package com.cytadex.ponderer.runtime.render;

import java.util.IdentityHashMap;
import java.util.Map;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.class_243;

/**
 * Ticks a scene twice while recording the starting values of animated floats
 * and section transforms, then re-applies each start value followed by its
 * end value so the result interpolates from the recorded start.
 */
public final class PonderInterpolationSnapshot {

	/**
	 * Per thread, so hooks called on a thread with no active tickTwice find null and do nothing.
	 */
	private static final ThreadLocal<PonderInterpolationSnapshot> ACTIVE = new ThreadLocal<>();

	/**
	 * Identity maps key on the object itself, so two distinct values that compare equal still get
	 * separate start records.
	 */
	private final Map<LerpedFloat, Float> floats = new IdentityHashMap<>();
	private final Map<WorldSectionElement, class_243> offsets = new IdentityHashMap<>();
	private final Map<WorldSectionElement, class_243> rotations = new IdentityHashMap<>();
	/**
	 * While this is true, every capture and reset method ignores calls, so the setters used inside
	 * restore cannot alter or add records.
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
			// Restore runs inside the try so the thread-local is reset even if it throws.
			snapshot.restore();
		} finally {
			if (previous == null) {
				ACTIVE.remove();
			} else {
				ACTIVE.set(previous);
			}
		}
	}

	private void restore() {
		restoring = true;
		try {
			floats.forEach((value, start) -> {
				// The value reached after both ticks is read before the start is written back,
				// since setValue would otherwise change it.
				float end = value.getValue(1);
				value.setValue(start);
				value.setValue(end);
			});
			offsets.forEach((section, start) -> {
				class_243 end = section.getAnimatedOffset();
				// Each section is first set to its recorded start with the flag true, then to its
				// post-tick value with the flag false.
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
		// The containsKey check keeps only the earliest value seen in this snapshot.
		if (snapshot != null && !snapshot.restoring && !snapshot.floats.containsKey(value)) {
			snapshot.floats.put(value, value.getValue(1));
		}
	}

	public static void resetFloat(LerpedFloat value) {
		PonderInterpolationSnapshot snapshot = ACTIVE.get();
		if (snapshot != null && !snapshot.restoring) {
			// Unlike capture, reset replaces any existing record, so the start becomes the value
			// at reset time.
			snapshot.floats.put(value, value.getValue(1));
		}
	}

	public static void captureSectionOffset(WorldSectionElement section) {
		PonderInterpolationSnapshot snapshot = ACTIVE.get();
		if (snapshot != null && !snapshot.restoring && !snapshot.offsets.containsKey(section)) {
			snapshot.offsets.put(section, section.getAnimatedOffset());
		}
	}

	public static void captureSectionRotation(WorldSectionElement section) {
		PonderInterpolationSnapshot snapshot = ACTIVE.get();
		if (snapshot != null && !snapshot.restoring && !snapshot.rotations.containsKey(section)) {
			snapshot.rotations.put(section, section.getAnimatedRotation());
		}
	}

	public static void resetSectionOffset(WorldSectionElement section) {
		PonderInterpolationSnapshot snapshot = ACTIVE.get();
		if (snapshot != null && !snapshot.restoring) {
			snapshot.offsets.put(section, section.getAnimatedOffset());
		}
	}

	public static void resetSectionRotation(WorldSectionElement section) {
		PonderInterpolationSnapshot snapshot = ACTIVE.get();
		if (snapshot != null && !snapshot.restoring) {
			snapshot.rotations.put(section, section.getAnimatedRotation());
		}
	}
}
