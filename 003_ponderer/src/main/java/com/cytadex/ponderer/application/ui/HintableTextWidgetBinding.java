package com.cytadex.ponderer.application.ui;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;

/**
 * Attach-based binding: the text widget is attached to the binding later
 * and may be absent until then.
 */
public interface HintableTextWidgetBinding extends FieldBinding<String> {
    void attach(HintableTextFieldWidget widget);
    /**
     * Null until attach has been called, so callers must check before use.
     */
    @Nullable HintableTextFieldWidget widget();
}
