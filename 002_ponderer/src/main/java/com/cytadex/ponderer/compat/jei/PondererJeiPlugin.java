/*
 * Registers this mod's JEI handlers and keeps the JEI runtime in a static field for the other
 * handlers in this package. Form screens get gui properties, ghost targets and extra areas only
 * while shouldShowJei is true. The Projector config screen reports its own extra areas. The
 * PonderUI is handled only while slot editing is active or its sandbox session takes input:
 * resolvePonderUiViewport turns the session's guiRect into the area JEI treats as the gui. That
 * area is paired with PonderUiGhostHandler for drops and PonderUiIngredientHandler for
 * hovered-slot lookups.
 */
package com.cytadex.ponderer.compat.jei;

import com.cytadex.ponderer.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.ui.AbstractJeiAwareFormScreen;
import com.cytadex.ponderer.ui.InterfaceSlotEditState;
import com.cytadex.ponderer.ui.JeiAwareScreen;
import com.cytadex.ponderer.ui.ProjectorConfigScreen;
import com.cytadex.ponderer.ui.UiAnchorViewport;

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
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_768;

/**
 * JEI integration: lets JEI overlay {@link AbstractJeiAwareFormScreen}s,
 * the Projector config screen, and the PonderUI while its sandbox GUI is in use.
 */
@JeiPlugin
public class PondererJeiPlugin implements IModPlugin {

    /**
     * Set by onRuntimeAvailable and cleared by onRuntimeUnavailable; it is null before the first
     * call and after JEI shuts down, and readers must handle that.
     */
    @Nullable
    private static IJeiRuntime runtime = null;

    @Override
    public class_2960 getPluginUid() {
        return new class_2960("ponderer", "jei_plugin");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiScreenHandler(
                AbstractJeiAwareFormScreen.class,
                (screen) -> {
                    AbstractJeiAwareFormScreen formScreen = (AbstractJeiAwareFormScreen) screen;
                    // When the form screen opts out, the handler returns null, so JEI gets no gui
                    // properties for it.
                    if (!formScreen.shouldShowJei()) {
                        return null;
                    }
                    return new JeiAwareGuiProperties(formScreen);
                }
        );

        // Make the JEI-aware shells drag-and-drop targets for ingredients
        registration.addGhostIngredientHandler(
                AbstractJeiAwareFormScreen.class,
                new JeiAwareGhostHandler<>()
        );

        // Global extra areas of the current JEI-aware form screen
        registration.addGlobalGuiHandler(new IGlobalGuiHandler() {
            @Override
            public List<class_768> getGuiExtraAreas() {
                // Read on every call, so the extra areas always follow the screen that is open
                // right now; any other screen type gets an empty list.
                var currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof AbstractJeiAwareFormScreen jeiScreen) {
                    if (jeiScreen.shouldShowJei()) {
                        return jeiScreen.getJeiExtraAreas();
                    }
                }
                return List.of();
            }
        });

        registration.addGuiContainerHandler(
                ProjectorConfigScreen.class,
                new ProjectorGuiContainerHandler()
        );

