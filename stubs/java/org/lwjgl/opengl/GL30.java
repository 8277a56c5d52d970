// Stand-in for LWJGL's GL30 (no GL context here): the framebuffer binding names.
package org.lwjgl.opengl;

public class GL30 extends GL21 {
    public static final int GL_DRAW_FRAMEBUFFER_BINDING = 0x8CA6;
    public static final int GL_READ_FRAMEBUFFER = 0x8CA8;
    public static final int GL_DRAW_FRAMEBUFFER = 0x8CA9;
    public static final int GL_READ_FRAMEBUFFER_BINDING = 0x8CAA;

    protected GL30() {
    }
}
