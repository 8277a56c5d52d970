// Stand-in for Ponder's PonderProgressBar: shows how far the active scene has played; a click seeks to that point.
package net.createmod.ponder.foundation.ui;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;

public class PonderProgressBar extends AbstractSimiWidget {
    public static final Couple<Color> BAR_COLORS = Couple.create(new Color(0x80_aaaadd, true), new Color(0x50_aaaadd, true));

    private final PonderUI ponder;
    private final LerpedFloat progress = LerpedFloat.linear().startWithValue(0);

    public PonderProgressBar(PonderUI ponder, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.ponder = ponder;
    }

    @Override
    public void tick() {
        PonderScene scene = ponder.getActiveScene();
        progress.chase(scene.getTotalTime() <= 0 ? 0 : scene.getCurrentTime() / (double) scene.getTotalTime(), .5,
                LerpedFloat.Chaser.EXP);
        progress.tickChaser();
    }

    public float getProgress(float partialTicks) {
        return progress.getValue(partialTicks);
    }

    @Override
    protected boolean clicked(double mouseX, double mouseY) {
        return super.clicked(mouseX, mouseY) && ponder.getActiveScene().getKeyframeCount() > 0;
    }

    @Override
    public void setFocused(boolean focused) {
        // The bar only takes focus while it is being dragged.
        super.setFocused(focused && ponder.isDragging());
    }

    /** The keyframe whose marker is under the mouse, or -1. */
    protected int getHoveredKeyframeIndex(PonderScene scene, double mouseX) {
        for (int i = 0; i < scene.getKeyframeCount(); i++) {
            int markerX = getX() + (int) ((float) scene.getKeyframeTime(i) / scene.getTotalTime() * width);
            if (Math.abs(mouseX - markerX) < 2)
                return i;
        }
        return -1;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // This seeks to the exact time under the mouse, clamped to the bar, and ignores keyframes;
        // Ponder's bar jumps to a keyframe time instead.
        PonderScene scene = ponder.getActiveScene();
        double fraction = Math.max(0, Math.min(1, (mouseX - getX()) / Math.max(1, width)));
        ponder.seekToTime((int) Math.round(fraction * scene.getTotalTime()));
    }

    @Override
    protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Only the filled part is drawn, in the first bar colour; Ponder's bar also draws its
        // frame, background and keyframe markers.
        int filled = Math.round(width * getProgress(partialTicks));
        graphics.fill(getX(), getY(), getX() + filled, getY() + height, BAR_COLORS.getFirst().getRGB());
    }
}
