package com.cytadex.ponderer.neoforge;

import com.cytadex.ponderer.application.SceneRefreshCoordinator;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.feedback.PackFeedback;
import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.cytadex.ponderer.bootstrap.ClientSceneLanguage;
import com.cytadex.ponderer.bootstrap.ProductRuntime;
import com.cytadex.ponderer.bootstrap.Workspaces;
import com.cytadex.ponderer.compat.ae2.RuntimeAe2Menus;
import com.cytadex.ponderer.compat.jei.RuntimeJeiIngredients;
import com.cytadex.ponderer.feedback.WorldFeedback;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.InterfaceExtensions;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import net.createmod.ponder.foundation.PonderIndex;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The application's client side: binds its client services when the mod is constructed. */
final class PondererNeoForgeClient {
    private PondererNeoForgeClient() {
    }

    static void install(IEventBus modBus) {
        ClientSceneLanguage.install();
        WorkspaceAccess.install(Workspaces::files);
        RuntimeAccess.install(ProductRuntime::engine);
        PonderIndex.addPlugin(ProductRuntime.engine().plugin());
        // Scene packs are loaded into the workspace before its scenes are read; updates and orphaned
        // packs are told in chat.
        WorkspaceResults.AutoLoadResult packs = WorkspaceAccess.get().packs().autoLoadPonderPacks();
        PackFeedback.show(packs.updates(), packs.orphaned());
        SceneRefreshCoordinator.refresh();
        // The bindings of bootstrap/ClientCatalogBindings.install whose classes are built; that class
        // (and ClientFeatureLifecycle, ticked from ClientTickEvent) is not built yet.
        RuntimeFeatures.requestPlayerEnhancements("ponderer");
        if (RuntimeFeatures.interfacesEnabled()) InterfaceExtensions.installMenus(new RuntimeAe2Menus());
        InterfaceExtensions.installIngredients(new RuntimeJeiIngredients());
        NeoForge.EVENT_BUS.addListener(PondererClientCommands::register);
        // The feedback part of ClientFeatureLifecycle.tick (not built yet): action-bar hints each client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> {
            WorldFeedback.beginTick();
            WorldFeedback.tick();
        });
    }
}
