/*
 * Edits the mod's client config through a list screen whose entries stage their values in catnip's
 * shared pending-change map, keyed by config path. The screen counts, saves and discards only the
 * paths listed in VALUES. Saving takes each staged change out of the map, sets it on the matching
 * config value, writes it to the file and returns to the parent screen.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeListScreen;
import com.cytadex.ponderer.application.ui.widgets.EditorUiScaleConfigEntry;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigHelper;
import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.ScreenOpener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's config screen: its entries keep their edits as pending changes (catnip's config
 * helper) until saved, when they are written to the client config file.
 */
public final class PondererConfigScreen extends AbstractDeclarativeListScreen {
    /** The values this screen edits, by path. */
    private static final Map<String, ModConfigSpec.ConfigValue<?>> VALUES = Map.of("editorUiScale", Config.EDITOR_UI_SCALE);

    public PondererConfigScreen(@Nullable Screen parent) {
        super(parent, "ponderer.ui.mod_config", "ponderer.ui.mod_config.client", 300);
    }

    @Override
    protected void collectEntries(List<ConfigScreenList.Entry> entries) {
        entries.add(new EditorUiScaleConfigEntry());
    }

    @Override
    protected boolean hasUnsavedChanges() {
        // Only this screen's paths are checked, so changes other config screens staged in the same
        // shared map do not count here.
        return VALUES.keySet().stream().anyMatch(ConfigHelper.changes::containsKey);
    }

    @Override
    protected int getUnsavedChangeCount() {
        // Counts paths, not separate edits: with the single entry in VALUES the result is 0 or 1.
        return (int) VALUES.keySet().stream().filter(ConfigHelper.changes::containsKey).count();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean saveEdits() {
        VALUES.forEach((path, value) -> {
            // Removing the change while applying it leaves no stale entry behind, so
            // hasUnsavedChanges reads false afterwards; a path with nothing staged is skipped.
            ConfigHelper.ConfigChange change = ConfigHelper.changes.remove(path);
            if (change == null) return;
            ((ModConfigSpec.ConfigValue<Object>) value).set(change.value());
            // The value is set first and then written out, so the file gets the new value.
            value.save();
        });
        // The parent is reopened after every save, whether or not anything was staged.
        ScreenOpener.open(parent);
        return true;
    }

    @Override
    protected void discardEdits() {
        // Drops only this screen's paths from the shared map and leaves other screens' staged
        // edits in place.
        VALUES.keySet().forEach(ConfigHelper.changes::remove);
    }
}
