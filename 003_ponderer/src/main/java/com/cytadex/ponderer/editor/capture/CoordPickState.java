package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.feedback.WorldFeedback;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Static state of a block coordinate pick in the world, made for a step editor that waits for it. */
public final class CoordPickState {
    private static Map<String, String> snapshot;
    private static SnapshotReturnContext context;

    private CoordPickState() {
    }

    public static boolean isActive() {
        return context != null;
    }

    /** Shows the coordinates of the targeted block, or the pick prompt when no block is targeted. */
    public static void onClientTick() {
        Component message;
        if (Minecraft.getInstance().hitResult instanceof BlockHitResult hit
            && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            message = Component.translatable("ponderer.ui.coord_pick.target", pos.getX(), pos.getY(),
                pos.getZ());
        }
        else {
            message = Component.translatable("ponderer.ui.coord_pick.middle_prompt");
        }
        WorldFeedback.hint("coordinates", message, 60, 2);
    }

    public static void reset() {
        snapshot = null;
        context = null;
    }
}
