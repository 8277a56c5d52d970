/*
 * Wires the client runtime into NeoForge. It points localized text at the selected game language
 * and sets up resource scene contents. On the mod bus it registers the attribution model and the
 * reload listeners; on the game bus it registers ticks, tag updates and screen events. Interface
 * sandbox support and the render-cache tick are added only when their runtime features are on, and
 * every screen hook depends on the PLAYER feature. install has to run during mod construction,
 * before the mod-bus events it listens for are fired.
 */
package com.cytadex.ponderer.neoforge.runtime;

import com.cytadex.ponderer.neoforge.interfaces.NeoForgeInterfaceEvents;
import com.cytadex.ponderer.neoforge.interfaces.NeoForgeInterfacePlatform;
import com.cytadex.ponderer.runtime.api.ResourceSceneContents;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.core.ResourceAttribution;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.runtime.interfaces.sandbox.InterfaceExclusions;
import com.cytadex.ponderer.runtime.render.PonderRenderCache;
import com.cytadex.ponderer.runtime.viewer.PonderPreviewTooltip;
import com.cytadex.ponderer.runtime.viewer.PonderSceneTextLayer;
import com.cytadex.ponderer.scene.LocalizedText;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

final class PondererLibNeoForgeClient {
    static void install(IEventBus modBus) {
        // The supplier reads the selected language each time it is called, so a later language
        // switch is picked up.
        LocalizedText.useLanguage(() -> Minecraft.getInstance().getLanguageManager().getSelected());
        ResourceSceneContents.install();
        // The attribution model is registered as a standalone model, so it gets baked even though
        // no block or item refers to it.
        modBus.addListener(
                (ModelEvent.RegisterAdditional event) ->
                        event.register(ModelResourceLocation.standalone(ResourceAttribution.modelLocation())));
        modBus.addListener(
                (RegisterClientReloadListenersEvent event) -> {
                    // Each cast turns a method reference into a ResourceManagerReloadListener, so
                    // it runs on every client resource reload; scene contents are registered
                    // before exclusions.
                    event.registerReloadListener((ResourceManagerReloadListener) ResourceSceneContents::reload);
                    event.registerReloadListener((ResourceManagerReloadListener) InterfaceExclusions::reload);
                });
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> ResourceSceneContents.tick());
        // Rescan item tags once the client receives them from the server.
        NeoForge.EVENT_BUS.addListener(
                (TagsUpdatedEvent event) -> {
                    // Only tags sent by the server are handled; tag loads from server-side data
                    // are ignored.
                    if (event.getUpdateCause() == TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED) {
                        // execute queues the rescan on the client thread instead of running it
                        // inside the event.
                        Minecraft.getInstance().execute(ResourceSceneContents::onItemTagsUpdated);
                    }
                });
        // The platform is installed before the interface event handlers are registered, so those
        // handlers always find it in place.
        if (RuntimeFeatures.interfacesEnabled()) {
            InterfacePlatform.install(new NeoForgeInterfacePlatform());
            NeoForgeInterfaceEvents.register();
        }
        if (RuntimeFeatures.enabled(RuntimeFeature.RENDER_CACHE)) {
            // This is a second, separate tick listener, so the render cache ticks after the scene
            // contents tick.
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> PonderRenderCache.tick());
        }
        // Returning early skips every screen listener below when the PLAYER feature is off.
        if (!RuntimeFeatures.enabled(RuntimeFeature.PLAYER)) return;
        NeoForge.EVENT_BUS.addListener(
                (ScreenEvent.Init.Post event) -> {
                    var tooltip = PonderPreviewTooltip.create(event.getScreen());
                    // Screens without a preview give null, and nothing is added to them.
                    if (tooltip != null) event.addListener(tooltip);
                });
        NeoForge.EVENT_BUS.addListener(
                (ScreenEvent.Render.Pre event) -> PonderSceneTextLayer.beforeRender(event.getScreen()));
        // Render.Pre and Render.Post bracket the screen's own drawing. The tooltip is drawn after
        // the text layer, so it appears on top.
        NeoForge.EVENT_BUS.addListener(
                (ScreenEvent.Render.Post event) -> {
                    PonderSceneTextLayer.afterRender(event.getScreen(), event.getGuiGraphics());
                    PonderPreviewTooltip.render(
                            event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY());
                });
        // Closing a screen cancels any pending text-layer work, so it does not carry over to the
        // next screen.
        NeoForge.EVENT_BUS.addListener(
                (ScreenEvent.Closing event) -> PonderSceneTextLayer.cancelPending());
    }
}
