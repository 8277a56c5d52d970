// Stand-in for Ponder's EmitParticlesInstruction: calls a particle emitter at a scene position a number of times per tick.
package net.createmod.ponder.foundation.instruction;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.world.phys.Vec3;

public class EmitParticlesInstruction extends TickingInstruction {
    private final Vec3 anchor;
    private final SceneBuilder.EffectInstructions.ParticleEmitter emitter;
    private final float runsPerTick;
    private float pending;

    public EmitParticlesInstruction(Vec3 anchor, SceneBuilder.EffectInstructions.ParticleEmitter emitter,
            float runsPerTick, int ticks) {
        super(false, ticks);
        this.anchor = anchor;
        this.emitter = emitter;
        this.runsPerTick = runsPerTick;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        pending = 0;
    }

    @Override
    public void tick(PonderScene scene) {
        super.tick(scene);
        pending += runsPerTick;
        for (; pending >= 1; pending--)
            emitter.create(scene.getWorld(), anchor.x, anchor.y, anchor.z);
    }
}
