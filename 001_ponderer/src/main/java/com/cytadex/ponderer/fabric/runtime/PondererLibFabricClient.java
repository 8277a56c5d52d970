/*
 * Client entry point. It first enforces the declared flywheel dependency, then wires scene content
 * loading, then installs optional runtime features. Scene contents reload with client resources,
 * tick at the end of every client tick, and refresh on the client executor after client-side tags
 * load. Interface support, render-cache ticking and the screen preview tooltip are each registered
 * only when RuntimeFeatures reports the matching feature enabled.
 */
package com.cytadex.ponderer.fabric.runtime;

import com.cytadex.ponderer.fabric.interfaces.FabricInterfaceEvents;
import com.cytadex.ponderer.fabric.interfaces.FabricInterfacePlatform;
import com.cytadex.ponderer.runtime.api.ResourceSceneContents;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.runtime.interfaces.sandbox.InterfaceExclusions;
import com.cytadex.ponderer.runtime.render.PonderRenderCache;
import com.cytadex.ponderer.runtime.viewer.PonderPreviewTooltip;
import com.cytadex.ponderer.runtime.viewer.PonderSceneTextLayer;
import com.cytadex.ponderer.scene.LocalizedText;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class PondererLibFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        var loader = FabricLoader.getInstance();
        // orElseThrow stops client startup if the pondererlib container cannot be found.
        var library = loader.getModContainer("pondererlib").orElseThrow().getMetadata();
        // Only dependencies with id flywheel are checked. Startup throws when flywheel is absent
        // or its installed version does not match the declared dependency. If no flywheel
        // dependency is declared, nothing is checked.
        for (var dependency : library.getDependencies()) {
            if (!dependency.getModId().equals("flywheel")) continue;
            var flywheel = loader.getModContainer("flywheel");
            if (flywheel.isEmpty()
                    || !dependency.matches(flywheel.get().getMetadata().getVersion())) {
                throw new IllegalStateException("Ponderer Lib client requires " + dependency);
            }
        }

        // LocalizedText receives a supplier, so the value is read each time it is asked for rather
        // than once at startup.
        LocalizedText.useLanguage(() -> class_310.method_1551().method_1526().method_4669());
        ResourceSceneContents.install();
        // On each reload of this resource type, the resource manager is handed to
        // ResourceSceneContents.reload under the id pondererlib:content.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return class_2960.method_60654("pondererlib:content");
                    }

                    @Override
                    public void method_14491(class_3300 resources) {
                        ResourceSceneContents.reload(resources);
                    }
                });
        ClientTickEvents.END_CLIENT_TICK.register(client -> ResourceSceneContents.tick());
        CommonLifecycleEvents.TAGS_LOADED.register((registries, client) -> {
            // Only the client-side tags event triggers a refresh. The refresh is queued onto the
            // client through execute rather than run inside the event callback.
            if (client) class_310.method_1551().execute(ResourceSceneContents::onItemTagsUpdated);
        });

        if (RuntimeFeatures.interfacesEnabled()) {
            // The platform is installed before the event listeners are registered. The exclusion
            // list reloads with the same resource type as the scene contents.
            InterfacePlatform.install(new FabricInterfacePlatform());
            FabricInterfaceEvents.register();
            ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(
                    new SimpleSynchronousResourceReloadListener() {
                        @Override
                        public class_2960 getFabricId() {
                            return class_2960.method_60654("pondererlib:interface_exclusions");
                        }

                        @Override
                        public void method_14491(class_3300 resources) {
                            InterfaceExclusions.reload(resources);
                        }
                    });
        }

        if (RuntimeFeatures.enabled(RuntimeFeature.RENDER_CACHE)) {
            ClientTickEvents.END_CLIENT_TICK.register(client -> PonderRenderCache.tick());
        }

        // Everything below needs the PLAYER feature. Returning here skips both the preview tooltip
        // wiring and the start-of-tick cancel.
        if (!RuntimeFeatures.enabled(RuntimeFeature.PLAYER)) return;
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            var preview = PonderPreviewTooltip.create(screen);
            // Screens for which create returns null get no preview and none of the render or
            // remove listeners below.
            if (preview == null) return;
            // The preview is added to the screen's button list, so the screen treats it like its
            // other widgets.
            Screens.getButtons(screen).add(preview);
            // The text layer is prepared before the screen draws and finished after it. The
            // tooltip is drawn last, so it lands on top.
            ScreenEvents.beforeRender(screen).register((current, graphics, mouseX, mouseY, partialTicks) ->
                    PonderSceneTextLayer.beforeRender(current));
            ScreenEvents.afterRender(screen).register((current, graphics, mouseX, mouseY, partialTicks) -> {
                PonderSceneTextLayer.afterRender(current, graphics);
                preview.renderTooltip(graphics, mouseX, mouseY);
            });
            // Pending text-layer work is cancelled when a previewed screen is removed, and also at
            // the start of each client tick.
            ScreenEvents.remove(screen).register(current -> PonderSceneTextLayer.cancelPending());
        });
        ClientTickEvents.START_CLIENT_TICK.register(client -> PonderSceneTextLayer.cancelPending());
    }
}
