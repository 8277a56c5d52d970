/*
 * Connects the client side of the product to the runtime, sync, editor, feedback and interface
 * layers, and later removes those connections. install() fills a set of static handles, and it
 * creates each one only while its field is null, so repeated calls keep the first instance.
 * close() releases the handles and collects failures so that one broken binding does not stop the
 * rest. resetConnection() and resetWorld() clear per-session state and leave the bindings in
 * place. ClientFeatureLifecycle.tick calls the first when the client connection object changes and
 * the second when only the level changes.
 */
package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.application.JavaSceneWorkspace;
import com.cytadex.ponderer.application.SceneRefreshCoordinator;
import com.cytadex.ponderer.application.ai.AiSceneGenerator;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.network.FeedbackResponseDispatch;
import com.cytadex.ponderer.application.ui.AiGenerateScreen;
import com.cytadex.ponderer.application.ui.BlueprintPromptScreen;
import com.cytadex.ponderer.application.ui.PonderScreenNavigation;
import com.cytadex.ponderer.application.ui.RemoteBrowserScreen;
import com.cytadex.ponderer.application.ui.SceneEditorScreen;
import com.cytadex.ponderer.bootstrap.launch.ProductFeature;
import com.cytadex.ponderer.bootstrap.launch.ProductFeatures;
import com.cytadex.ponderer.compat.ae2.RuntimeAe2Menus;
import com.cytadex.ponderer.compat.jei.EditorJeiIngredients;
import com.cytadex.ponderer.compat.jei.RuntimeJeiIngredients;
import com.cytadex.ponderer.editor.api.EditorModule;
import com.cytadex.ponderer.features.blueprint.BlueprintHandler;
import com.cytadex.ponderer.features.projector.client.ProjectorClientCaches;
import com.cytadex.ponderer.features.projector.client.ProjectorClientModule;
import com.cytadex.ponderer.features.trigger.TriggerManager;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.feedback.WorldFeedback;
import com.cytadex.ponderer.runtime.api.PlaybackPreferences;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.InterfaceExtensions;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.support.lifecycle.Cleanup;
import com.cytadex.ponderer.sync.client.AutoRemoteSyncClient;
import com.cytadex.ponderer.sync.client.SyncClientEvents;
import com.cytadex.ponderer.sync.client.SyncClientModule;

import net.minecraft.client.Minecraft;

/**
 * Installs and closes the client-side catalog bindings.
 */
public final class ClientCatalogBindings {
    /**
     * Each field holds a handle returned by an install call below, and null means that binding is
     * not installed. close() and the stop methods set the fields back to null, so a later
     * install() creates them again.
     */
    private static SyncClientModule sync;
    private static AutoCloseable projector;
    private static AutoCloseable input;
    private static AutoCloseable menus;
    private static EditorModule editor;
    private static AutoCloseable player;
    private static AutoCloseable preferences;
    private static AutoCloseable syncUpdates;
    private static AutoCloseable feedback;

    private ClientCatalogBindings() {
    }

    /**
     * A repeat call skips only the null-guarded bindings. RuntimeAccess.install,
     * AiSceneGenerator.startModule and the blueprint prompt run again on every call.
     */
    public static void install() {
        RuntimeAccess.install(ProductRuntime::engine);
        AiSceneGenerator.startModule();
        if (sync == null) {
            sync = new SyncClientModule(SceneRefreshCoordinator::refresh);
        }
        if (player == null) {
            player = RuntimeFeatures.requestPlayerEnhancements("ponderer");
        }
        // Menus, the editor and the projector are created only when their feature is enabled at
        // the moment of this call. Otherwise the field stays null, and the matching teardown step
        // does nothing.
        if (RuntimeFeatures.interfacesEnabled() && menus == null) {
            menus = InterfaceExtensions.installMenus(new RuntimeAe2Menus());
        }
        if (ProductFeatures.enabled(ProductFeature.EDITOR) && editor == null) {
            editor = new EditorModule(new EditorJeiIngredients());
        }
        if (preferences == null) {
            // The setter writes and saves the config in one step, so each change to the default
            // text progress is saved at once.
            preferences = PlaybackPreferences.install(
                    () -> Config.DEFAULT_TEXT_PROGRESS.get(),
                    value -> {
                        Config.DEFAULT_TEXT_PROGRESS.set(value);
                        Config.DEFAULT_TEXT_PROGRESS.save();
                    });
        }
        if (input == null) {
            input = InterfaceExtensions.installIngredients(new RuntimeJeiIngredients());
        }
        if (syncUpdates == null) {
            // Only an open RemoteBrowserScreen reacts to a change in sync updates. With any other
            // screen, or with no screen, the callback does nothing.
            syncUpdates = SyncClientEvents.onUpdatesChanged(() -> {
                var screen = net.minecraft.client.Minecraft.getInstance().screen;
                if (screen instanceof RemoteBrowserScreen browser) {
                    browser.onSyncUpdatesChanged();
                }
            });
        }
        if (feedback == null) {
            feedback = ClientFeedback.installResponseHandler(FeedbackResponseDispatch::handleResponse);
        }
        // The prompt is replaced on every install. close() swaps it for an empty action, so the
        // blueprint handler stops opening the prompt screen.
        BlueprintHandler.installPrompt(() ->
                net.minecraft.client.Minecraft.getInstance().setScreen(new BlueprintPromptScreen()));
        if (RuntimeFeatures.enabled(RuntimeFeature.DETACHED_RENDERING) && projector == null) {
            projector = new ProjectorClientModule(SceneRefreshCoordinator::subscribe);
        }
    }

