// Stand-in for the game's BufferUploader: drawing is a no-op (there is no GPU); the mesh is released.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData meshData) {
        meshData.close();
    }

    public static void reset() {
    }
}
