// Stand-in for the game's SoundManager: playing is a no-op (there is no audio device).
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }

    public void stop(SoundInstance sound) {
    }

    public void stop() {
    }
}
