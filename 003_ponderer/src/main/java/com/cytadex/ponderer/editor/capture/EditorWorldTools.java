/*
 * Runs once per client tick to keep the world-facing editor prompts in step with the pick and
 * capture states. Whenever the level object changes, it resets the NBT and coordinate pick states.
 * Then, only while a player exists and no screen is open, it shows or clears the "nbt",
 * "coordinates" and "capture" hints.
 */
package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.feedback.WorldFeedback;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class EditorWorldTools {
    private static Object world;

    private EditorWorldTools() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // The level is compared by identity, so any new level instance counts as a change,
        // including a switch to null.
        if (world != mc.level) {
            world = mc.level;
            NbtPickState.reset();
            CoordPickState.reset();
        }
        if (mc.player == null || mc.screen != null) {
            return;
        }
        if (NbtPickState.isActive()) {
            WorldFeedback.hint("nbt", Component.translatable(NbtPickState.isAwaitingServer()
                ? "ponderer.ui.nbt_pick.waiting"
                : "ponderer.ui.nbt_pick.middle_prompt"), 60, 2);
        }
        else {
            WorldFeedback.clear("nbt");
        }
        if (CoordPickState.isActive()) {
            CoordPickState.onClientTick();
        }
        else {
            WorldFeedback.clear("coordinates");
        }
        if (InterfaceCapture.isObserving()) {
            WorldFeedback.hint("capture", Component.translatable("ponderer.interface.capture.start"), 60, 2);
        }
        else {
            WorldFeedback.clear("capture");
        }
    }
}
