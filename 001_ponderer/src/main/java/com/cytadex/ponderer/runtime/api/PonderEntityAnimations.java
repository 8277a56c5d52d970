package com.cytadex.ponderer.runtime.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Entity-animation helpers that compose the leaf {@link PonderActions} helpers
 * into drop-in, rise-out and walk animations. The leaf helpers are still
 * callable directly when the caller wants finer control.
 */
public final class PonderEntityAnimations {
    private PonderEntityAnimations() {}

    /**
     * Mutable context that tracks entity labels and the anonymous key counter
     * across animation calls.
     */
    public static final class EntityAnimContext {
        private final PonderActions.Context ctx = new PonderActions.Context();
        /**
         * Numbers labels when the caller gives none, e.g. the first two unlabelled calls get
         * anonymous_0 and anonymous_1.
         */
        private int anonymousCounter = 0;
    }

    /** Create a fresh context for entity animation. */
    public static EntityAnimContext newEntityAnimContext() {
        return new EntityAnimContext();
    }

    /**
     * Place an entity above its target and animate it dropping in.
     * <ol>
     *   <li>{@code createEntity} at {@code targetPos + (0, dropHeight, 0)}, labelled per {@code label}.</li>
     *   <li>{@code modifyEntity} — translate down {@code dropHeight} over {@code duration} ticks.</li>
     *   <li>{@code idle(duration)}.</li>
     * </ol>
     *
     * <p>A {@code null} or blank label gets an auto-generated anonymous label.</p>
     *
     * @param scene          the scene builder
     * @param ctx            entity-animation context
     * @param label          entity tracking label (null or blank for an anonymous label)
     * @param entityId       registry ID of the entity type
     * @param targetPos      the world position the entity should end up at
     * @param lookAt         look-at position (nullable, defaults to one block north of the start position)
     * @param yaw            spawn yaw (nullable)
     * @param pitch          spawn pitch (nullable)
     * @param nbt            NBT snippet (nullable)
     * @param dropHeight     how far above the target the entity starts (blocks)
     * @param duration       animation duration in ticks (at least 1)
     */
    public static void createEntityWithDropIn(SceneBuilder scene, EntityAnimContext ctx,
                                              String label, String entityId,
                                              class_243 targetPos, class_243 lookAt,
                                              Float yaw, Float pitch, String nbt,
                                              double dropHeight, int duration) {
        String effectiveLabel = label;
        if (effectiveLabel == null || effectiveLabel.isBlank()) {
            effectiveLabel = "anonymous_" + ctx.anonymousCounter++;
        }

        // Example: target (2, 1, 3) with dropHeight 4 starts at (2, 5, 3) and, without lookAt,
        // looks at (2, 5, 2).
        class_243 startPos = targetPos.method_1031(0, dropHeight, 0);
        if (lookAt == null) {
            lookAt = startPos.method_1031(0, 0, -1);
        }

        // Forget any previous entities tracked under this label.
        ctx.ctx.entities().remove(effectiveLabel);

        // 1. Create the entity above its target position.
        PonderActions.createEntity(scene, ctx.ctx, entityId, startPos, lookAt, yaw, pitch, nbt, effectiveLabel);

        // 2. Animate it dropping to the target position.
        duration = Math.max(1, duration);
        // The offset is the negative of the lift, so the entity ends exactly on targetPos.
        modify(scene, ctx, effectiveLabel, new class_243(0, -dropHeight, 0), duration);
        // The idle matches the animation length, so the next step starts after landing.
        scene.idle(duration);
    }

    /**
     * Animate all currently-tracked entities rising up and then clear them
     * from the scene.
     * <ol>
     *   <li>{@code modifyEntity} each tracked entity — translate up {@code riseHeight} over {@code duration} ticks.</li>
     *   <li>{@code idle(duration)}.</li>
     *   <li>{@code clearEntities} — destroy all tracked entities.</li>
     * </ol>
     *
     * @param scene        the scene builder
     * @param ctx          entity-animation context
     * @param riseHeight   how far up each entity rises (blocks)
     * @param duration     animation duration in ticks
     */
    public static void clearEntitiesWithRiseOut(SceneBuilder scene, EntityAnimContext ctx,
                                                 double riseHeight, int duration) {
        // With nothing tracked, the fallback clears every scene entity, not only the ones from
        // this context.
        if (ctx.ctx.entities().isEmpty()) {
            // No tracked entities — fall back to clearing all entities.
            PonderActions.clearEntities(scene, true, null, null, null);
            return;
        }

        duration = Math.max(1, duration);
        // 1. Animate all tracked entities rising.
        var labels = List.copyOf(ctx.ctx.entities().keySet());
        for (String label : labels) {
            modify(scene, ctx, label, new class_243(0, riseHeight, 0), duration);
        }
        // 2. Wait for the rise animation to complete.
        scene.idle(duration);
        // 3. Destroy the entities.
        for (String label : labels) {
            // Each label is cleared only after all of them have risen. The map is then emptied, so
            // the next rise-out takes the fallback.
            PonderActions.clearEntities(scene, ctx.ctx, false, null, label, null, null);
        }
        ctx.ctx.entities().clear();
    }

    /**
     * Relative move by offset over duration ticks, applied to every entity tracked under label.
     */
    private static void modify(
            SceneBuilder scene,
            EntityAnimContext context,
            String label,
            class_243 offset,
            int duration) {
        PonderActions.modifyEntitiesNbt(
                scene,
                context.ctx,
                false,
                null,
                label,
                null,
                null,
                null,
                offset,
                duration,
                false
        );
    }

    /**
     * Animate entity walking by driving each tracked living entity's walk
     * animation with the given speed every tick.
     *
     * @param speeds entityKey → animation speed (null counts as 0)
     * @param duration total animation length in ticks
     */
    public static void playWalkAnimation(SceneBuilder scene, EntityAnimContext ctx,
                                          Map<String, Float> speeds, int duration) {
        // Copies the map so later changes to the caller's map have no effect. Null speeds become
        // 0.
        Map<String, Float> speedsCopy = new LinkedHashMap<>();
        if (speeds != null) speeds.forEach((k, v) -> speedsCopy.put(k, v != null ? v : 0f));
        // Each tick sets the speed on every entity and then idles 1 tick. A duration of 0 or less
        // adds nothing, and unknown keys match no entities.
        for (int i = 0; i < duration; i++) {
            speedsCopy.forEach((name, speed) -> {
                for (ElementLink<EntityElement> link : (List<ElementLink<EntityElement>>) (List) ctx.ctx.entities()
                        .getOrDefault(name, List.of())) {
                    scene.world().modifyEntity(link, entity -> {
                        // Entities that are not class_1309 instances are left untouched.
                        if (!(entity instanceof class_1309 living)) {
                            return;
                        }
                        living.field_42108.method_48567(speed);
                        living.field_42108.method_48568(speed, 1f);
                    });
                }
            });
            scene.idle(1);
        }
    }
}
