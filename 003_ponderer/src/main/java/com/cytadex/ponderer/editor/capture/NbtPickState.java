package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.editor.capture.protocol.CaptureBlockEntityNbtRequestPayload;
import com.cytadex.ponderer.feedback.WorldFeedback;
import com.cytadex.ponderer.platform.PondererServices;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Static state of a block entity NBT pick in the world. After the pick click it waits for the
 * server to send the block entity's NBT for the requested position.
 */
public final class NbtPickState {
    private static Map<String, String> snapshot;
    private static SnapshotReturnContext context;
    private static BlockPos requestedPos;
    /** The form key the picked NBT is written under. */
    private static String targetKey;

    private NbtPickState() {
    }

    /** Closes the editor; the next pick click in the world asks the server for that block entity's NBT. */
    public static void start(Map<String, String> formSnapshot, SnapshotReturnContext returnContext, String key) {
        reset();
        snapshot = new HashMap<>(formSnapshot);
        context = returnContext;
        targetKey = key;
        Minecraft.getInstance().setScreen(null);
    }

    public static boolean isActive() {
        return context != null;
    }

    public static boolean isAwaitingServer() {
        return isActive() && requestedPos != null;
    }

    /** A pick click: asks the server for the NBT of the targeted block; a click on no block is ignored. */
    public static void handleUseClick() {
        if (!isActive() || isAwaitingServer()) return;
        if (!(Minecraft.getInstance().hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        requestedPos = hit.getBlockPos();
        PondererServices.NETWORK.sendToServer(new CaptureBlockEntityNbtRequestPayload(requestedPos));
    }

    /**
     * The server's answer. An answer for another position is ignored; no NBT (refused, out of reach,
     * or no block entity) is told in the world and the pick waits for another click.
     */
    public static void handleServerBlockEntityCapture(BlockPos pos, @Nullable CompoundTag nbt) {
        if (!isAwaitingServer() || !pos.equals(requestedPos)) return;
        if (nbt == null) {
            requestedPos = null;
            WorldFeedback.interaction(Component.translatable("ponderer.ui.nbt_pick.failed"));
            return;
        }
        Map<String, String> state = snapshot;
        SnapshotReturnContext returnContext = context;
        state.put(targetKey, nbt.toString());
        reset();
        returnContext.reopenEditor(state);
    }

    public static void reset() {
        snapshot = null;
        context = null;
        requestedPos = null;
        targetKey = null;
    }
}
