// Stand-in for LWJGL's GL15 (no GL context here: GL is a no-op): buffer binding.
package org.lwjgl.opengl;

public class GL15 extends GL14 {
    protected GL15() {
    }

    public static void glBindBuffer(int target, int buffer) {
    }
}
