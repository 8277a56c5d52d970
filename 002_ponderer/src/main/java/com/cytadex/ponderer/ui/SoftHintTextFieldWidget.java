/*
 * Text field that draws its own single-line grey hint while the field is empty, cutting an
 * over-wide hint to fit with a trailing "...". Any hint set on it is stored as a plain string, and
 * the parent field is given an empty hint, so only the render override draws it.
 */
package com.cytadex.ponderer.ui;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * 输入为空时自绘单行提示文本的输入控件，过长的提示会被截断并以省略号结尾。
 */
public class SoftHintTextFieldWidget extends HintableTextFieldWidget {

    private static final int SOFT_HINT_COLOR = 0xFF505050;

    /**
     * Kept for measuring and drawing the hint.
     */
    private final class_327 hintFont;
    /**
     * Null or empty means no hint is drawn.
     */
    private String softHint;

    public SoftHintTextFieldWidget(class_327 font, int x, int y, int width, int height) {
        super(font, x, y, width, height);
        this.hintFont = font;
    }

    public void setHint(String hint) {
        method_47404(hint == null ? null : class_2561.method_43470(hint));
    }

    @Override
    public void method_47404(class_2561 hint) {
        // Only the plain string is kept, so any styling on the component is lost.
        this.softHint = hint == null ? null : hint.getString();
        // 父类的提示置空，提示改由 method_48579 自绘
        super.method_47404(class_2561.method_43473());
    }

    @Override
    public void method_48579(class_332 graphicsIn, int mouseX, int mouseY, float partialTicks) {
        // The hint is drawn after the parent renders so it sits on top of the field.
        super.method_48579(graphicsIn, mouseX, mouseY, partialTicks);

        if (softHint == null || softHint.isEmpty())
            return;

        String value = method_1882();
        if (!value.isEmpty())
            return;

        // Leaves 5 pixels of padding on each side.
        int maxWidth = this.method_25368() - 10;
        String displayHint = softHint;

        if (hintFont.method_1727(displayHint) > maxWidth) {
            // Example: maxWidth 90, hint 120 wide, "..." 9 wide: the hint is trimmed to 81 pixels,
            // then "..." is appended.
            displayHint = hintFont.method_27523(displayHint, maxWidth - hintFont.method_1727("...")) + "...";
        }

        // (height - 8) / 2 centres an 8-pixel line; a 20-high field puts the text 6 pixels below
        // its top.
        graphicsIn.method_25303(hintFont, displayHint, this.method_46426() + 5, this.method_46427() + (this.method_25364() - 8) / 2,
                SOFT_HINT_COLOR);
    }
}
