package com.cytadex.ponderer.application.ui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.gui.screens.Screen;

/**
 * A list screen built from form entries: each entry adds its rows to the screen when the list is
 * (re)built, so the form always shows the values its bindings hold.
 */
public abstract class AbstractDeclarativeFormScreen extends AbstractDeclarativeListScreen {
    @Nullable
    private List<ConfigScreenList.Entry> building;

    protected AbstractDeclarativeFormScreen(@Nullable Screen parent, String scopeKey, String titleKey, int preferredListWidth) {
        super(parent, scopeKey, titleKey, preferredListWidth);
    }

    protected AbstractDeclarativeFormScreen(@Nullable Screen parent, String scopeKey, String titleKey) {
        super(parent, scopeKey, titleKey);
    }

    protected abstract void collectFormEntries(List<DeclarativeFormEntry> entries);

    /** The form's entries as they stand now; each call collects them anew. */
    protected final List<DeclarativeFormEntry> formEntries() {
        List<DeclarativeFormEntry> entries = new ArrayList<>();
        collectFormEntries(entries);
        return entries;
    }

    @Override
    protected void collectEntries(List<ConfigScreenList.Entry> entries) {
        building = entries;
        try {
            for (DeclarativeFormEntry entry : formEntries()) entry.build(this);
        } finally {
            building = null;
        }
    }

    /** Adds a row to the list being built; outside a build it has nowhere to go. */
    public void addFormEntry(ConfigScreenList.Entry entry) {
        if (building == null) throw new IllegalStateException("Form entries are added while the list is built");
        building.add(entry);
    }

    /** Adds a row the caller has built itself. */
    public void appendBuiltEntry(ConfigScreenList.Entry entry) {
        addFormEntry(entry);
    }

    public SectionHeaderListEntry createSectionHeaderEntry(String title) {
        SectionHeaderListEntry entry = new SectionHeaderListEntry(title);
        addFormEntry(entry);
        return entry;
    }

    public PlainTextListEntry createTextEntry(String labelKey, @Nullable String tooltipKey, @Nullable String hintKey,
                                              String value, Consumer<String> onChange) {
        PlainTextListEntry entry = new PlainTextListEntry(labelKey, tooltipKey, hintKey, value, onChange);
        addFormEntry(entry);
        return entry;
    }
}
