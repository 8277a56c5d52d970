package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.editor.api.EditorModule;
import com.cytadex.ponderer.editor.capture.EditorWorldTools;
import com.cytadex.ponderer.features.trigger.TriggerManager;
import com.cytadex.ponderer.feedback.WorldFeedback;

import net.minecraft.client.Minecraft;

/** Dispatches Minecraft connection/world boundaries to visual feature lifecycles. */
public final class ClientFeatureLifecycle {
    private static Object connection;
    private static Object world;

    private ClientFeatureLifecycle() {
    }

    /**
     * Both fields start null, so the first tick with no connection and no level resets nothing. A
     * connection change also records the world, because resetConnection already ends in resetWorld
     * and the world reset must not run twice.
     */
    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        Object currentConnection = client.getConnection();
        Object currentWorld = client.level;
        if (connection != currentConnection) {
            connection = currentConnection;
            world = currentWorld;
            ClientCatalogBindings.resetConnection();
        } else if (world != currentWorld) {
            world = currentWorld;
            ClientCatalogBindings.resetWorld();
        }
        // Editor tools tick between beginTick and tick, and only while the editor module is
        // installed; scene triggers tick there always.
        WorldFeedback.beginTick();
        TriggerManager.tick();
        if (EditorModule.isInstalled()) {
            EditorWorldTools.tick();
        }
        WorldFeedback.tick();
    }
}
