// Stand-in for the game's ParticleOptions: a particle type together with its settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
