// Stand-in for the game's MultiLineEditBox: a multi-line text box over a MultilineTextField.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final MultilineTextField textField = new MultilineTextField();

    /**
     * The placeholder argument is ignored here; the game's box shows it while the text is empty.
     */
    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return textField.value();
    }

    public void setValue(String text) {
        textField.setValue(text);
    }

    /** Moves the cursor to the character under the screen point (fixed-width glyphs, 9 px lines). */
    protected void seekCursorScreen(double mouseX, double mouseY) {
        String[] lines = textField.value().split("\n", -1);
        int line = Math.max(0, Math.min(lines.length - 1, (int) ((mouseY - getY() - 4) / font.lineHeight)));
        int index = 0;
        for (int i = 0; i < line; i++) index += lines[i].length() + 1;
        int column = (int) Math.round((mouseX - getX() - 4) / Font.GLYPH_WIDTH);
        textField.seekCursor(index + Math.max(0, Math.min(column, lines[line].length())));
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int y = getY() + 4;
        for (String line : textField.value().split("\n", -1)) {
            graphics.drawString(font, line, getX() + 4, y, 0xE0E0E0);
            y += font.lineHeight;
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
