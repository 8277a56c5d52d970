/*
 * Adds a modal inventory picker on top of a form. While the picker is open, the form sees no mouse
 * position, a click outside closes the picker, a left click inside picks, and Escape or onClose
 * close it. Opening the picker from a field's button may first shrink and scroll the list so the
 * field stays above the picker. The old viewport is saved so that closing can put it back. Picking
 * an item closes the picker before handing on the stack and showing an info message, and JEI gets
 * the picker's area and no ingredient targets while it is open.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.PlainTextListEntry;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/** Form base that lets text item fields open the shared inventory picker from their buttons. */
public abstract class AbstractInventoryPickerFormScreen extends AbstractJeiAwareFormScreen implements HeldItemButtonHost {

    /**
     * Non-null while the picker is open; each override here checks it to decide whether input
     * reaches the form.
     */
    @Nullable
    private PlayerInventoryPicker inventoryPicker;
    /**
     * Saved list geometry, set only when makeRoomForInventoryPicker had to move the list; null
     * means there is nothing to restore.
     */
    @Nullable
    private InventoryPickerViewport inventoryPickerViewport;

    /**
     * Snapshot of the list's x, y, height and scroll, taken before the list is moved for the
     * picker.
     */
    private record InventoryPickerViewport(ConfigScreenList list, int x, int y, int height, double scroll) {
        void restore() {
            list.updateSizeAndPosition(list.getWidth(), height, y);
            list.setX(x);
            list.setScrollAmount(scroll);
        }
    }

    protected AbstractInventoryPickerFormScreen(@Nullable Screen parent, String scopeKey, String titleKey, int preferredListWidth) {
        super(parent, scopeKey, titleKey, preferredListWidth);
    }

    @Override
    protected void init() {
        // Closing first clears the picker and restores the saved viewport before super.init()
        // rebuilds the form.
        closeInventoryPicker();
        super.init();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The picker shows the player's inventory, so it is dropped once there is no player.
        if (inventoryPicker != null && (minecraft == null || minecraft.player == null)) closeInventoryPicker();
        // Passing -1, -1 while the picker is open keeps form widgets from reacting to a mouse
        // hidden under the picker.
        super.render(graphics, inventoryPicker == null ? mouseX : -1, inventoryPicker == null ? mouseY : -1, partialTicks);
        if (inventoryPicker != null) inventoryPicker.render(graphics, mouseX, mouseY, width);
    }

    @Override
    public List<IngredientTarget> getJeiIngredientTargets() {
        return inventoryPicker == null ? super.getJeiIngredientTargets() : List.of();
    }

    @Override
    public List<Rect2i> getJeiExtraAreas() {
        List<Rect2i> areas = new ArrayList<>(super.getJeiExtraAreas());
        if (inventoryPicker != null) areas.add(inventoryPicker.occupiedArea(width));
        return areas;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (inventoryPicker != null) {
            // A click outside only closes the picker, and inside only the left button picks;
            // either way the click is consumed.
            if (!inventoryPicker.contains(mouseX, mouseY)) closeInventoryPicker();
            else if (button == 0) inventoryPicker.pick(mouseX, mouseY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // While the picker is open, drags, scrolls and typed characters are consumed without
        // reaching the form.
        return inventoryPicker != null || super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (inventoryPicker != null) {
            // The drag state is reset on release so the form does not stay dragging after the
            // picker took the press.
            setDragging(false);
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return inventoryPicker != null || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (inventoryPicker != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) closeInventoryPicker();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return inventoryPicker != null || super.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        // With the picker open, closing the screen closes only the picker.
        if (inventoryPicker != null) closeInventoryPicker();
        else super.onClose();
    }

    @Override
    public final void openInventoryPickerFromButton(PlainTextListEntry entry, Consumer<ItemStack> onItemPicked) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player there is no inventory to show, so the button does nothing.
        if (mc.player == null) return;
        closeInventoryPicker();
        clearStatusMessages();
        makeRoomForInventoryPicker(entry);
        // The callback closes the picker before filling the field, so the list viewport is
        // restored first.
        inventoryPicker = new PlayerInventoryPicker(mc.player.getInventory(), entry.field(), stack -> {
            closeInventoryPicker();
            onItemPicked.accept(stack);
            setInfoMessage(UIText.of("ponderer.ui.inventory_pick.filled", stack.getHoverName().getString()));
        });
    }

    // Shrinks and scrolls the list so the field stays visible above the picker; closing restores the viewport.
    private void makeRoomForInventoryPicker(PlainTextListEntry entry) {
        if (list == null || !list.children().contains(entry)) return;
        int fieldBottom = entry.field().getY() + entry.field().getHeight();
        // The lowest allowed field bottom is height minus 4, 108 and 2, so a height of 300 gives
        // 186; fields ending at or above it need no change.
        int maxFieldBottom = height - 4 - 108 - 2;
        if (fieldBottom <= maxFieldBottom) return;

        inventoryPickerViewport = new InventoryPickerViewport(list, list.getX(), list.getY(), list.getHeight(), list.getScrollAmount());
        // The shrunk list keeps at least one entry height plus 11 pixels.
        int minimumHeight = getEntryHeight() + 11;
        // The top can only move up: to maxFieldBottom minus minimumHeight, clamped at 0, or it
        // stays put if the current top is already higher.
        int top = Math.min(list.getY(), Math.max(0, maxFieldBottom - minimumHeight));
        // The height reaches 8 pixels past maxFieldBottom, kept between minimumHeight and the
        // current height.
        int viewportHeight = Math.max(minimumHeight, Math.min(list.getHeight(), maxFieldBottom + 8 - top));
        // The list scrolls by the field's overshoot plus the top's shift (top - y is never
        // positive); for example, an overshoot of 14 with the top raised by 30 gives 14 - 30 =
        // -16.
        double scroll = list.getScrollAmount() + fieldBottom - maxFieldBottom + top - list.getY();
        list.updateSizeAndPosition(list.getWidth(), viewportHeight, top);
        list.setX(inventoryPickerViewport.x());
        list.setScrollAmount(scroll);
    }

    private void closeInventoryPicker() {
        // The viewport is nulled after its first restore, so repeated closes restore at most once.
        inventoryPicker = null;
        if (inventoryPickerViewport != null) {
            inventoryPickerViewport.restore();
            inventoryPickerViewport = null;
        }
        setDragging(false);
    }
}
