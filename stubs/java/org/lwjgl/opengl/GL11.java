// Stand-in for LWJGL's GL11 (no GL context here: GL is a no-op): the state queries answer a context's defaults
// (nothing bound or enabled, depth writes on) and pixel reads read transparent pixels.
package org.lwjgl.opengl;

import java.nio.ByteBuffer;

public class GL11 {
    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_DEPTH_WRITEMASK = 0x0B72;
    public static final int GL_DEPTH_FUNC = 0x0B74;
    public static final int GL_VIEWPORT = 0x0BA2;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_SCISSOR_BOX = 0x0C10;
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_PACK_ROW_LENGTH = 0x0D02;
    public static final int GL_PACK_SKIP_ROWS = 0x0D03;
    public static final int GL_PACK_SKIP_PIXELS = 0x0D04;
    public static final int GL_PACK_ALIGNMENT = 0x0D05;
    public static final int GL_UNSIGNED_BYTE = 0x1401;
    public static final int GL_RGBA = 0x1908;

    protected GL11() {
    }

    public static int glGetInteger(int name) {
        return 0;
    }

    public static void glGetIntegerv(int name, int[] values) {
        java.util.Arrays.fill(values, 0);
    }

    public static boolean glIsEnabled(int capability) {
        return false;
    }

    public static boolean glGetBoolean(int name) {
        return name == GL_DEPTH_WRITEMASK;
    }

    public static void glPixelStorei(int name, int value) {
    }

    public static void glReadPixels(int x, int y, int width, int height, int format, int type, ByteBuffer pixels) {
        for (int i = pixels.position(); i < pixels.limit(); i++) {
            pixels.put(i, (byte) 0);
        }
    }
}
