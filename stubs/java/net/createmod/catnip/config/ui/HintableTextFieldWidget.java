// Stand-in for catnip's HintableTextFieldWidget: a text field of its config screens that shows a hint while empty.
package net.createmod.catnip.config.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class HintableTextFieldWidget extends EditBox {
    protected final Font font;

    public HintableTextFieldWidget(Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height, Component.empty());
        this.font = font;
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderWidget(graphics, mouseX, mouseY, partialTicks);
    }

}
