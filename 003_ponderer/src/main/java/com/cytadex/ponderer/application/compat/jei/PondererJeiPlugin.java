/*
 * Registers Ponderer's screens with JEI and keeps the JEI runtime reachable through
 * JeiRuntimeAccess between runtime callbacks. Form screens get GUI properties, ghost drops and
 * extra exclusion areas. The projector config screen gets extra areas. PonderUI handlers are
 * registered only if interface features are enabled at registration time. For PonderUI,
 * resolvePonderUiViewport joins the screen rects of the interactive sessions into one rect, which
 * JEI receives as the GUI area. A null rect means no properties are supplied.
 */
package com.cytadex.ponderer.application.compat.jei;

import com.cytadex.ponderer.application.ui.AbstractJeiAwareFormScreen;
import com.cytadex.ponderer.application.ui.JeiAwareScreen;
import com.cytadex.ponderer.application.ui.ProjectorConfigScreen;
import com.cytadex.ponderer.compat.jei.JeiRuntimeAccess;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.runtime.viewer.UiAnchorViewport;

import java.util.List;

import javax.annotation.Nullable;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGlobalGuiHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

/** JEI plugin for Ponderer editor integration. */
@JeiPlugin
public class PondererJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("ponderer", "jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        JeiRuntimeAccess.install(jeiRuntime);
    }

    @Override
    public void onRuntimeUnavailable() {
        // Cleared with null, so later readers such as PonderUiIngredientHandler find no runtime.
        JeiRuntimeAccess.install(null);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Register handler for JEI-aware screens
        registration.addGuiScreenHandler(AbstractJeiAwareFormScreen.class, screen -> {
            // When JEI is hidden for the form, returning null supplies no GUI properties for that
            // screen.
            if (!screen.shouldShowJei()) return null;
            return new JeiAwareGuiProperties(screen);
        });

        // Register ghost ingredient handler for drag-and-drop
        registration.addGhostIngredientHandler(AbstractJeiAwareFormScreen.class, new JeiAwareGhostHandler<>());

        // Register extra GUI areas
        registration.addGlobalGuiHandler(new IGlobalGuiHandler() {
            @Override
            public List<Rect2i> getGuiExtraAreas() {
                // The global handler runs for whatever screen is open and only reports areas for
                // form screens that show JEI.
                Screen screen = Minecraft.getInstance().screen;
                if (screen instanceof AbstractJeiAwareFormScreen form && form.shouldShowJei()) {
                    return form.getJeiExtraAreas();
                }
                return List.of();
            }
        });

        // Register ProjectorConfigScreen extra areas
        registration.addGuiContainerHandler(ProjectorConfigScreen.class, new ProjectorGuiContainerHandler());

        // This check runs once, during registration. If it is false then, the PonderUI handlers
        // are never registered.
        if (!RuntimeFeatures.interfacesEnabled()) {
            return;
        }

        // Register JEI handlers for the PonderUI preview area (R/U lookup + ghost
        // drag-and-drop)
        registration.addGuiScreenHandler(PonderUI.class, screen -> {
            UiAnchorViewport.Rect viewport = resolvePonderUiViewport(screen);
            return viewport == null ? null : new PonderUiGuiProperties(screen, viewport);
        });
        registration.addGhostIngredientHandler(PonderUI.class, new PonderUiGhostHandler());
        registration.addGlobalGuiHandler(new PonderUiIngredientHandler());
    }

    /** Unions the screen rects of every interactive session into one JEI anchor
     *  viewport, or returns null when there is none. */
    @Nullable
    static UiAnchorViewport.Rect resolvePonderUiViewport(Screen screen) {
        // These sentinels make min/max work from the first rect. If left is still MAX_VALUE
        // afterwards, no session qualified.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (SandboxSession session : InterfaceHost.sessionsFor(screen)) {
            // During slot editing, only sessions owned by the edit state count. Otherwise, only
            // sessions taking input count.
            boolean interactive = InterfaceSlotEditState.isActive()
                ? InterfaceSlotEditState.ownsSession(session)
                : InterfaceHost.isTakingInput(session);
            if (!interactive) continue;
            int[] r = InterfaceHost.screenRect(session);
            // Missing rects and rects with width or height of 1 or less are left out of the union.
            if (r == null || r[2] <= 1 || r[3] <= 1) continue;
            left = Math.min(left, r[0]);
            top = Math.min(top, r[1]);
            // The right and bottom edges are exclusive. Example: (10,20,100,50) and (150,10,40,40)
            // give left 10, top 10, right 190, bottom 70, so the result is (10,10,180,60).
            right = Math.max(right, r[0] + r[2]);
            bottom = Math.max(bottom, r[1] + r[3]);
        }
        return left == Integer.MAX_VALUE ? null
            : new UiAnchorViewport.Rect(left, top, right - left, bottom - top);
    }

    /**
     * Passes the screen's own JEI-aware accessors to JEI. The constructor casts to Screen, which
     * holds here because only AbstractJeiAwareFormScreen instances are passed.
     */
    private static class JeiAwareGuiProperties implements IGuiProperties {
        private final Screen screen;
        private final JeiAwareScreen aware;

        JeiAwareGuiProperties(JeiAwareScreen aware) {
            this.screen = (Screen) aware;
            this.aware = aware;
        }

        @Override
        public Class<? extends Screen> screenClass() {
            return screen.getClass();
        }

        @Override
        public int guiLeft() {
            return aware.getGuiLeft();
        }

        @Override
        public int guiTop() {
            return aware.getGuiTop();
        }

        @Override
        public int guiXSize() {
            return aware.getGuiWidth();
        }

        @Override
        public int guiYSize() {
            return aware.getGuiHeight();
        }

        @Override
        public int screenWidth() {
            return screen.width;
        }

        @Override
        public int screenHeight() {
            return screen.height;
        }
    }

    /**
     * Reports a fixed viewport rect as the GUI area, casting each value to int.
     */
    private static class ViewportGuiProperties implements IGuiProperties {
        private final Screen screen;
        private final UiAnchorViewport.Rect viewport;

        private ViewportGuiProperties(Screen screen, UiAnchorViewport.Rect viewport) {
            this.screen = screen;
            this.viewport = viewport;
        }

        @Override
        public Class<? extends Screen> screenClass() {
            return screen.getClass();
        }

        @Override
        public int guiLeft() {
            return (int) viewport.left();
        }

        @Override
        public int guiTop() {
            return (int) viewport.top();
        }

        @Override
        public int guiXSize() {
            return (int) viewport.width();
        }

        @Override
        public int guiYSize() {
            return (int) viewport.height();
        }

        @Override
        public int screenWidth() {
            return screen.width;
        }

        @Override
        public int screenHeight() {
            return screen.height;
        }
    }

    /**
     * Only narrows the constructor to PonderUI screens, with behaviour the same as
     * ViewportGuiProperties.
     */
    private static class PonderUiGuiProperties extends ViewportGuiProperties {
        private PonderUiGuiProperties(PonderUI screen, UiAnchorViewport.Rect viewport) {
            super(screen, viewport);
        }
    }

    /**
     * Returns the projector screen's JEI extra areas so JEI keeps its overlays out of them.
     */
    private static class ProjectorGuiContainerHandler implements IGuiContainerHandler<ProjectorConfigScreen> {
        @Override
        public List<Rect2i> getGuiExtraAreas(ProjectorConfigScreen containerScreen) {
            return containerScreen.getJeiExtraAreas();
        }
    }
}