    public static void stopAi() {
        Cleanup.all(AiSceneGenerator::stopModule, AiGenerateScreen::resetGenerationScope);
    }

    public static void stopSync() {
        if (sync != null) {
            sync.close();
            sync = null;
        }
    }

    /**
     * The field is cleared in finally even when close fails, so a failed projector is not closed
     * twice. A checked exception comes back wrapped in IllegalStateException.
     */
    public static void stopProjector() {
        if (projector != null) {
            try {
                projector.close();
            } catch (Exception error) {
                throw new IllegalStateException(error);
            } finally {
                projector = null;
            }
        }
    }

    public static void stopEditor() {
        if (editor != null) {
            try {
                editor.close();
            } finally {
                editor = null;
            }
        }
    }
    
    /**
     * The first failure becomes the exception that is thrown, and later failures are attached to
     * it as suppressed. If the editor fails, its exception carries the rest. Otherwise the first
     * handle error creates an IllegalStateException, and each handle error is attached to it as
     * suppressed, not as its cause.
     */
    public static void close() {
        JavaSceneWorkspace.close();
        stopAi();
        stopSync();
        RuntimeException failure = null;
        try {
            stopEditor();
        } catch (RuntimeException error) {
            failure = error;
        }
        for (AutoCloseable binding : new AutoCloseable[]{projector, input, player, menus,
                preferences, syncUpdates, feedback}) {
            if (binding != null) {
                try {
                    binding.close();
                } catch (Exception error) {
                    if (failure == null) {
                        failure = new IllegalStateException("Failed to close client binding");
                    }
                    failure.addSuppressed(error);
                }
            }
        }
        // The fields are cleared whether or not their close succeeded, so a failed binding is
        // dropped instead of being retried.
        feedback = null;
        syncUpdates = null;
        preferences = null;
        menus = null;
        player = null;
        input = null;
        projector = null;
        BlueprintHandler.installPrompt(() -> {});
        // resetConnection also runs resetWorld, so session state is cleared after the bindings are
        // gone. Its error joins the collected failure.
        try {
            resetConnection();
        } catch (RuntimeException error) {
            if (failure == null) {
                failure = error;
            } else {
                failure.addSuppressed(error);
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    public static void resetConnection() {
        Cleanup.all(
                () -> AutoRemoteSyncClient.resetConnection(),
                () -> ClientFeedback.resetConnection(),
                ClientCatalogBindings::resetWorld);
    }

    public static void resetWorld() {
        Cleanup.all(
                () -> AiSceneGenerator.cancelAll(),
                () -> AiGenerateScreen.resetGenerationScope(),
                () -> { if (RuntimeFeatures.interfacesEnabled()) {
                    InterfaceHost.closeAll("world changed"); }},
                () -> EditorModule.resetSession(),
                () -> SceneEditorScreen.resetSession(),
                () -> PonderScreenNavigation.resetSession(),
                () -> ProjectorClientCaches.invalidateAll(),
                () -> TriggerManager.resetSession(),
                () -> BlueprintHandler.resetSession(),
                () -> WorldFeedback.reset());
    }
}
