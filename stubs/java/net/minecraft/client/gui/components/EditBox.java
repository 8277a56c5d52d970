// Stand-in for the game's EditBox: a one-line text field that takes typed characters and backspace while focused and editable.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private boolean isEditable = true;
    private int textColor = 0xE0E0E0;
    private int maxLength = 32;
    @javax.annotation.Nullable
    private java.util.function.Consumer<String> responder;
    @javax.annotation.Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setResponder(java.util.function.Consumer<String> responder) {
        this.responder = responder;
    }

    /**
     * Only the limit is stored: unlike the game's EditBox, text already longer than the new limit
     * is not cut down and the responder is not called.
     */
    public void setMaxLength(int length) {
        maxLength = length;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /**
     * Both cursor moves do nothing, since this stub keeps no cursor or selection; the game's box
     * moves its cursor and can extend the selection.
     */
    public void moveCursorToStart(boolean select) {
    }

    public void moveCursorToEnd(boolean select) {
    }

    public void setEditable(boolean enabled) {
        isEditable = enabled;
    }

    /** Whether the box takes typed keys now: it is shown, focused and editable. */
    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    /**
     * Characters are always appended at the end and are not filtered, whereas the game inserts at
     * the cursor and refuses characters not allowed in chat.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (value.length() < maxLength) {
            value += codePoint;
            onValueChange();
        }
        return true;
    }

    /**
     * Only Backspace is handled, and it always deletes the last character; the game also handles
     * Delete, cursor keys, Home, End, select-all, copy, cut and paste.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput() || keyCode != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            onValueChange();
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        if (value.isEmpty() && hint != null && !hint.getString().isEmpty()) {
            graphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0xFF707070);
        } else if (!value.isEmpty()) {
            graphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, isEditable ? textColor : 0x707070);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
