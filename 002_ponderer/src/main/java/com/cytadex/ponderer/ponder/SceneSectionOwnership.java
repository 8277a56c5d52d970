/*
 * Records, for each block position key, which WorldSectionElement shows it, and queues scene
 * instructions that keep the scene's sections and this record in step during playback. place
 * writes positions into the base section or leaves them shown by no section. prepare decides at
 * playback which positions a later show may reveal, storing them in a Reveal that show reads on
 * its first tick, so prepare must be queued before the show given its Reveal. hide chains prepare
 * and show, then drops the new element's entries and hides or fades it. The record is cleared by
 * an instruction queued on first use.
 */
package com.cytadex.ponderer.ponder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.DisplayWorldSectionInstruction;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/**
 * Tracks which world section element currently shows each block position
 * of a scene, so that placing, showing and hiding blocks keeps every
 * position owned by at most one section.
 */
final class SceneSectionOwnership {

	/**
	 * Keyed by each position's method_10063 value; it is changed only inside queued instructions,
	 * so it reflects playback state rather than build time.
	 */
	private final Map<Long, WorldSectionElement> owners = new HashMap<>();
	/**
	 * Ensures the clearing instruction is queued once per instance.
	 */
	private boolean initialized;

	void place(SceneBuilder scene, Selection requested, boolean visible) {
		initialize(scene);
		// Copied at build time so later changes to the caller's selection do not alter the queued
		// instruction.
		Selection selection = requested.copy();
		scene.addInstruction((Consumer<PonderScene>) sceneData -> {
			selection.forEach(pos -> sceneData.getWorld().getBounds()
				.method_34389(pos));
			// Positions are taken from every section first, so with visible false they end up
			// shown by no section.
			release(sceneData, selection);
			if (visible) {
				WorldSectionElement base = sceneData.getBaseWorldSection();
				// An empty base section is given the selection outright; otherwise the selection
				// is merged into what it already holds.
				if (base.isEmpty())
					base.set(selection);
				else
					base.add(selection);
				base.setVisible(true);
				base.setFade(1);
				selection.forEach(pos -> owners.put(pos.method_10063(), base));
			}
		});
	}

	Reveal prepare(SceneBuilder scene, Selection requested,
		boolean retainVisibleCoveredBlocks) {
		initialize(scene);
		Selection selection = requested.copy();
		Reveal decision = new Reveal();
		scene.addInstruction((Consumer<PonderScene>) sceneData -> {
			// Cleared on each run so a replayed scene does not keep positions from an earlier
			// pass.
			decision.pending.clear();
			selection.forEach(pos -> {
				sceneData.getWorld().getBounds().method_34389(pos);
				WorldSectionElement owner = owners.get(pos.method_10063());
				// A visible, non-air block that is already owned is kept where it is
				boolean alreadyShown = retainVisibleCoveredBlocks
					&& owner != null && owner.isVisible()
					&& !sceneData.getWorld().method_8320(pos).method_26215();
				if (!alreadyShown)
				decision.pending.add(pos.method_10063());
			});
			// Only pending positions are released; retained ones stay in the section that already
			// shows them.
			release(sceneData, filter(sceneData, selection,
				pos -> decision.pending.contains(pos.method_10063())));
		});
		return decision;
	}

	ElementLink<WorldSectionElement> show(SceneBuilder scene,
		Selection requested, int duration, class_2350 direction,
		Supplier<WorldSectionElement> mergeTarget,
		Reveal decision) {
		initialize(scene);
		Selection selection = requested.copy();
		DisplayWorldSectionInstruction instruction =
			new DisplayWorldSectionInstruction(Math.max(0, duration), direction,
				selection, mergeTarget) {

				private Selection displayed;

				@Override
				protected void firstTick(PonderScene sceneData) {
					// Filtering waits until playback because pending is filled by prepare's
					// instruction, which runs earlier; positions failing method_26215 are left
					// out.
					displayed = filter(sceneData, selection,
						pos -> decision.pending.contains(pos.method_10063())
							&& !sceneData.getWorld().method_8320(pos).method_26215());
					release(sceneData, displayed);
					super.firstTick(sceneData);
					// Replaces the element's contents with only the filtered positions, not the
					// full requested selection.
					element.set(displayed);
					displayed.forEach(pos -> owners.put(pos.method_10063(), element));
				}

				@Override
				public void tick(PonderScene sceneData) {
					super.tick(sceneData);
					// When the animation ends with a merge target, its entries pass to that
					// target, except positions another section has claimed since.
					if (remainingTicks == 0 && mergeTarget != null) {
						WorldSectionElement base = mergeTarget.get();
						displayed.forEach(pos -> owners.computeIfPresent(pos.method_10063(),
							(key, owner) -> owner == element ? base : owner));
					}
				}
			};
		scene.addInstruction(instruction);
		return instruction.createLink(scene.getScene());
	}

	void hide(SceneBuilder scene, Selection requested, int duration,
		class_2350 direction) {
		// Passing false makes every requested position pending, so the zero-duration show without
		// a merge target takes all of them.
		Reveal allRequestedVisible = prepare(scene, requested, false);
		ElementLink<WorldSectionElement> link =
			show(scene, requested, 0, direction, null, allRequestedVisible);
		scene.addInstruction((Consumer<PonderScene>) sceneData -> {
			WorldSectionElement element = sceneData.resolve(link);
			owners.values().removeIf(owner -> owner == element);
			// Zero or negative duration hides at once; a positive duration fades the element out
			// instead.
			if (duration <= 0 && element != null) {
				element.setVisible(false);
				element.setFade(0);
			}
		});
		if (duration > 0)
			scene.addInstruction(new FadeOutOfSceneInstruction(duration, direction,
				link));
	}

	/** Positions chosen by {@link #prepare} to be revealed by the following show. */
	final static class Reveal {
		private final Set<Long> pending = new HashSet<>();
	}

	private void initialize(SceneBuilder scene) {
		if (initialized)
			return;
		initialized = true;
		scene.addInstruction((Consumer<PonderScene>) sceneData -> owners.clear());
	}

	private void release(PonderScene sceneData, Selection selection) {
		// Empty sections are skipped, so erase is only called on sections that hold positions.
		sceneData.forEach(WorldSectionElement.class, section -> {
			if (!section.isEmpty())
				section.erase(selection);
		});
		selection.forEach(pos -> owners.remove(pos.method_10063()));
	}

	private static Selection filter(PonderScene sceneData, Selection requested,
		Predicate<class_2338> predicate) {
		Selection origin = sceneData.getSceneBuildingUtil().select()
			.position(class_2338.field_10980);
		// Subtracting a selection from itself gives an empty selection to build on.
		Selection result = origin.substract(origin);
		for (class_2338 pos : requested) {
			if (predicate.test(pos))
				result = result.add(sceneData.getSceneBuildingUtil().select()
					.position(pos));
		}
		return result;
	}
}
