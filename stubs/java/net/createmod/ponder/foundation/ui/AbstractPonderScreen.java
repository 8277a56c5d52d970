// Stand-in for Ponder's AbstractPonderScreen: the base of Ponder's screens; render draws the screen's window.
package net.createmod.ponder.foundation.ui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public abstract class AbstractPonderScreen extends net.minecraft.client.gui.screens.Screen {
    protected AbstractPonderScreen() {
        super(CommonComponents.EMPTY);
    }

    protected AbstractPonderScreen(Component title) {
        super(title);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Screen.render is not called, so the added widgets are not drawn here.
        renderWindow(graphics, mouseX, mouseY, partialTicks);
    }

    protected abstract void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks);
}
