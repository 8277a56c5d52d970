package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.application.ui.PondererDialogScreen;
import com.cytadex.ponderer.application.ui.PondererUiScaling;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.ScreenOpener;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the editor's screens: a breadcrumb of scope and title, a window the subclass draws, a
 * status line, and edits that are saved, discarded, or confirmed away before going back.
 */
public abstract class AbstractDeclarativeScreen extends Screen {
    protected static final int STATUS_INFO_COLOR = 0xFF88F788;
    protected static final int STATUS_ERROR_COLOR = 0xFFF78888;
    @Nullable
    protected final Screen parent;
    protected final String scopeKey;
    protected final String titleKey;
    @Nullable
    private String infoMessage;
    @Nullable
    private String errorMessage;

    protected AbstractDeclarativeScreen(@Nullable Screen parent, String scopeKey, String titleKey) {
        super(Component.translatable(titleKey));
        this.parent = parent;
        this.scopeKey = scopeKey;
        this.titleKey = titleKey;
    }

    /** The title shown after the scope in the breadcrumb. */
    protected String getHeaderTitle() {
        return UIText.of(titleKey);
    }

    protected boolean hasUnsavedChanges() {
        return false;
    }

    protected int getUnsavedChangeCount() {
        return hasUnsavedChanges() ? 1 : 0;
    }

    /** Saves the edits; false keeps the screen open (with an error message set). */
    protected boolean saveEdits() {
        return true;
    }

    protected void discardEdits() {
    }

    public void setInfoMessage(@Nullable String message) {
        infoMessage = message;
        errorMessage = null;
    }

    public void setErrorMessage(@Nullable String message) {
        errorMessage = message;
        infoMessage = null;
    }

    public void clearStatusMessages() {
        infoMessage = null;
        errorMessage = null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBackground(graphics, mouseX, mouseY, partialTicks);
        renderWindow(graphics, mouseX, mouseY, partialTicks);
        for (var renderable : List.copyOf(renderables)) renderable.render(graphics, mouseX, mouseY, partialTicks);
        renderStatus(graphics);
    }

    /** Draws the screen's own content under its widgets; by default the breadcrumb. */
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderBreadcrumb(graphics, width / 2, 10);
    }

    /** "Scope › Title", centred on centerX. */
    protected void renderBreadcrumb(GuiGraphics graphics, int centerX, int y) {
        String text = UIText.of(scopeKey) + " > " + getHeaderTitle();
        graphics.drawCenteredString(font, text, centerX, y, 0xFFFFFF);
    }

    /** The status line sits above the bottom buttons; an error wins over an info message. */
    protected void renderStatus(GuiGraphics graphics) {
        String message = errorMessage != null ? errorMessage : infoMessage;
        if (message == null || message.isEmpty()) return;
        graphics.drawCenteredString(font, message, width / 2, height - 42,
                errorMessage != null ? STATUS_ERROR_COLOR : STATUS_INFO_COLOR);
    }

    /**
     * Goes back to the parent. With unsaved edits it asks first; confirming drops them.
     */
    protected void attemptBackToParent() {
        if (!hasUnsavedChanges()) {
            ScreenOpener.open(parent);
            return;
        }
        PondererDialogScreen.confirm(this, List.of(Component.translatable("ponderer.ui.unsaved.title")),
                List.of(Component.translatable("ponderer.ui.unsaved.message", getUnsavedChangeCount())), confirmed -> {
                    if (!confirmed) return;
                    discardEdits();
                    ScreenOpener.open(parent);
                });
    }

    @Override
    public void onClose() {
        attemptBackToParent();
    }

    /** The editor's GUI scale holds while one of its screens is open. */
    @Override
    public void added() {
        super.added();
        PondererUiScaling.applyEditorScale(Minecraft.getInstance());
    }

    @Override
    public void removed() {
        PondererUiScaling.restoreNativeScale(Minecraft.getInstance());
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
