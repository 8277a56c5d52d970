/*
 * Defines how particle-spawn steps are built, given defaults and checked. It holds six presets
 * that each build a "spawn_particles" step. normalize turns the two indicate step types into the
 * matching preset, placed at the block centre. The default accessors fill in omitted fields, and
 * validate reads fields through those same accessors, so a null count is checked as 10 and a null
 * spread as zeros.
 */
package com.cytadex.ponderer.scene.step;

import com.cytadex.ponderer.scene.DslScene;

import java.util.List;
import java.util.Locale;

/** Particle step policy: presets, defaults and validation. */
public final class ParticleEffectSpec {
    /**
     * distribution() lowercases its input first, so "BOX" also passes the membership check in
     * validate.
     */
    public static final List<String> DISTRIBUTIONS = List.of("point", "box", "sphere");
    /**
     * Inclusive upper bound for count; zero is also allowed.
     */
    public static final int MAX_COUNT = 4096;
    public static final int MAX_DURATION = 72000;
    public static final List<Double> ZERO = List.of(0d, 0d, 0d);
    public static final List<Double> BLOCK_SPREAD = List.of(0.5d, 0.5d, 0.5d);

    /**
     * step() builds a fresh step on every call, but the spread and motion lists it sets are these
     * shared constants, not copies.
     */
    public record Preset(String key, String particle, String distribution,
                         List<Double> spread, List<Double> motion,
                         int count, int duration) {
        public DslScene.DslStep step() {
            DslScene.DslStep step = new DslScene.DslStep();
            step.type = "spawn_particles";
            step.particle = particle;
            step.distribution = distribution;
            step.spread = spread;
            step.motion = motion;
            step.count = count;
            step.duration = duration;
            return step;
        }
    }

    /**
     * Order matters: normalize picks index 0 for indicate_success and index 1 for
     * indicate_redstone.
     */
    public static final List<Preset> PRESETS = List.of(
            new Preset("success", "minecraft:dust{color:[0.5019608,1.0,0.6666667],scale:1.0}", "box",
                    BLOCK_SPREAD, ZERO, 10, 2),
            new Preset("redstone", "minecraft:dust{color:[1.0,0.0,0.0],scale:1.0}", "box",
                    BLOCK_SPREAD, ZERO, 10, 2),
            new Preset("smoke", "minecraft:large_smoke", "point", ZERO, ZERO, 1, 60),
            new Preset("spit", "minecraft:spit", "point", ZERO, ZERO, 1, 60),
            new Preset("item", "minecraft:item{item:\"minecraft:iron_ingot\"}", "box",
                    BLOCK_SPREAD, ZERO, 10, 1),
            new Preset("block", "minecraft:block{block_state:\"minecraft:pink_wool\"}", "box",
                    BLOCK_SPREAD, ZERO, 10, 1));

    private ParticleEffectSpec() {}

    public static DslScene.DslStep normalize(DslScene.DslStep step) {
        // Steps of any other type are returned as the same object, unchanged.
        if (!"indicate_success".equalsIgnoreCase(step.type)
                && !"indicate_redstone".equalsIgnoreCase(step.type)) return step;
        DslScene.DslStep converted = PRESETS.get("indicate_success".equalsIgnoreCase(step.type) ? 0 : 1).step();
        // Block coordinates are moved to the block centre, e.g. [2, 64, -3] becomes [2.5, 64.5,
        // -2.5]; with a missing or wrong-sized blockPos, pos stays null and validate rejects it.
        if (step.blockPos != null && step.blockPos.size() == 3) {
            converted.pos = step.blockPos.stream().map(value -> value.intValue() + 0.5d).toList();
        }
        // Only the keyframe flag carries over from the original step; its other fields are dropped
        // in favour of the preset's.
        converted.attachKeyFrame = step.attachKeyFrame;
        return converted;
    }

    public static String distribution(DslScene.DslStep step) {
        return step.distribution == null ? "point" : step.distribution.toLowerCase(Locale.ROOT);
    }
    /**
     * Defaults used when a field is omitted: count 10, duration 1, and zero vectors for spread and
     * motion.
     */
    public static int count(DslScene.DslStep step) { return step.count == null ? 10 : step.count; }
    public static int duration(DslScene.DslStep step) { return step.duration == null ? 1 : step.duration; }
    public static List<Double> spread(DslScene.DslStep step) { return step.spread == null ? ZERO : step.spread; }
    public static List<Double> motion(DslScene.DslStep step) { return step.motion == null ? ZERO : step.motion; }

    /**
     * Checks run in order and the first failure throws, so a step missing its particle reports
     * only that.
     */
    public static void validate(DslScene.DslStep step) {
        if (step.particle == null || step.particle.isBlank()) {
            throw new IllegalArgumentException("particle is required");
        }
        // pos has no default and must always be present with three finite values.
        vector(step.pos, "pos", false);
        // Only spread must be non-negative; motion may point in any direction.
        vector(spread(step), "spread", true);
        vector(motion(step), "motion", false);
        if (!DISTRIBUTIONS.contains(distribution(step))) {
            throw new IllegalArgumentException("distribution must be point, box or sphere");
        }
        if (count(step) < 0 || count(step) > MAX_COUNT) {
            throw new IllegalArgumentException("count must be between 0 and " + MAX_COUNT);
        }
        if (duration(step) < 1 || duration(step) > MAX_DURATION) {
            throw new IllegalArgumentException("duration must be between 1 and " + MAX_DURATION);
        }
    }

    private static void vector(List<Double> vector, String name, boolean nonNegative) {
        // The null test runs before Double.isFinite so a null element is rejected instead of
        // failing on unboxing; && binds tighter than ||, so the sign check applies only when
        // nonNegative is set.
        if (vector == null || vector.size() != 3 || vector.stream().anyMatch(
                value -> value == null || !Double.isFinite(value) || nonNegative && value < 0)) {
            throw new IllegalArgumentException(name + " must contain three finite "
                    + (nonNegative ? "non-negative " : "") + "numbers");
        }
    }
}
