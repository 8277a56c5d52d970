// Stand-in for the game's Gui, the in-game overlay (the game is not served): the action-bar message and its timer.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    private Component overlayMessageString;
    private int overlayMessageTime;
    private Component title;
    private int titleFadeInTime;
    private int titleStayTime;
    private int titleFadeOutTime;

    public void setOverlayMessage(Component component, boolean animateColor) {
        this.overlayMessageString = component;
        this.overlayMessageTime = 60;
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        this.titleFadeInTime = fadeIn;
        this.titleStayTime = stay;
        this.titleFadeOutTime = fadeOut;
    }
}
