/*
 * Keeps a map from each block position to the world section element that currently shows it, and
 * queues scene instructions that use and update that map when the scene plays rather than when the
 * builder methods are called. Before a position is placed, revealed or hidden, it is erased from
 * every non-empty section, so each position ends up in at most one section. prepare works out
 * which positions a reveal should claim and hands them to show through a Reveal object, so
 * prepare's instruction must be queued before show's. hide chains prepare and show, then drops the
 * new element's ownership.
 */
package com.cytadex.ponderer.runtime.core;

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

/// Tracks which world section element owns each block position, so that overlapping
/// placements and reveals erase a position from its previous section first.
final class SceneSectionOwnership {

	/**
	 * Keys are the long values from method_10063, and this map is changed only inside queued
	 * instructions.
	 */
	private final Map<Long, WorldSectionElement> owners = new HashMap<>();
	/**
	 * Ensures the clearing instruction is queued only once, at the first builder call, so a
	 * replayed scene starts with an empty map.
	 */
	private boolean initialized;

	/**
	 * Passes the positions chosen by prepare's instruction to the matching show instruction; it is
	 * filled only at play time.
	 */
	static final class Reveal {

		private final Set<Long> pending = new HashSet<>();

	}

	private void initialize(SceneBuilder scene) {
		if (!initialized) {
			initialized = true;
			scene.addInstruction((Consumer<PonderScene>) ps -> owners.clear());
		}
	}

	/**
	 * With smartDisplay false, every selected position is pending. With it true, a position is
	 * skipped only if its owner is non-null and visible and the method_26215 test on its block
	 * state is false.
	 */
	Reveal prepare(SceneBuilder scene, Selection requested, boolean smartDisplay) {
		initialize(scene);
		// Copied so later changes to the caller's selection do not alter the queued instruction.
		Selection selection = requested.copy();
		Reveal reveal = new Reveal();
		scene.addInstruction((Consumer<PonderScene>) ps -> {
			// Cleared because the instruction runs again on each replay.
			reveal.pending.clear();
			selection.forEach(pos -> {
				ps.getWorld().getBounds().method_34389(pos);
				WorldSectionElement owner = owners.get(pos.method_10063());
				if (!smartDisplay || owner == null || !owner.isVisible()
					|| ps.getWorld().method_8320(pos).method_26215())
					reveal.pending.add(pos.method_10063());
			});
			// Only pending positions are erased from existing sections; skipped ones keep their
			// owner.
			release(ps, filter(ps, selection, pos -> reveal.pending.contains(pos.method_10063())));
		});
		return reveal;
	}

	void place(SceneBuilder scene, Selection requested, boolean visible) {
		initialize(scene);
		Selection selection = requested.copy();
		scene.addInstruction((Consumer<PonderScene>) ps -> {
			selection.forEach(pos -> ps.getWorld().getBounds().method_34389(pos));
			// Releasing first keeps the position from appearing both in its old section and in the
			// base section.
			release(ps, selection);
			if (visible) {
				WorldSectionElement base = ps.getBaseWorldSection();
				if (base.isEmpty())
					base.set(selection);
				else
					base.add(selection);
				base.setVisible(true);
				base.setFade(1);
				// Positions are claimed only when visible; when not visible they stay released and
				// unowned.
				selection.forEach(pos -> owners.put(pos.method_10063(), base));
			}
		});
	}

	ElementLink<WorldSectionElement> show(SceneBuilder scene, Selection requested, int duration,
		class_2350 direction, Supplier<WorldSectionElement> mergeOnto, Reveal reveal) {
		initialize(scene);
		Selection selection = requested.copy();
		DisplayWorldSectionInstruction instruction =
			new DisplayWorldSectionInstruction(Math.max(0, duration), direction, selection,
				mergeOnto) {
				private Selection shown;

				@Override
				protected void firstTick(PonderScene ps) {
					// Computed on the first tick because pending is known only once prepare's
					// instruction has run.
					shown = SceneSectionOwnership.filter(ps, selection,
						pos -> reveal.pending.contains(pos.method_10063())
							&& !ps.getWorld().method_8320(pos).method_26215());
					SceneSectionOwnership.this.release(ps, shown);
					super.firstTick(ps);
					((WorldSectionElement) element).set(shown);
					shown.forEach(pos -> SceneSectionOwnership.this.owners.put(pos.method_10063(),
						(WorldSectionElement) element));
				}

				@Override
				public void tick(PonderScene ps) {
					super.tick(ps);
					// On the final tick of a merge, ownership moves to the merge target, so a
					// later release still maps these positions to a section.
					if (remainingTicks == 0 && mergeOnto != null) {
						WorldSectionElement target = mergeOnto.get();
						shown.forEach(pos -> SceneSectionOwnership.this.owners.computeIfPresent(pos.method_10063(),
							(key, owner) -> owner == element ? target : owner));
					}
				}
			};
		scene.addInstruction(instruction);
		return instruction.createLink(scene.getScene());
	}

	void hide(SceneBuilder scene, Selection selection, int duration, class_2350 direction) {
		// smartDisplay false makes every selected position pending, so the instant show claims
		// them all in a new element.
		Reveal reveal = prepare(scene, selection, false);
		ElementLink<WorldSectionElement> link = show(scene, selection, 0, direction, null, reveal);
		scene.addInstruction((Consumer<PonderScene>) ps -> {
			WorldSectionElement element = ps.resolve(link);
			// Leaves the hidden positions unowned.
			owners.values().removeIf(owner -> owner == element);
			if (duration <= 0 && element != null) {
				element.setVisible(false);
				element.setFade(0);
			}
		});
		if (duration > 0)
			scene.addInstruction(new FadeOutOfSceneInstruction(duration, direction, link));
	}

	private void release(PonderScene scene, Selection selection) {
		// Empty sections are skipped; every selected key is then removed from the map.
		scene.forEach(WorldSectionElement.class, section -> {
			if (!section.isEmpty())
				section.erase(selection);
		});
		selection.forEach(pos -> owners.remove(pos.method_10063()));
	}

	private static Selection filter(PonderScene scene, Selection selection,
		Predicate<class_2338> predicate) {
		// Used only to derive an empty selection; a position is then added for each one that
		// matches, so for [a, b] where only b matches the result holds just b.
		Selection origin =
			scene.getSceneBuildingUtil().select().position(class_2338.field_10980);
		// Empty selection to accumulate matches into
		Selection result = origin.substract(origin);
		for (class_2338 pos : selection)
			if (predicate.test(pos))
				result = result.add(scene.getSceneBuildingUtil().select().position(pos));
		return result;
	}

}
