/*
 * Lets the author drag interface slot bindings between the slots of a sandboxed container screen
 * while slot editing is active. Binding state lives in InterfaceSlotEditState; this controller
 * holds only the binding being dragged, its original slot index and an item copy used to draw it.
 * A left press lifts a binding off its slot, and a left release drops it on the slot under the
 * cursor or back at its origin. cancelDrag restores the binding to its origin.
 */
package com.cytadex.ponderer.editor.capture;

import com.cytadex.ponderer.editor.api.IngredientPresentation;
import com.cytadex.ponderer.runtime.interfaces.InterfaceSlotOverlayRenderer;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.runtime.spi.InterfaceEditingExtension;
import com.cytadex.ponderer.scene.DslScene;

import java.util.Map;
import java.util.Objects;

import net.minecraft.world.item.ItemStack;

/** Drag and edit handling for interface slot bindings. */
public final class SlotDragController implements InterfaceEditingExtension {
    private final IngredientPresentation ingredients;
    private DslScene.InterfaceSlotBinding draggedBinding;
    private Integer draggedBindingOrigin;
    private ItemStack draggedItemStack = ItemStack.EMPTY;

    public SlotDragController(IngredientPresentation ingredients) {
        this.ingredients = Objects.requireNonNull(ingredients);
    }

    @Override
    public boolean isActive() {
        return InterfaceSlotEditState.isActive();
    }

    @Override
    public boolean ownsSession(SandboxSession session) {
        return InterfaceSlotEditState.ownsSession(session);
    }

    @Override
    public void applyPreview(SandboxSession session) {
        InterfaceSlotEditState.applyPreview(session);
    }

    @Override
    public Map<Integer, DslScene.InterfaceSlotBinding> ghostBindings() {
        return InterfaceSlotEditState.getGhostBindingsForRender();
    }

    @Override
    public void resetInput() {
        cancelDrag();
    }

    @Override
    public boolean pressed(SandboxSession session, double mouseX, double mouseY, int button) {
        InterfaceSlotEditState.applyPreview(session);
        var screen = session.currentScreen();
        var slot = screen == null ? null : InterfaceSlotOverlayRenderer.findSlotAt(screen, mouseX, mouseY);
        // Off any slot, the press is consumed only inside the sandbox GUI rectangle, so clicks
        // outside it reach other handlers.
        if (slot == null)
            return isInside(session, mouseX, mouseY);
        // A right click returns any drag in progress to its origin, then removes the binding on
        // the clicked slot.
        if (button == 1) {
            cancelDrag();
            if (InterfaceSlotEditState.getBindingForSlot(slot) != null)
                InterfaceSlotEditState.clearBinding(slot);
            return true;
        }
        // Other buttons on a slot are consumed without any effect.
        if (button != 0)
            return true;
        // Any earlier drag is restored before a new one starts, so at most one binding is off its
        // slot at a time.
        cancelDrag();
        var binding = InterfaceSlotEditState.getBindingForSlot(slot);
        if (binding != null) {
            // The binding's position is refreshed from the slot actually clicked, so a drop that
            // misses every slot returns it to where it was lifted.
            binding.slotIndex = slot.index;
            binding.slotX = slot.x;
            binding.slotY = slot.y;
            draggedBinding = binding;
            draggedBindingOrigin = binding.slotIndex;
            // For item bindings the slot's current stack is copied to draw the drag; other kinds
            // are drawn from their ingredient icon.
            draggedItemStack = "item".equalsIgnoreCase(binding.ingredientKind)
                ? slot.getItem().copy() : ItemStack.EMPTY;
            // While the binding is dragged, it is removed from its origin slot until release or
            // cancel.
            InterfaceSlotEditState.clearBinding(slot);
        }
        return true;
    }

