/*
 * Reports pack load results in chat as coloured lines. It writes one line per updated or newly
 * loaded pack and adds a conflict count when that count is positive. When the orphan-prompt
 * setting is on, each orphaned pack gets a notice followed by a separate line with a clickable
 * remove link carrying the unregister command for that pack. Nothing is scheduled when both lists
 * are empty, and nothing is shown if no player exists when the queued task runs.
 */
package com.cytadex.ponderer.feedback;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.ponder.SceneStore;

import java.util.List;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;

public final class PackFeedback {

    private PackFeedback() {}

    /**
     * Both lists must be non-null; either one may be empty.
     */
    public static void show(List<SceneStore.PackUpdateInfo> updates, List<String> orphaned) {
        if (updates.isEmpty() && orphaned.isEmpty()) return;
        var mc = class_310.method_1551();
        // The work is queued on the client executor, and the player is read inside the task, so
        // the check reflects the state when it runs, not when show was called.
        mc.execute(() -> {
            var player = mc.field_1724;
            if (player == null) return;

            for (var info : updates) {
                String versionChange;
                // A null old version marks a first load. An update from 2 to 3 reads "v2 → v3".
                if (info.oldVersion != null) {
                    versionChange = "v" + info.oldVersion + " \u2192 v" + info.newVersion;
                } else {
                    versionChange = "v" + info.newVersion;
                }

                // The colour ints are RGB: an orange prefix, the pack name in white and the colon
                // in grey.
                var msg = class_2561.method_43470("[Ponderer] ")
                    .method_27696(class_2583.field_24360.method_36139(0xFFA500))
                    .method_10852(class_2561.method_43470(info.packName)
                        .method_27696(class_2583.field_24360.method_36139(0xFFFFFF)))
                    .method_10852(class_2561.method_43470(": ").method_27696(class_2583.field_24360.method_36139(0xAAAAAA)));

                if (info.oldVersion != null) {
                    // Appending changes msg itself, so the returned value can be ignored here.
                    msg.method_10852(class_2561.method_43469("ponderer.pack.update.version", versionChange)
                        .method_27696(class_2583.field_24360.method_36139(0x55FF55)));
                } else {
                    // A first load uses the "loaded" wording with the bare new version as its
                    // argument.
                    msg.method_10852(class_2561.method_43469("ponderer.pack.update.loaded", info.newVersion)
                        .method_27696(class_2583.field_24360.method_36139(0x55FF55)));
                }

                // With 2 conflicts, a space and the translated conflict text with argument 2 are
                // added. With 0 nothing is added.
                if (info.conflictCount > 0) {
                    msg.method_10852(class_2561.method_43470(" ")
                        .method_10852(class_2561.method_43469("ponderer.pack.update.conflicts",
                                info.conflictCount)
                            .method_27696(class_2583.field_24360.method_36139(0xFFAA00))));
                }

                ClientFeedback.chat(msg);
            }

            // The setting is read each time the task runs, so a change applies to the next call.
            if (Config.PACK_ORPHAN_PROMPT.get()) {
                for (var packName : orphaned) {
                    var msg = class_2561.method_43470("[Ponderer] ")
                        .method_27696(class_2583.field_24360.method_36139(0xFFA500))
                        .method_10852(class_2561.method_43470(packName)
                            .method_27696(class_2583.field_24360.method_36139(0xFFFFFF)))
                        .method_10852(class_2561.method_43470(": ")
                            .method_27696(class_2583.field_24360.method_36139(0xAAAAAA)))
                        .method_10852(class_2561.method_43471("ponderer.pack.orphan.message")
                            .method_27696(class_2583.field_24360.method_36139(0xAAAAAA)));

                    ClientFeedback.chat(msg);

                    // The bracketed link carries a click event with the unregister command plus
                    // this pack's name, in a red style between grey brackets.
                    var removeBtn = class_2561.method_43470("  [")
                        .method_27696(class_2583.field_24360.method_36139(0x888888))
                        .method_10852(class_2561.method_43471("ponderer.pack.orphan.remove")
                            .method_27696(class_2583.field_24360
                                .method_36139(0xFF6666)
                                .method_10958(new class_2558(
                                    class_2558.class_2559.field_11745,
                                    "/ponderer unregister_pack " + packName))
                                .method_30938(true)))
                        .method_10852(class_2561.method_43470("]")
                            .method_27696(class_2583.field_24360.method_36139(0x888888)));
                    // Sent after the notice, so each orphan adds two chat lines.
                    ClientFeedback.chat(removeBtn);
                }
            }
        });
    }
}
