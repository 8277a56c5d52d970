// Stand-in for the game's WeighedSoundEvents: one sound event's definition from a sounds.json, with its subtitle.
package net.minecraft.client.sounds;

import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class WeighedSoundEvents {
    private final @Nullable Component subtitle;

    public WeighedSoundEvents(@Nullable Component subtitle) {
        this.subtitle = subtitle;
    }

    public @Nullable Component getSubtitle() {
        return subtitle;
    }
}
