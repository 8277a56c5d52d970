/*
 * Passes a server reply holding a captured block entity's position and NBT on to NbtPickState's
 * server-capture handler, through one static method.
 */
package com.cytadex.ponderer.editor.capture.network;

import com.cytadex.ponderer.editor.capture.NbtPickState;
import com.cytadex.ponderer.editor.capture.protocol.CaptureBlockEntityNbtResponsePayload;

public final class CaptureBlockEntityNbtResponseHandler {

    private CaptureBlockEntityNbtResponseHandler() {
    }

    public static void handle(CaptureBlockEntityNbtResponsePayload payload) {
        NbtPickState.handleServerBlockEntityCapture(payload.pos(), payload.nbt());
    }
}
