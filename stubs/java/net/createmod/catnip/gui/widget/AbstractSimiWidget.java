// Stand-in for catnip's AbstractSimiWidget: a widget with a z level, click callbacks and a doRender hook.
package net.createmod.catnip.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Click callbacks run in the order added, and only while the widget is active; rendering goes
 * straight to doRender, which draws nothing here, and the stored z level is never applied while
 * drawing.
 */
public abstract class AbstractSimiWidget extends AbstractWidget {
    public static final Couple<Color> COLOR_IDLE = Couple.create(new Color(0xdd_8c7e6e, true), new Color(0x50_8c7e6e, true));
    public static final Couple<Color> COLOR_HOVER = Couple.create(new Color(0xff_9eb5c9, true), new Color(0x50_9eb5c9, true));
    public static final Couple<Color> COLOR_CLICK = Couple.create(new Color(0xff_ffffff, true), new Color(0x88_ffffff, true));
    public static final Couple<Color> COLOR_DISABLED = Couple.create(new Color(0x80_909090, true), new Color(0x20_909090, true));
    public static final Couple<Color> COLOR_SUCCESS = Couple.create(new Color(0xcc_88f788, true), new Color(0x50_88f788, true));
    public static final Couple<Color> COLOR_FAIL = Couple.create(new Color(0xcc_f78888, true), new Color(0x50_f78888, true));
    protected float z;
    protected final List<Runnable> onClick = new ArrayList<>();

    protected AbstractSimiWidget(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T withCallback(Runnable callback) {
        onClick.add(callback);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T atZLevel(float z) {
        this.z = z;
        return (T) this;
    }

    public boolean isVisible() {
        return visible;
    }

    public void tick() {
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (active)
            onClick.forEach(Runnable::run);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        doRender(graphics, mouseX, mouseY, partialTicks);
    }

    protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
