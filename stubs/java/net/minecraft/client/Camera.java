// Stand-in for the game's Camera: the view angles and the rotation they give.
package net.minecraft.client;

import org.joml.Quaternionf;

public class Camera {
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180F), -xRot * ((float) Math.PI / 180F), 0.0F);
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
