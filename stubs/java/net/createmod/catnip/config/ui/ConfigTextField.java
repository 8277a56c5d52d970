// Stand-in for catnip's ConfigTextField: the text field its config entries edit values in.
package net.createmod.catnip.config.ui;

import net.minecraft.client.gui.Font;

public class ConfigTextField extends HintableTextFieldWidget {
    public ConfigTextField(Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height);
    }
}
