/*
 * Creates FieldBinding instances that read through a getter and write through a setter; the screen
 * keeps the values itself. String bindings also remember an attached text widget and push a set
 * value into it. A binding made without a key is left out of the snapshot by FieldBinding's
 * default capture and restore.
 */
package com.cytadex.ponderer.application.ui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.HintableTextFieldWidget;

/** Bindings of form values to the screen's own fields, read through getters and written through setters. */
public final class FieldBindings {
    private FieldBindings() {
    }

    public static FieldBinding<Integer> integer(String key, Supplier<Integer> getter, Consumer<Integer> setter) {
        return new FieldBinding<>() {
            @Override public String key() { return key; }
            @Override public Integer get() { return getter.get(); }
            @Override public void set(Integer value) { setter.accept(value); }
            @Override public String encode(Integer value) { return String.valueOf(value); }
            // Text that is not a base-10 int throws NumberFormatException from Integer.parseInt.
            @Override public Integer decode(String text) { return Integer.parseInt(text); }
        };
    }

    public static HintableTextWidgetBinding string(String key, Supplier<String> getter, Consumer<String> setter) {
        return new StringBinding(key, getter, setter);
    }

    /** A text binding outside the snapshot: the screen keeps and compares that state itself. */
    public static HintableTextWidgetBinding transientString(Supplier<String> getter, Consumer<String> setter) {
        // The null key is what keeps this binding out of captureSnapshot and restoreSnapshot.
        return new StringBinding(null, getter, setter);
    }

    private static final class StringBinding implements HintableTextWidgetBinding {
        @Nullable
        private final String key;
        private final Supplier<String> getter;
        private final Consumer<String> setter;
        @Nullable
        private HintableTextFieldWidget widget;

        private StringBinding(@Nullable String key, Supplier<String> getter, Consumer<String> setter) {
            this.key = key;
            this.getter = getter;
            this.setter = setter;
        }

        @Nullable @Override public String key() { return key; }

        /** A null value reads as empty text. */
        @Override public String get() {
            String value = getter.get();
            return value == null ? "" : value;
        }

        @Override public void set(String value) {
            setter.accept(value);
            // The widget is written only when its text differs from the new value, so setting an
            // equal value leaves the widget alone.
            if (widget != null && !widget.getValue().equals(value)) widget.setValue(value);
        }

        @Override public String encode(String value) { return value; }
        @Override public String decode(String text) { return text; }
        @Override public void attach(HintableTextFieldWidget widget) { this.widget = widget; }
        @Nullable @Override public HintableTextFieldWidget widget() { return widget; }
    }
}
