// Stand-in for catnip's BoxWidget: a widget drawn as a BoxElement with theme colours, padding and a fade-in.
package net.createmod.catnip.gui.widget;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.gui.element.FadableScreenElement;
import net.createmod.catnip.gui.element.RenderElement;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.gui.GuiGraphics;

public class BoxWidget extends AbstractSimiWidget {
    /** Fills an element in the widget's current border gradient. */
    public static final Function<BoxWidget, FadableScreenElement> gradientFactory = widget -> (graphics, width, height, alpha) -> {
        Couple<Color> gradient = widget.currentGradient();
        if (gradient != null)
            graphics.fillGradient(0, 0, width, height, gradient.getFirst().getRGB(), gradient.getSecond().getRGB());
    };
    @Nullable
    protected RenderElement element;
    protected BoxElement box = new BoxElement();
    protected LerpedFloat fade = LerpedFloat.linear().startWithValue(1);
    protected Couple<Color> gradientIdle;
    protected Couple<Color> gradientHover;
    protected Couple<Color> gradientClick;
    protected Couple<Color> gradientDisabled;
    protected int paddingX;
    protected int paddingY;
    private int fadeDelay;

    public BoxWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public BoxWidget withPadding(int paddingX, int paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
        return this;
    }

    /** The element drawn centred inside the box (an icon or a label). */
    public BoxWidget showingElement(RenderElement element) {
        this.element = element;
        return this;
    }

    public BoxWidget withCustomTheme(Couple<Color> idle, Couple<Color> hover, Couple<Color> click,
            Couple<Color> disabled) {
        this.gradientIdle = idle;
        this.gradientHover = hover;
        this.gradientClick = click;
        this.gradientDisabled = disabled;
        return this;
    }

    /** Starts invisible and, after the delay, fades in linearly over the given ticks. */
    public BoxWidget enableFade(int delayTicks, int fadeTicks) {
        fadeDelay = delayTicks;
        fade.startWithValue(0);
        fade.chase(0, 1.0 / Math.max(1, fadeTicks), LerpedFloat.Chaser.LINEAR);
        return this;
    }

    @Override
    public void tick() {
        if (fadeDelay > 0)
            fadeDelay--;
        else
            fade.updateChaseTarget(1);
        fade.tickChaser();
    }

    /** Sets the border to the gradient of the widget's current state. */
    public void updateGradientFromState() {
        Couple<Color> gradient = currentGradient();
        if (gradient != null)
            box.gradientBorder(gradient);
    }

    public Couple<Color> currentGradient() {
        if (!active)
            return gradientDisabled != null ? gradientDisabled : COLOR_DISABLED;
        if (gradientIdle == null)
            return isHovered() ? COLOR_HOVER : COLOR_IDLE;
        return isHovered() ? gradientHover : gradientIdle;
    }

    /**
     * The fade value is never read, so box and element draw at full strength at once; catnip's
     * BoxWidget fades them in by that value.
     */
    @Override
    protected void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        Couple<Color> border = currentGradient();
        if (border != null)
            box.gradientBorder(border);
        box.at(getX() - paddingX, getY() - paddingY, z).withBounds(width + 2 * paddingX, height + 2 * paddingY)
                .render(graphics);
        if (element != null)
            element.at(getX() + (width - element.getWidth()) / 2f, getY() + (height - element.getHeight()) / 2f).render(graphics);
    }
}
