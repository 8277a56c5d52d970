package com.cytadex.ponderer.runtime.interfaces;

import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.DslScene;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Draws ghost ingredients over the slots of a sandboxed container screen: the ghosts a scene
 * placed at runtime and, while slot editing owns the session, the editor's ghost bindings. Slots
 * are addressed by their index in the menu.
 */
public final class InterfaceSlotOverlayRenderer {
    /** Origin of a container's background, in the screen's own pixels. */
    public record ContainerBounds(int left, int top) {}

    private record Ghost(String id, String kind) {}

    private static final int SLOT_SIZE = 16;
    /** Grey wash drawn over a ghost so it reads as not really in the slot. */
    private static final int GHOST_WASH = 0x808B8B8B;

    /**
     * Ghosts placed by the playing scene, keyed by menu slot index. They belong to the session
     * that first draws them after they were placed; until then owner is null.
     */
    private static final Map<Integer, Ghost> runtimeGhosts = new LinkedHashMap<>();
    private static @Nullable SandboxSession owner;

    private InterfaceSlotOverlayRenderer() {}

    public static void putGhost(int slotIndex, String id, String kind) {
        runtimeGhosts.put(slotIndex, new Ghost(id, kind));
    }

    public static void clearRuntimeBindings() {
        runtimeGhosts.clear();
        owner = null;
    }

    /** Drops the runtime ghosts when they belong to the given session or to none yet. */
    public static void clearRuntimeBindings(SandboxSession session) {
        if (owner == null || owner == session) clearRuntimeBindings();
    }

    /** Moves the runtime ghosts of a session that was rebuilt on to its replacement. */
    public static void replaceSession(SandboxSession previous, SandboxSession replacement) {
        if (owner == previous) owner = replacement;
    }

    public static ContainerBounds readContainerBounds(AbstractContainerScreen<?> screen) {
        int[] rect = InterfacePlatform.get().containerRect(screen);
        return rect == null ? new ContainerBounds(0, 0) : new ContainerBounds(rect[0], rect[1]);
    }

    /** The active slot under the point, in the screen's own pixels, or null. */
    @Nullable
    public static Slot findSlotAt(Screen screen, double mouseX, double mouseY) {
        if (!(screen instanceof AbstractContainerScreen<?> container)) return null;
        ContainerBounds bounds = readContainerBounds(container);
        for (Slot slot : container.getMenu().slots) {
            int x = bounds.left() + slot.x, y = bounds.top() + slot.y;
            // Right and bottom edges are exclusive, so neighbouring slots never both match.
            if (slot.isActive() && mouseX >= x && mouseY >= y && mouseX < x + SLOT_SIZE && mouseY < y + SLOT_SIZE)
                return slot;
        }
        return null;
    }

    public static void render(GuiGraphics graphics, Screen screen) {
        if (!(screen instanceof AbstractContainerScreen<?> container)) return;
        Map<Integer, Ghost> ghosts = ghostsFor(screen);
        if (ghosts.isEmpty()) return;
        ContainerBounds bounds = readContainerBounds(container);
        var slots = container.getMenu().slots;
        ghosts.forEach((index, ghost) -> {
            if (index < 0 || index >= slots.size() || !slots.get(index).isActive()) return;
            Slot slot = slots.get(index);
            int x = bounds.left() + slot.x, y = bounds.top() + slot.y;
            ItemStack stack = stack(ghost);
            if (!stack.isEmpty()) {
                graphics.renderFakeItem(stack, x, y);
            } else {
                ScreenElement element = InterfaceExtensions.ingredients().resolve(ghost.id(), ghost.kind());
                if (element == null) return;
                element.render(graphics, x, y);
            }
            graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GHOST_WASH);
        });
    }

    /**
     * Names the ghost under the pointer, since a ghost is drawn but is not an item in the sandbox
     * that recipe viewers or the item tooltip could see.
     */
    public static void renderJeiVisibilityTooltip(GuiGraphics graphics, Screen screen, int mouseX, int mouseY) {
        Slot slot = findSlotAt(screen, mouseX, mouseY);
        if (slot == null) return;
        Ghost ghost = ghostsFor(screen).get(slot.index);
        if (ghost == null) return;
        var font = Minecraft.getInstance().font;
        ItemStack stack = stack(ghost);
        if (!stack.isEmpty()) graphics.renderTooltip(font, stack, mouseX, mouseY);
        else graphics.renderTooltip(font, Component.literal(ghost.id()), mouseX, mouseY);
    }

    /**
     * Runtime ghosts first; while slot editing owns the screen's session, its bindings are drawn
     * as ghosts too and win on the same slot.
     */
    private static Map<Integer, Ghost> ghostsFor(Screen screen) {
        SandboxSession session = InterfaceHost.sessionForNative(screen);
        Map<Integer, Ghost> ghosts = new LinkedHashMap<>();
        if (!runtimeGhosts.isEmpty() && session != null) {
            if (owner == null) owner = session;
            if (owner == session) ghosts.putAll(runtimeGhosts);
        }
        var editing = InterfaceExtensions.editing();
        if (session != null && editing.isActive() && editing.ownsSession(session)) {
            for (Map.Entry<Integer, DslScene.InterfaceSlotBinding> binding : editing.ghostBindings().entrySet()) {
                DslScene.InterfaceSlotBinding value = binding.getValue();
                if (value != null && value.ingredientId != null)
                    ghosts.put(binding.getKey(), new Ghost(value.ingredientId, value.ingredientKind));
            }
        }
        return ghosts;
    }

    /** The item a ghost shows, or empty for other kinds and unknown ids. */
    private static ItemStack stack(Ghost ghost) {
        if (ghost.kind() != null && !"item".equalsIgnoreCase(ghost.kind())) return ItemStack.EMPTY;
        ResourceLocation id = ghost.id() == null ? null : ResourceLocation.tryParse(ghost.id());
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }
}
