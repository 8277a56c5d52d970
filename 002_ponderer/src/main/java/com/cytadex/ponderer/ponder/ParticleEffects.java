/*
 * Turns a particle step of the scene DSL into a Ponder particle emitter. emit normalises and
 * validates the step, then parses its particle text with parse. It converts the position, spread
 * and motion lists to vectors and registers a callback that places each particle at the emitter
 * point plus a random offset chosen by the step's distribution. Parse failures of either kind
 * reach callers as IllegalArgumentException.
 */
package com.cytadex.ponderer.ponder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.minecraft.class_2223;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public final class ParticleEffects {
    private ParticleEffects() {}

    public static class_2394 parse(String particle,
                                   class_7225.class_7874 registries) throws CommandSyntaxException {
        // The whole string must be consumed, so text with anything after the particle and its
        // options, once whitespace is skipped, is rejected instead of being silently dropped.
        StringReader reader = new StringReader(particle.trim());
        class_2394 options = class_2223.method_9418(reader, class_7923.field_41180.method_46771());
        reader.skipWhitespace();
        if (reader.canRead()) {
            throw new IllegalArgumentException(
                    "Unexpected trailing particle options: " + reader.getRemaining());
        }
        return options;
    }

    public static void emit(SceneBuilder scene, DslScene.DslStep original) {
        DslScene.DslStep step = ParticleEffectSpec.normalize(original);
        ParticleEffectSpec.validate(step);
        try {
            class_2394 options = parse(
                    step.particle, scene.getScene().getWorld().method_30349());
            class_243 pos = vector(step.pos);
            class_243 spread = vector(ParticleEffectSpec.spread(step));
            class_243 motion = vector(ParticleEffectSpec.motion(step));
            String distribution = ParticleEffectSpec.distribution(step);
            scene.effects().emitParticles(pos, (world, x, y, z) -> {
                class_5819 random = world.method_8409();
                class_243 offset = class_243.field_1353;
                // For box the offset is uniform in [-1, 1) on each axis, so spread acts as the
                // half-width of the box: a spread of (2, 0, 2) scatters particles over a 4 by 4
                // square at the emitter's height. Any other distribution but sphere leaves the
                // offset at zero.
                if ("box".equals(distribution)) {
                    offset = new class_243(random.method_43058() * 2 - 1,
                            random.method_43058() * 2 - 1,
                            random.method_43058() * 2 - 1);
                } else if ("sphere".equals(distribution)) {
                    // Uniform point inside the unit sphere
                    double vertical = random.method_43058() * 2 - 1;
                    double angle = random.method_43058() * Math.PI * 2;
                    // The cube root keeps density even through the volume: the share of volume
                    // inside radius r is r cubed, so a uniform draw of 0.125 maps to radius 0.5.
                    double radius = Math.cbrt(random.method_43058());
                    // With the height uniform in [-1, 1] and the angle uniform, this ring radius
                    // spreads directions evenly over the sphere's surface.
                    double horizontal = Math.sqrt(1 - vertical * vertical);
                    offset = new class_243(horizontal * Math.cos(angle),
                            vertical,
                            horizontal * Math.sin(angle)).method_1021(radius);
                }
                world.method_8406(options,
                        x + offset.field_1352 * spread.field_1352,
                        y + offset.field_1351 * spread.field_1351,
                        z + offset.field_1350 * spread.field_1350,
                        motion.field_1352, motion.field_1351, motion.field_1350);
            }, ParticleEffectSpec.count(step), ParticleEffectSpec.duration(step));
        } catch (CommandSyntaxException e) {
            // Wraps the checked parse error so every failure of emit has the same unchecked type
            // as the trailing-text check in parse.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Reads only the first three entries, and a list shorter than three throws.
     */
    private static class_243 vector(List<Double> values) {
        return new class_243(values.get(0), values.get(1), values.get(2));
    }
}
