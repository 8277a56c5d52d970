/*
 * Turns particle DSL text into vanilla particle options and replays a particle_effect step as a
 * ponder particle spawn. parse reads the whole string with the vanilla particle argument parser
 * and rejects anything left over; emit normalizes the step, validates it, then passes its
 * position, spread, motion, count and duration to PonderActions.
 */
package com.cytadex.ponderer.runtime.support.effects;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.cytadex.ponderer.runtime.api.PonderActions;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.step.ParticleEffectSpec;

import java.util.List;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.minecraft.class_2223;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_7225;

/** Shared particle DSL parsing and Actions emission. */
public final class ParticleEffects {

    private ParticleEffects() {}

    /** Parses complete vanilla particle options, e.g. {@code minecraft:flame}. */
    public static class_2394 parse(String particle, class_7225.class_7874 registries)
            throws CommandSyntaxException {
        StringReader reader = new StringReader(particle.trim());
        // The vanilla parser reads one particle argument and stops; registries let ids and their
        // options resolve.
        class_2394 options = class_2223.method_9418(reader, registries);
        reader.skipWhitespace();
        // Whitespace was skipped first, so "minecraft:flame " passes, but "minecraft:flame x"
        // leaves "x" and is rejected instead of being ignored.
        if (reader.canRead()) {
            throw new IllegalArgumentException(
                    "Unexpected trailing particle options: " + reader.getRemaining());
        }
        return options;
    }

    /** Emits a validated {@code particle_effect} step through the ponder Actions API. */
    public static void emit(SceneBuilder scene, DslScene.DslStep original) {
        // Validation runs on the normalized step, so any values normalize fills in are checked
        // too.
        DslScene.DslStep step = ParticleEffectSpec.normalize(original);
        ParticleEffectSpec.validate(step);

        PonderActions.spawnParticles(
                scene,
                step.particle,
                vector(step.pos),
                ParticleEffectSpec.distribution(step),
                vector(ParticleEffectSpec.spread(step)),
                vector(ParticleEffectSpec.motion(step)),
                ParticleEffectSpec.count(step),
                ParticleEffectSpec.duration(step));
    }

    private static class_243 vector(List<Double> values) {
        // Only the first three entries are read; a shorter list throws IndexOutOfBoundsException.
        return new class_243(values.get(0), values.get(1), values.get(2));
    }
}
