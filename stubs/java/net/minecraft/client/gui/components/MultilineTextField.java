// Stand-in for the game's MultilineTextField: the text and cursor of a multi-line edit box.
package net.minecraft.client.gui.components;

public class MultilineTextField {
    private String value = "";
    private int cursor;

    public String value() {
        return value;
    }

    public void setValue(String text) {
        value = text;
        cursor = text.length();
    }

    public int cursor() {
        return cursor;
    }

    /** Puts the cursor at the character index, kept within the text. */
    public void seekCursor(int index) {
        cursor = Math.max(0, Math.min(index, value.length()));
    }
}
