package com.cytadex.ponderer.application.ui;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;

/**
 * One text field of a step editor form, known by its key. The value lives here until the editor
 * lays out a widget for it, and in the widget from then on.
 */
public final class StepTextFieldHandle implements HintableTextWidgetBinding {
    private final String key;
    private String value = "";
    @Nullable
    private HintableTextFieldWidget widget;

    public StepTextFieldHandle(String key) {
        this.key = key;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public String get() {
        return getValue();
    }

    @Override
    public void set(String value) {
        if (!value.equals(getValue())) setValue(value);
    }

    @Override
    public String encode(String value) {
        return value;
    }

    @Override
    public String decode(String text) {
        return text;
    }

    public String getValue() {
        return widget != null ? widget.getValue() : value;
    }

    public void setValue(String value) {
        this.value = value;
        if (widget != null) widget.setValue(value);
    }

    /** Takes over a new widget, carrying over the value of the one it replaces. */
    @Override
    public void attach(HintableTextFieldWidget widget) {
        value = getValue();
        this.widget = widget;
        widget.setValue(value);
    }

    /** Null until the editor's first layout. */
    @Nullable
    @Override
    public HintableTextFieldWidget widget() {
        return widget;
    }
}
