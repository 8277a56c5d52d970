// Stand-in for catnip's DefaultSuperRenderTypeBuffer: the shared buffer source that is drawn at once; drawing is a no-op here.
package net.createmod.catnip.render;

public class DefaultSuperRenderTypeBuffer extends SuperRenderTypeBuffer {
    private static final DefaultSuperRenderTypeBuffer INSTANCE = new DefaultSuperRenderTypeBuffer();

    public static DefaultSuperRenderTypeBuffer getInstance() {
        return INSTANCE;
    }

    public void draw() {
    }
}