    @Override
    public boolean released(SandboxSession session, double mouseX, double mouseY, int button) {
        var screen = session.currentScreen();
        var slot = screen == null ? null : InterfaceSlotOverlayRenderer.findSlotAt(screen, mouseX, mouseY);
        if (draggedBinding != null && button == 0) {
            // Dropped on a slot, the binding takes that slot. Dropped anywhere else, it returns to
            // its origin, using the slotX and slotY saved on press.
            if (slot != null)
                InterfaceSlotEditState.putBinding(slot.index, slot.x, slot.y, draggedBinding);
            else if (draggedBindingOrigin != null)
                InterfaceSlotEditState.putBinding(draggedBindingOrigin, draggedBinding.slotX, draggedBinding.slotY, draggedBinding);
            draggedBinding = null;
            draggedBindingOrigin = null;
            draggedItemStack = ItemStack.EMPTY;
            return true;
        }
        return false;
    }

    @Override
    public void cancelDrag() {
        var binding = draggedBinding;
        var origin = draggedBindingOrigin;
        draggedBinding = null;
        draggedBindingOrigin = null;
        draggedItemStack = ItemStack.EMPTY;
        // The binding goes back to its origin only while slot editing is still active; otherwise
        // it is simply let go.
        if (binding != null && origin != null && InterfaceSlotEditState.isActive()) {
            InterfaceSlotEditState.putBinding(origin, binding.slotX, binding.slotY, binding);
        }
    }

    @Override
    public void renderDragged(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY) {
        var binding = draggedBinding;
        if (!InterfaceSlotEditState.isActive() || binding == null) return;
        // A live item copy is preferred. Without one, the ingredient icon is resolved, and if that
        // returns null nothing is drawn.
        var icon = draggedItemStack.isEmpty() ? ingredients.resolve(binding.ingredientId, binding.ingredientKind) : null;
        if (icon == null && draggedItemStack.isEmpty()) return;
        graphics.flush();
        graphics.pose().pushPose();
        // A z of 400 with the depth test off draws the 16-pixel icon above the screen's slots, and
        // the -8 offsets centre it on the cursor.
        graphics.pose().translate(0, 0, 400);
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        if (!draggedItemStack.isEmpty()) {
            graphics.renderItem(draggedItemStack, mouseX - 8, mouseY - 8);
            graphics.renderItemDecorations(net.minecraft.client.Minecraft.getInstance().font, draggedItemStack, mouseX - 8, mouseY - 8);
        } else {
            icon.render(graphics, mouseX - 8, mouseY - 8);
        }
        graphics.pose().popPose();
        graphics.flush();
    }

    @Override
    public void renderHint(net.minecraft.client.gui.GuiGraphics graphics, net.minecraft.client.gui.screens.Screen screen,
        int mouseX, int mouseY) {
        if (!InterfaceSlotEditState.isActive()
            || InterfaceSlotOverlayRenderer.findSlotAt(screen, mouseX, mouseY) == null) return;
        var hint = ingredients.visibilityHint();
        if (hint == null) return;
        var minecraft = net.minecraft.client.Minecraft.getInstance();
        graphics.flush();
        graphics.pose().pushPose();
        // The finally block keeps the pose stack balanced even if tooltip rendering throws.
        try {
            graphics.pose().translate(0, 0, 7000);
            com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
            graphics.renderTooltip(minecraft.font, minecraft.font.split(net.minecraft.network.chat.Component.literal(hint), 240), mouseX, mouseY);
        } finally {
            graphics.pose().popPose();
            graphics.flush();
        }
    }

    private static boolean isInside(SandboxSession session, double mouseX, double mouseY) {
        int[] rect = session.guiRect();
        // rect holds x, y, width and height, and the right and bottom edges are exclusive. For
        // {10, 20, 100, 50}, x 109.9 is inside and x 110 is not.
        return rect != null
            && mouseX >= rect[0] && mouseY >= rect[1]
            && mouseX < rect[0] + rect[2] && mouseY < rect[1] + rect[3];
    }
}
