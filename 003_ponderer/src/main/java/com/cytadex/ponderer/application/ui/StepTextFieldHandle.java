package com.cytadex.ponderer.application.ui;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.EditBox;

/**
 * One text field of a step editor form, known by its key. The value lives here until the editor
 * lays out a widget for it, and in the widget from then on.
 */
public final class StepTextFieldHandle {
    private final String key;
    private String value = "";
    @Nullable
    private EditBox widget;

    public StepTextFieldHandle(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public String getValue() {
        return widget != null ? widget.getValue() : value;
    }

    public void setValue(String value) {
        this.value = value;
        if (widget != null) widget.setValue(value);
    }

    /** Takes over a new widget, carrying over the value of the one it replaces. */
    void attach(EditBox widget) {
        value = getValue();
        this.widget = widget;
        widget.setValue(value);
    }

    /** Null until the editor's first layout. */
    @Nullable
    public EditBox widget() {
        return widget;
    }
}
