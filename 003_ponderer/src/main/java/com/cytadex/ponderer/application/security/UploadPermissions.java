package com.cytadex.ponderer.application.security;

import net.minecraft.server.level.ServerPlayer;

/** Who may send world content to the server's editor tools. */
public final class UploadPermissions {
    private UploadPermissions() {
    }

    /** Operators (permission level 2, the game's level for cheats) may upload. */
    public static boolean canUpload(ServerPlayer player) {
        return player.hasPermissions(2);
    }
}
