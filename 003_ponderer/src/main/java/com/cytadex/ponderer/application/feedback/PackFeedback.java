/*
 * Posts client chat lines about pack version changes and about packs reported as orphaned, sending
 * each built message through ClientFeedback.chat. The one entry point returns at once when both
 * lists are empty. Otherwise it queues all message building on the client thread through
 * Minecraft.execute. Update lines are always built when a player exists, while orphan prompts also
 * depend on the PACK_ORPHAN_PROMPT config value, read when the queued task runs.
 */
package com.cytadex.ponderer.application.feedback;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Client-side chat feedback for pack updates and orphaned packs.
 */
public final class PackFeedback {
    private PackFeedback() {
    }

    /**
     * Show pack update info and orphaned pack prompts in chat.
     */
    public static void show(List<WorkspaceResults.PackUpdateInfo> updates, List<String> orphaned) {
        // Returning here means no task is queued at all when there is nothing to print.
        if (updates.isEmpty() && orphaned.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // The work is queued, not run inline, so both lists are read when the task runs on the
        // client thread, not when show is called.
        mc.execute(() -> {
            LocalPlayer player = mc.player;
            // With no local player, every message from this call is dropped and nothing is kept
            // for later.
            if (player == null) return;

            for (WorkspaceResults.PackUpdateInfo info : updates) {
                // For oldVersion "1.2" and newVersion "1.3" this gives "v1.2 → v1.3". Only the
                // form with an old version reaches a translation below; the loaded case passes
                // newVersion itself.
                String versionChange = info.oldVersion != null
                        ? "v" + info.oldVersion + " \u2192 v" + info.newVersion
                        : "v" + info.newVersion;

                // The prefix is orange, the pack name white and the separator grey; the status
                // text appended next is green.
                MutableComponent msg = Component.literal("[Ponderer] ")
                        .withStyle(Style.EMPTY.withColor(0xFFA500))
                        .append(Component.literal(info.packName)
                                .withStyle(Style.EMPTY.withColor(0xFFFFFF)))
                        .append(Component.literal(": ")
                                .withStyle(Style.EMPTY.withColor(0xAAAAAA)));

                // A null oldVersion marks a first load, which uses the loaded key with the bare
                // version instead of the version-change key.
                if (info.oldVersion != null) {
                    msg.append(Component.translatable("ponderer.pack.update.version", versionChange)
                            .withStyle(Style.EMPTY.withColor(0x55FF55)));
                } else {
                    msg.append(Component.translatable("ponderer.pack.update.loaded", info.newVersion)
                            .withStyle(Style.EMPTY.withColor(0x55FF55)));
                }

                // The conflict count is shown only when it is positive, after a space and in
                // amber.
                if (info.conflictCount > 0) {
                    msg.append(Component.literal(" ")
                            .append(Component.translatable("ponderer.pack.update.conflicts", info.conflictCount)
                                    .withStyle(Style.EMPTY.withColor(0xFFAA00))));
                }

                ClientFeedback.chat(msg);
            }

            // The setting is read each time the task runs, so changing it affects later calls and
            // leaves the update lines above untouched.
            if (Config.PACK_ORPHAN_PROMPT.get()) {
                for (String packName : orphaned) {
                    MutableComponent msg = Component.literal("[Ponderer] ")
                            .withStyle(Style.EMPTY.withColor(0xFFA500))
                            .append(Component.literal(packName)
                                    .withStyle(Style.EMPTY.withColor(0xFFFFFF)))
                            .append(Component.literal(": ")
                                    .withStyle(Style.EMPTY.withColor(0xAAAAAA)))
                            .append(Component.translatable("ponderer.pack.orphan.message")
                                    .withStyle(Style.EMPTY.withColor(0xAAAAAA)));
                    // Each orphaned pack gives two chat lines: this explanation, then a separate
                    // removal button.
                    ClientFeedback.chat(msg);

                    // SUGGEST_COMMAND puts "/ponderer unregister_pack <name>" into the chat input
                    // without running it, so the player must still send it; the pack name is
                    // appended unquoted.
                    MutableComponent removeBtn = Component.literal("  [")
                            .withStyle(Style.EMPTY.withColor(0x888888))
                            .append(Component.translatable("ponderer.pack.orphan.remove")
                                    .withStyle(Style.EMPTY.withColor(0xFF6666)
                                            .withClickEvent(new ClickEvent(
                                                    ClickEvent.Action.SUGGEST_COMMAND,
                                                    "/ponderer unregister_pack " + packName))
                                            .withUnderlined(true)))
                            .append(Component.literal("]")
                                    .withStyle(Style.EMPTY.withColor(0x888888)));
                    ClientFeedback.chat(removeBtn);
                }
            }
        });
    }

}
