package com.cytadex.ponderer.neoforge;

import com.cytadex.ponderer.application.SceneRefreshCoordinator;
import com.cytadex.ponderer.application.feedback.PackFeedback;
import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.cytadex.ponderer.application.ui.PondererConfigScreen;
import com.cytadex.ponderer.application.ui.ProjectorConfigScreen;
import com.cytadex.ponderer.bootstrap.ClientCatalogBindings;
import com.cytadex.ponderer.bootstrap.ClientFeatureLifecycle;
import com.cytadex.ponderer.bootstrap.ClientSceneLanguage;
import com.cytadex.ponderer.bootstrap.ProductRuntime;
import com.cytadex.ponderer.bootstrap.Workspaces;
import com.cytadex.ponderer.editor.capture.InterfaceCapture;
import com.cytadex.ponderer.features.projector.registry.ModMenuTypes;
import com.cytadex.ponderer.sync.client.AutoRemoteSyncClient;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import net.createmod.ponder.foundation.PonderIndex;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The application's client side: binds its client services when the mod is constructed. */
final class PondererNeoForgeClient {
    private PondererNeoForgeClient() {
    }

    static void install(IEventBus modBus, ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new PondererConfigScreen(parent));
        ClientSceneLanguage.install();
        WorkspaceAccess.install(Workspaces::files);
        ClientCatalogBindings.install();
        PonderIndex.addPlugin(ProductRuntime.engine().plugin());
        // Scene packs are loaded into the workspace before its scenes are read; updates and orphaned
        // packs are told in chat.
        WorkspaceResults.AutoLoadResult packs = WorkspaceAccess.get().packs().autoLoadPonderPacks();
        PackFeedback.show(packs.updates(), packs.orphaned());
        SceneRefreshCoordinator.refresh();
        NeoForge.EVENT_BUS.addListener(PondererClientCommands::register);
        modBus.addListener(RegisterMenuScreensEvent.class,
                event -> event.register(ModMenuTypes.PROJECTOR.get(), ProjectorConfigScreen::new));
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> ClientFeatureLifecycle.tick());
        // The capture key (and Esc) on the container screen of a running interface capture.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.KeyPressed.Pre event) -> {
            if (InterfaceCapture.keyPressed(event.getScreen(), event.getKeyCode(), event.getModifiers()))
                event.setCanceled(true);
        });
        // The auto-sync preference goes to each server the client joins, and again when it changes.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> AutoRemoteSyncClient.tick());
    }
}
