package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.feedback.WorldFeedback;

import java.util.HashMap;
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
    /** The form key prefix of the x/y/z fields the picked block's coordinates go into. */
    private static String targetKey;
    /** Whether the fields take the block's centre (x.5) rather than its corner. */
    private static boolean halfOffset;
    /** How many blocks off the targeted face the pick lies, as the mouse wheel set it. */
    private static int faceOffset;

    private CoordPickState() {
    }

    /** Closes the editor; the next pick click on a block writes its coordinates under key.x, key.y, key.z. */
    public static void start(Map<String, String> formSnapshot, SnapshotReturnContext returnContext, String key,
                             boolean centre) {
        reset();
        snapshot = new HashMap<>(formSnapshot);
        context = returnContext;
        targetKey = key;
        halfOffset = centre;
        Minecraft.getInstance().setScreen(null);
    }

    public static boolean isActive() {
        return context != null;
    }

    /** Shows the coordinates of the targeted block, or the pick prompt when no block is targeted. */
    public static void onClientTick() {
        Component message;
        BlockPos pos = target();
        if (pos != null) {
            message = Component.translatable("ponderer.ui.coord_pick.target", pos.getX(), pos.getY(),
                pos.getZ());
        }
        else {
            message = Component.translatable("ponderer.ui.coord_pick.middle_prompt");
        }
        WorldFeedback.hint("coordinates", message, 60, 2);
    }

    /** The wheel moves the pick off the targeted face, up to 16 blocks; it never goes behind the face. */
    public static void handleScroll(double delta) {
        faceOffset = Math.max(0, Math.min(16, faceOffset + (delta > 0 ? 1 : -1)));
    }

    /** The targeted block, moved off its hit face by the wheel's offset; null when no block is targeted. */
    private static BlockPos target() {
        if (!(Minecraft.getInstance().hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return null;
        return hit.getBlockPos().relative(hit.getDirection(), faceOffset);
    }

    /** A pick click on a block ends the pick and reopens the editor with the block's coordinates. */
    public static void handleMiddleClick() {
        if (!isActive()) return;
        BlockPos pos = target();
        if (pos == null) return;
        Map<String, String> state = snapshot;
        SnapshotReturnContext returnContext = context;
        double offset = halfOffset ? 0.5 : 0;
        state.put(targetKey + ".x", number(pos.getX() + offset));
        state.put(targetKey + ".y", number(pos.getY() + offset));
        state.put(targetKey + ".z", number(pos.getZ() + offset));
        reset();
        returnContext.reopenEditor(state);
    }

    static String number(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    public static void reset() {
        snapshot = null;
        context = null;
        targetKey = null;
        halfOffset = false;
        faceOffset = 0;
    }
}
