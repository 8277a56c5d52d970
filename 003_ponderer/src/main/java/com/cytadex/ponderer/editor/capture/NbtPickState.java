package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;

import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Static state of a block entity NBT pick in the world. After the pick click it waits for the
 * server to send the block entity's NBT for the requested position.
 */
public final class NbtPickState {
    private static Map<String, String> snapshot;
    private static SnapshotReturnContext context;
    private static BlockPos requestedPos;

    private NbtPickState() {
    }

    public static boolean isActive() {
        return context != null;
    }

    public static boolean isAwaitingServer() {
        return isActive() && requestedPos != null;
    }

    public static void reset() {
        snapshot = null;
        context = null;
        requestedPos = null;
    }
}
