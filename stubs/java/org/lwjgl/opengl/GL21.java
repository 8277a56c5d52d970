// Stand-in for LWJGL's GL21 (no GL context here): the pixel pack buffer names.
package org.lwjgl.opengl;

public class GL21 extends GL15 {
    public static final int GL_PIXEL_PACK_BUFFER = 0x88EB;
    public static final int GL_PIXEL_PACK_BUFFER_BINDING = 0x88ED;

    protected GL21() {
    }
}