        // While slots are edited or the sandbox takes input, JEI treats the
        // sandbox GUI rect as the gui area, accepts ghost ingredients there and
        // resolves the item in the hovered sandbox slot.
        registration.addGuiScreenHandler(
                PonderUI.class,
                screen -> {
                    // A null viewport gives the PonderUI no gui properties, so JEI places no
                    // overlay area over the sandbox while it is idle.
                    UiAnchorViewport.Rect viewport = resolvePonderUiViewport(screen);
                    if (viewport == null) {
                        return null;
                    }
                    return new PonderUiGuiProperties(screen, viewport);
                }
        );
        registration.addGhostIngredientHandler(PonderUI.class, new PonderUiGhostHandler());
        registration.addGlobalGuiHandler(new PonderUiIngredientHandler());
    }

    @Nullable
    static IJeiRuntime getRuntime() {
        return runtime;
    }

    /**
     * True only when a runtime exists and its ingredient list overlay reports that it is hidden;
     * false while there is no runtime.
     */
    static boolean isIngredientListNotDisplayed() {
        return runtime != null && !runtime.getIngredientListOverlay().isListDisplayed();
    }

    @Nullable
    static UiAnchorViewport.Rect resolvePonderUiViewport(class_437 screen) {
        SandboxSession session = InterfaceHost.sessionFor(screen);
        // A session is required, and so is either active slot editing or a session that is taking
        // input.
        if (session == null || (!InterfaceSlotEditState.isActive() && !InterfaceHost.isTakingInput(session))) {
            return null;
        }
        int[] rect = session.guiRect();
        // The rect is read as left, top, width, height. A width or height of 1 or less is
        // rejected; for example, {10, 20, 1, 50} returns null.
        if (rect == null || rect[2] <= 1 || rect[3] <= 1) {
            return null;
        }
        return new UiAnchorViewport.Rect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Reads the bounds from the screen on every call, so JEI sees the current layout if the form
     * moves or resizes.
     */
    private static class JeiAwareGuiProperties implements IGuiProperties {
        private final class_437 screen;
        private final JeiAwareScreen aware;

        JeiAwareGuiProperties(JeiAwareScreen aware) {
            // The constructor requires the JeiAwareScreen to also be a class_437; the only caller
            // passes an AbstractJeiAwareFormScreen.
            this.screen = (class_437) aware;
            this.aware = aware;
        }

        @Override
        public Class<? extends class_437> getScreenClass() {
            return screen.getClass();
        }

        @Override
        public int getGuiLeft() {
            return aware.getGuiLeft();
        }

        @Override
        public int getGuiTop() {
            return aware.getGuiTop();
        }

        @Override
        public int getGuiXSize() {
            return aware.getGuiWidth();
        }

        @Override
        public int getGuiYSize() {
            return aware.getGuiHeight();
        }

        @Override
        public int getScreenWidth() {
            return screen.field_22789;
        }

        @Override
        public int getScreenHeight() {
            return screen.field_22790;
        }
    }

    /**
     * Reports a viewport fixed when the properties are created, so a new instance is needed
     * whenever the sandbox rect changes.
     */
    private static class ViewportGuiProperties implements IGuiProperties {
        private final class_437 screen;
        private final UiAnchorViewport.Rect viewport;

        private ViewportGuiProperties(class_437 screen, UiAnchorViewport.Rect viewport) {
            this.screen = screen;
            this.viewport = viewport;
        }

        @Override
        public Class<? extends class_437> getScreenClass() {
            return screen.getClass();
        }

        @Override
        public int getGuiLeft() {
            // The int cast truncates any fractional part, so a left of 12.7 would report 12.
            return (int) viewport.left();
        }

        @Override
        public int getGuiTop() {
            return (int) viewport.top();
        }

        @Override
        public int getGuiXSize() {
            return (int) viewport.width();
        }

        @Override
        public int getGuiYSize() {
            return (int) viewport.height();
        }

        @Override
        public int getScreenWidth() {
            return screen.field_22789;
        }

        @Override
        public int getScreenHeight() {
            return screen.field_22790;
        }
    }

    /**
     * Adds no behaviour; it only limits the constructor to a PonderUI screen.
     */
    private static class PonderUiGuiProperties extends ViewportGuiProperties {
        private PonderUiGuiProperties(PonderUI screen, UiAnchorViewport.Rect viewport) {
            super(screen, viewport);
        }
    }

    private static class ProjectorGuiContainerHandler implements IGuiContainerHandler<ProjectorConfigScreen> {
        @Override
        public List<class_768> getGuiExtraAreas(ProjectorConfigScreen containerScreen) {
            // Gives JEI the screen's own list of extra areas for each query.
            return containerScreen.getJeiExtraAreas();
        }
    }
}
