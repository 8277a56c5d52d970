// Stand-in for catnip's GuiGameElement: draws a model or item in a GUI with rotation and scale (drawing is a no-op).
package net.createmod.catnip.gui.element;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.client.gui.GuiGraphics;

public final class GuiGameElement {
    private GuiGameElement() {
    }

    /**
     * The model is ignored and render draws nothing; catnip's builder renders the given model.
     */
    public static GuiRenderBuilder of(PartialModel model) {
        return new GuiRenderBuilder();
    }

    public static class GuiRenderBuilder {
        private double xRot;
        private double yRot;
        private double zRot;
        private double scale = 1;
        private float x;
        private float y;
        private float z;

        public GuiRenderBuilder rotateBlock(double xRot, double yRot, double zRot) {
            this.xRot = xRot;
            this.yRot = yRot;
            this.zRot = zRot;
            return this;
        }

        public GuiRenderBuilder scale(double scale) {
            this.scale = scale;
            return this;
        }

        public GuiRenderBuilder at(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public void render(GuiGraphics graphics) {
        }
    }
}
