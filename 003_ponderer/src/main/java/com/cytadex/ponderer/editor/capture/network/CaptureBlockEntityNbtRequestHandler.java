/*
 * Answers a client's request for a block entity's NBT at a given position. The data is filled in
 * only when three checks pass: the player may upload, a range-limited raycast confirms they are
 * looking at that block, and a world check on the position succeeds. A response is sent every
 * time, carrying null NBT when a check fails or no block entity exists, so the client is never
 * left waiting.
 */
package com.cytadex.ponderer.editor.capture.network;

import com.cytadex.ponderer.application.security.UploadPermissions;
import com.cytadex.ponderer.editor.capture.protocol.CaptureBlockEntityNbtRequestPayload;
import com.cytadex.ponderer.editor.capture.protocol.CaptureBlockEntityNbtResponsePayload;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.support.world.RaycastHelper;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

/**
 * Handles a server-bound block entity NBT request. The caller supplies the
 * receiving player; the handler never reconstructs identity from the payload.
 */
public final class CaptureBlockEntityNbtRequestHandler {
    private CaptureBlockEntityNbtRequestHandler() {}

    public static void handle(CaptureBlockEntityNbtRequestPayload payload,
                              @Nullable class_3222 player) {
        if (player == null) return;
        class_2487 nbt = null;
        // The conditions short-circuit in order, so the raycast and world lookups run only for
        // players who pass the upload permission check.
        if (UploadPermissions.canUpload(player)
                && isAuthorizedBlockCapture(player, payload.pos())
                && player.method_51469().method_22340(payload.pos())) {
            class_2586 be = player.method_51469().method_8321(payload.pos());
            if (be != null) {
                nbt = be.method_38244(player.method_51469().method_30349());
            }
        }
        PondererServices.NETWORK.sendToPlayer(player,
                new CaptureBlockEntityNbtResponsePayload(payload.pos(), nbt));
    }

    private static boolean isAuthorizedBlockCapture(class_3222 player, class_2338 pos) {
        // 36.0 is 6 squared, matching the 6-block raycast below: a block centre 5 blocks away
        // gives 25 and passes, while 7 blocks gives 49 and is rejected.
        if (player.method_5707(pos.method_46558()) > 36.0D) return false;
        class_3965 hit = RaycastHelper.rayTraceRange(player.method_51469(), player, 6.0);
        // The raycast must end on a block, and on exactly the requested position, so a player
        // cannot request a block they are not aiming at.
        return hit != null
                && hit.method_17783() == class_239.class_240.field_1332
                && pos.equals(hit.method_17777());
    }
}
