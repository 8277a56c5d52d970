package com.cytadex.ponderer.runtime.api;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.world.phys.Vec3;

/**
 * A stand-in player figure in a Ponder scene: where it stands, which way its body and head face,
 * and whose skin it wears. It fades like any animated scene element.
 */
public final class PonderPlayerElement extends AnimatedSceneElementBase {
    private final Vec3 location;
    private @Nullable GameProfile profile;
    private float bodyYaw = 180;
    private float headYaw = 180;
    private float pitch;

    public PonderPlayerElement(Vec3 location) {
        this.location = location;
    }

    /** A null profile draws the default player. */
    public PonderPlayerElement profile(@Nullable GameProfile profile) {
        this.profile = profile;
        return this;
    }

    public PonderPlayerElement facing(float bodyYaw, float headYaw, float pitch) {
        this.bodyYaw = bodyYaw;
        this.headYaw = headYaw;
        this.pitch = pitch;
        return this;
    }
}
