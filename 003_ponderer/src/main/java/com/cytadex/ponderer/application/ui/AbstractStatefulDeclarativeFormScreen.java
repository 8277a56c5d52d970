package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeFormScreen;
import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;

/**
 * A form whose state is a snapshot (key to text) of its entries' values: it has unsaved changes
 * while the snapshot differs from the one last marked saved, and discarding restores that one.
 */
public abstract class AbstractStatefulDeclarativeFormScreen extends AbstractDeclarativeFormScreen {
    @Nullable
    private Map<String, String> savedState;

    protected AbstractStatefulDeclarativeFormScreen(@Nullable Screen parent, String scopeKey, String titleKey, int preferredListWidth) {
        super(parent, scopeKey, titleKey, preferredListWidth);
    }

    protected AbstractStatefulDeclarativeFormScreen(@Nullable Screen parent, String scopeKey, String titleKey) {
        super(parent, scopeKey, titleKey);
    }

    protected Map<String, String> snapshotState() {
        Map<String, String> snapshot = new LinkedHashMap<>();
        for (DeclarativeFormEntry entry : formEntries()) entry.captureSnapshot(snapshot);
        return snapshot;
    }

    protected void restoreSnapshot(Map<String, String> snapshot) {
        for (DeclarativeFormEntry entry : formEntries()) entry.restoreSnapshot(snapshot);
    }

    /** Called with the current state before the form's rows are built anew. */
    protected void prepareSnapshotForBuild(Map<String, String> snapshot) {
    }

    /** The current state becomes the saved one. */
    protected final void markStateSaved() {
        savedState = snapshotState();
    }

    @Override
    protected void init() {
        prepareSnapshotForBuild(snapshotState());
        super.init();
        // The state the form first shows is its saved state.
        if (savedState == null) markStateSaved();
    }

    @Override
    protected boolean hasUnsavedChanges() {
        return savedState != null && !savedState.equals(snapshotState());
    }

    /** The number of keys whose value differs from the saved state. */
    @Override
    protected int getUnsavedChangeCount() {
        if (savedState == null) return 0;
        Map<String, String> current = snapshotState();
        Set<String> keys = new HashSet<>(current.keySet());
        keys.addAll(savedState.keySet());
        return (int) keys.stream().filter(key -> !Objects.equals(current.get(key), savedState.get(key))).count();
    }

    @Override
    protected void discardEdits() {
        if (savedState != null) restoreSnapshot(savedState);
        clearStatusMessages();
        rebuildListPreservingScroll();
    }
}
