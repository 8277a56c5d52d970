// Stand-in for JEI's own screen handling (JEI is not served): the handlers plugins register, looked up for the open
// screen by its class, as JEI does for its list, its lookups and its ghost drags.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGlobalGuiHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.Slot;

final class GuiHandlers implements IGuiHandlerRegistration {
    private final Map<Class<?>, IScreenHandler<?>> screenHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> containerHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();
    private final List<IGlobalGuiHandler> globalHandlers = new ArrayList<>();

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler) {
        containerHandlers.put(guiClass, handler);
    }

    @Override
    public <T extends Screen> void addGuiScreenHandler(Class<T> guiClass, IScreenHandler<T> handler) {
        screenHandlers.put(guiClass, handler);
    }

    @Override
    public void addGlobalGuiHandler(IGlobalGuiHandler globalGuiHandler) {
        globalHandlers.add(globalGuiHandler);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(guiClass, handler);
    }

    /** The first handler registered for the screen's class or one of its superclasses. */
    @Nullable
    private static <H> H forScreen(Map<Class<?>, H> handlers, Screen screen) {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            if (handlers.containsKey(type)) return handlers.get(type);
        }
        return null;
    }

    /** The screen's panel from its handler; a container screen without one has its own panel; null keeps JEI off. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    IGuiProperties properties(Screen screen) {
        IScreenHandler handler = forScreen(screenHandlers, screen);
        if (handler != null) return handler.apply(screen);
        if (!(screen instanceof AbstractContainerScreen<?> container)) return null;
        return new IGuiProperties() {
            public Class<? extends Screen> screenClass() { return screen.getClass(); }
            public int guiLeft() { return container.getGuiLeft(); }
            public int guiTop() { return container.getGuiTop(); }
            public int guiXSize() { return container.getXSize(); }
            public int guiYSize() { return container.getYSize(); }
            public int screenWidth() { return screen.width; }
            public int screenHeight() { return screen.height; }
        };
    }

    /** The areas JEI's list keeps clear of: every global handler's and the container handler's of the screen. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<Rect2i> extraAreas(Screen screen) {
        List<Rect2i> areas = new ArrayList<>();
        globalHandlers.forEach(handler -> areas.addAll(handler.getGuiExtraAreas()));
        IGuiContainerHandler handler = forScreen(containerHandlers, screen);
        if (handler != null) areas.addAll(handler.getGuiExtraAreas((AbstractContainerScreen<?>) screen));
        return areas;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    <T extends Screen> IGhostIngredientHandler<T> ghostHandler(T screen) {
        return (IGhostIngredientHandler<T>) forScreen(ghostHandlers, screen);
    }

    /** The ingredient under the mouse from the global handlers, then the container screen's slot there. */
    Optional<IClickableIngredient<?>> clickableUnderMouse(StandInRuntime runtime, Screen screen, double mouseX, double mouseY) {
        for (IGlobalGuiHandler handler : globalHandlers) {
            Optional<IClickableIngredient<?>> found = handler.getClickableIngredientUnderMouse(mouseX, mouseY);
            if (found.isPresent()) return found;
        }
        if (screen instanceof AbstractContainerScreen<?> container) {
            for (Slot slot : container.getMenu().slots) {
                Rect2i area = new Rect2i(container.getGuiLeft() + slot.x, container.getGuiTop() + slot.y, 16, 16);
                if (slot.isActive() && slot.hasItem() && area.contains((int) mouseX, (int) mouseY)) {
                    return runtime.createClickableIngredient(VanillaTypes.ITEM_STACK, slot.getItem().copy(), area, false).map(x -> x);
                }
            }
        }
        return Optional.empty();
    }
}
