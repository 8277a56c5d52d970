// Stand-in for the game's Gui, the in-game overlay (the game is not served): the action-bar message and the title, with
// their timers, drawn as text.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessageString;
    private int overlayMessageTime;
    private Component title;
    private int titleTime;
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;

    public void setOverlayMessage(Component component, boolean animateColor) {
        this.overlayMessageString = component;
        this.overlayMessageTime = 60;
    }

    public void setTitle(Component title) {
        this.title = title;
        this.titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        this.titleFadeInTime = fadeIn;
        this.titleStayTime = stay;
        this.titleFadeOutTime = fadeOut;
        if (titleTime > 0) {
            titleTime = fadeIn + stay + fadeOut;
        }
    }

    /** Counts down the action-bar message and the title. */
    public void tick() {
        if (overlayMessageTime > 0) {
            overlayMessageTime--;
        }
        if (titleTime > 0) {
            titleTime--;
        }
    }

    /** Draws the title (centred, above the middle) and the action-bar message (near the bottom) while they last. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        var window = Minecraft.getInstance().getWindow();
        var font = Minecraft.getInstance().font;
        if (title != null && titleTime > 0) {
            graphics.drawCenteredString(font, title, window.getGuiScaledWidth() / 2, window.getGuiScaledHeight() / 2 - 30, 0xFFFFFF);
        }
        if (overlayMessageString != null && overlayMessageTime > 0) {
            graphics.drawCenteredString(font, overlayMessageString, window.getGuiScaledWidth() / 2, window.getGuiScaledHeight() - 68, 0xFFFFFF);
        }
    }
}
