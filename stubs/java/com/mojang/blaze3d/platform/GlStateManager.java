// Stand-in for the game's GlStateManager: raw GL state calls are no-ops (there is no GL context).
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
    }
}
