package com.cytadex.ponderer.support.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Block ray casts from a player's eyes along where the player looks. */
public final class RaycastHelper {
    private RaycastHelper() {
    }

    /** The first block outline the player's view ray meets within range; a miss result when none. */
    public static BlockHitResult rayTraceRange(Level level, Player player, double range) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }
}
