// Stand-in for catnip's Pointing: the four directions a speech bubble or input arrow points to.
package net.createmod.catnip.math;

public enum Pointing {
    UP(0), LEFT(90), DOWN(180), RIGHT(270);

    private final int xRotation;

    Pointing(int xRotation) {
        this.xRotation = xRotation;
    }

    public int getXRotation() {
        return xRotation;
    }
}
