/*
 * Asks a yes/no question on a screen of its own: confirm opens it with title lines drawn above
 * message lines and two buttons below the centre. Yes, No and Escape all go through answer. answer
 * reopens the parent first and only then passes the result on, so a screen the callback opens
 * replaces the parent rather than being replaced by it. The answered flag lets the callback run at
 * most once.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.FormBoxWidget;

import java.util.List;
import java.util.function.Consumer;

import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.catnip.gui.element.TextStencilElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/** A yes/no question over its parent; the answer reopens the parent and is then handed on. */
public final class PondererDialogScreen extends Screen {
    private static final int BUTTON_WIDTH = 80;
    private final Screen parent;
    private final List<Component> titleLines;
    private final List<Component> messageLines;
    private final Consumer<Boolean> onResult;
    private boolean answered;

    private PondererDialogScreen(Screen parent, List<Component> title, List<Component> message, Consumer<Boolean> onResult) {
        // The screen's own title is the first title line, or empty when there is none; render
        // draws all the lines itself.
        super(title.isEmpty() ? Component.empty() : title.getFirst());
        this.parent = parent;
        this.titleLines = title;
        this.messageLines = message;
        this.onResult = onResult;
    }

    public static void confirm(Screen parent, List<Component> title, List<Component> message, Consumer<Boolean> onResult) {
        ScreenOpener.open(new PondererDialogScreen(parent, title, message, onResult));
    }

    @Override
    protected void init() {
        // The buttons sit 20 pixels below the centre. Yes ends 4 pixels left of the centre and No
        // starts 4 pixels right of it, leaving an 8-pixel gap between them.
        int y = height / 2 + 20;
        addButton(width / 2 - BUTTON_WIDTH - 4, y, CommonComponents.GUI_YES, true);
        addButton(width / 2 + 4, y, CommonComponents.GUI_NO, false);
    }

    private void addButton(int x, int y, Component label, boolean answer) {
        FormBoxWidget button = new FormBoxWidget(x, y, BUTTON_WIDTH, 20);
        button.withCallback(() -> answer(answer));
        button.showingElement(new TextStencilElement(font, label).centered(true, true).withBounds(BUTTON_WIDTH, 20));
        addRenderableWidget(button);
    }

    private void answer(boolean confirmed) {
        if (answered) return;
        // Set before anything else, so a second call from the other button or from Escape does
        // nothing.
        answered = true;
        ScreenOpener.open(parent);
        onResult.accept(confirmed);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        // The text block is raised by 10 pixels per line, so it grows upward from above the
        // buttons. For example, one title line and two message lines start at height/2 - 50.
        int y = height / 2 - 20 - (titleLines.size() + messageLines.size()) * 10;
        for (Component line : titleLines) {
            graphics.drawCenteredString(font, line, width / 2, y, 0xFFCCCC77);
            y += 12;
        }
        for (Component line : messageLines) {
            graphics.drawCenteredString(font, line, width / 2, y, 0xFFFFFF);
            y += 10;
        }
    }

    /** Escape answers no. */
    @Override
    public void onClose() {
        answer(false);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
