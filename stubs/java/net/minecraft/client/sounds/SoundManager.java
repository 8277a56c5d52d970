// Stand-in for the game's SoundManager: playing is a no-op (there is no audio device), and no sounds.json is read, so no sound event has a definition.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class SoundManager {
    public void play(SoundInstance sound) {
    }

    public void stop(SoundInstance sound) {
    }

    public void stop() {
    }

    public @Nullable WeighedSoundEvents getSoundEvent(ResourceLocation id) {
        return null;
    }
}
