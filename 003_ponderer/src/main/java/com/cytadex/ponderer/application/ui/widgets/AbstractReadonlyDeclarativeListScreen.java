package com.cytadex.ponderer.application.ui.widgets;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;

/** A list screen with nothing to save: only the back button, and text rows for notes. */
public abstract class AbstractReadonlyDeclarativeListScreen extends AbstractDeclarativeListScreen {
    protected AbstractReadonlyDeclarativeListScreen(@Nullable Screen parent, String scopeKey, String titleKey, int preferredListWidth) {
        super(parent, scopeKey, titleKey, preferredListWidth);
    }

    protected AbstractReadonlyDeclarativeListScreen(@Nullable Screen parent, String scopeKey, String titleKey) {
        super(parent, scopeKey, titleKey);
    }

    @Override
    protected void init() {
        super.init();
        if (discardChanges != null) discardChanges.visible = false;
        if (saveChanges != null) saveChanges.visible = false;
    }

    /** Extra room below the last row, given the list's height; none by default. */
    protected int listBottomPadding(int viewportHeight) {
        return 0;
    }

    /** A text row whose edits go to onChange. */
    protected PlainTextListEntry textEntry(String labelKey, @Nullable String tooltipKey, @Nullable String hintKey,
                                           String value, Consumer<String> onChange) {
        return new PlainTextListEntry(labelKey, tooltipKey, hintKey, value, onChange);
    }
}
