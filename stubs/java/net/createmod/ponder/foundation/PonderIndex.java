// Stand-in for Ponder's PonderIndex: the plugin list and the registries it fills on reload.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.LangRegistryAccess;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.SceneRegistryAccess;
import net.createmod.ponder.api.registration.TagRegistryAccess;
import net.createmod.ponder.foundation.registration.DefaultPonderSceneRegistrationHelper;
import net.createmod.ponder.foundation.registration.DefaultPonderTagRegistrationHelper;
import net.createmod.ponder.foundation.registration.DefaultSharedTextRegistrationHelper;
import net.createmod.ponder.foundation.registration.PonderLocalization;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;

/**
 * Keeps the plugin list and the shared scene, tag and text registries. reload clears all three,
 * then has each plugin fill them afresh in the order added. The access getters return those same
 * shared registries. Nothing in this stub sets the editing flag, so it stays false.
 */
public final class PonderIndex {
    private static boolean editingModeActive;

    /** Ponder's editing mode (a developer setting): clicks in a scene pick blocks instead of pressing widgets. */
    public static boolean editingModeActive() {
        return editingModeActive;
    }
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final PonderLocalization LOCALIZATION = new PonderLocalization();
    private static final PonderSceneRegistry SCENES = new PonderSceneRegistry(LOCALIZATION);
    private static final PonderTagRegistry TAGS = new PonderTagRegistry(LOCALIZATION);

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static List<PonderPlugin> getPlugins() {
        return PLUGINS;
    }

    /** Clears every registry and lets each plugin, in the order added, register its scenes, tags and shared texts. */
    public static void reload() {
        SCENES.clearRegistry();
        TAGS.clearRegistry();
        LOCALIZATION.clearAll();
        for (PonderPlugin plugin : new ArrayList<>(PLUGINS)) {
            String modId = plugin.getModId();
            plugin.registerScenes(new DefaultPonderSceneRegistrationHelper(modId, SCENES));
            plugin.registerTags(new DefaultPonderTagRegistrationHelper(modId, TAGS, LOCALIZATION));
            plugin.registerSharedText(new DefaultSharedTextRegistrationHelper(modId, LOCALIZATION));
        }
    }

    public static SceneRegistryAccess getSceneAccess() {
        return SCENES;
    }

    public static TagRegistryAccess getTagAccess() {
        return TAGS;
    }

    public static LangRegistryAccess getLangAccess() {
        return LOCALIZATION;
    }
}
