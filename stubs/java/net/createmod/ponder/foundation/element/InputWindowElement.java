// Stand-in for Ponder's InputWindowElement: an input hint (mouse button, item, key) pointing at a scene position; drawn as text.
package net.createmod.ponder.foundation.element;

import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class InputWindowElement extends AnimatedOverlayElementBase implements InputElementBuilder {
    private final Vec3 sceneSpace;
    private final Pointing direction;
    private String action;
    private String key;
    private ItemStack item = ItemStack.EMPTY;
    private ScreenElement icon;

    public InputWindowElement(Vec3 sceneSpace, Pointing direction) {
        this.sceneSpace = sceneSpace;
        this.direction = direction;
    }

    @Override
    public InputElementBuilder withItem(ItemStack stack) {
        item = stack;
        return this;
    }

    @Override
    public InputElementBuilder leftClick() {
        action = "left_click";
        return this;
    }

    @Override
    public InputElementBuilder rightClick() {
        action = "right_click";
        return this;
    }

    @Override
    public InputElementBuilder scroll() {
        action = "scroll";
        return this;
    }

    @Override
    public InputElementBuilder showing(ScreenElement icon) {
        this.icon = icon;
        return this;
    }

    @Override
    public InputElementBuilder whileSneaking() {
        key = "sneak";
        return this;
    }

    @Override
    public InputElementBuilder whileCTRL() {
        key = "ctrl";
        return this;
    }

    @Override
    public void tick(PonderScene scene) {
        fade.tickChaser();
    }

    @Override
    public void render(PonderScene scene, PonderUI screen, GuiGraphics graphics, float partialTicks, float fade) {
        // The fade argument is not used here, so the hint is drawn at full opacity whenever its
        // fade is above zero, whereas Ponder's own input window fades with it.
        Vec2 point = scene.getTransform().sceneToScreen(sceneSpace, partialTicks);
        StringBuilder label = new StringBuilder();
        if (key != null)
            label.append('[').append(key).append("] ");
        if (action != null)
            label.append('[').append(action).append("] ");
        if (!item.isEmpty())
            label.append(item.getHoverName().getString());
        if (icon != null)
            icon.render(graphics, (int) point.x, (int) point.y);
        if (!label.isEmpty())
            graphics.drawString(screen.getFontRenderer(), label.toString().trim(), (int) point.x, (int) point.y, 0xFFFFFFFF);
    }
}
