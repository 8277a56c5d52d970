/*
 * Adds a modal player-inventory picker on top of a JEI-aware form screen.
 * openInventoryPickerFromButton, reached through HeldItemButtonHost, saves and shrinks the list
 * viewport when the target field would be hidden, then creates a PlayerInventoryPicker. While
 * inventoryPicker is non-null, each input override swallows the event and the render override
 * hides the mouse from the form. closeInventoryPicker drops the picker and restores any saved
 * viewport; it runs on a pick, an outside click, key code 256, method_25419, setup and loss of the
 * client player.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ui.catnip.CompatConfigScreenList;
import com.cytadex.ponderer.ui.catnip.PlainTextListEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_768;

public abstract class AbstractInventoryPickerFormScreen extends AbstractJeiAwareFormScreen
        implements HeldItemButtonHost {

    @Nullable
    private PlayerInventoryPicker inventoryPicker;

    /**
     * Saved list geometry, set only when makeRoomForInventoryPicker had to move the list; null
     * means there is nothing to restore.
     */
    @Nullable
    private InventoryPickerViewport inventoryPickerViewport;

    private record InventoryPickerViewport(CompatConfigScreenList list,
                                            int x,
                                            int y,
                                            int height,
                                            double scroll) {

        /**
         * Reapplies size, top, x and scroll in the same order makeRoomForInventoryPicker applied
         * its changes, returning the list to its geometry from before the picker opened.
         */
        void restore() {
            list.updateSizeAndPosition(list.getWidth(), height, y);
            list.setX(x);
            list.method_25307(scroll);
        }
    }

    protected AbstractInventoryPickerFormScreen(@Nullable class_437 parent,
                                                 String scopeKey,
                                                 String titleKey,
                                                 int preferredListWidth) {
        super(parent, scopeKey, titleKey, preferredListWidth);
    }

    @Override
    protected void method_25426() {
        // Closing first drops any open picker and restores a saved viewport before the superclass
        // runs its setup, so setup never starts from the shrunk list.
        closeInventoryPicker();
        super.method_25426();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // The picker reads the client player's inventory, so it is closed once field_22787 or its
        // field_1724 is null, the same value openInventoryPickerFromButton requires.
        if (inventoryPicker != null && (field_22787 == null || field_22787.field_1724 == null)) {
            closeInventoryPicker();
        }
        // With the picker open the form receives -1,-1 as the mouse position so nothing beneath
        // reacts to the cursor, and the picker is drawn afterwards, on top.
        super.method_25394(graphics,
                inventoryPicker == null ? mouseX : -1,
                inventoryPicker == null ? mouseY : -1,
                partialTicks);
        if (inventoryPicker != null) {
            inventoryPicker.render(graphics, mouseX, mouseY, field_22789);
        }
    }

    @Override
    public List<JeiAwareScreen.IngredientTarget> getJeiIngredientTargets() {
        return inventoryPicker == null ? super.getJeiIngredientTargets() : List.of();
    }

    @Override
    public List<class_768> getJeiExtraAreas() {
        // The superclass may return an immutable List.of, so it is copied before the picker's area
        // is appended.
        List<class_768> areas = new ArrayList<>(super.getJeiExtraAreas());
        if (inventoryPicker != null) {
            areas.add(inventoryPicker.occupiedArea(field_22789));
        }
        return areas;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (inventoryPicker != null) {
            // A click outside the panel only closes it; inside, only button 0 picks. Every click
            // is consumed either way.
            if (!inventoryPicker.contains(mouseX, mouseY)) {
                closeInventoryPicker();
            } else if (button == 0) {
                inventoryPicker.pick(mouseX, mouseY);
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return inventoryPicker != null || super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (inventoryPicker != null) {
            method_25398(false);
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return inventoryPicker != null || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (inventoryPicker != null) {
            // Key code 256 closes the picker; every other key is swallowed so it cannot reach
            // fields hidden beneath.
            if (keyCode == 256) {
                closeInventoryPicker();
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        return inventoryPicker != null || super.method_25400(codePoint, modifiers);
    }

    @Override
    public void method_25419() {
        if (inventoryPicker != null) {
            closeInventoryPicker();
            return;
        }
        super.method_25419();
    }

    @Override
    public final void openInventoryPickerFromButton(PlainTextListEntry entry,
                                                     Consumer<class_1799> onItemPicked) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        // Closing any previous picker first restores its viewport, so the snapshot taken next
        // holds the original geometry rather than an already shrunk one.
        closeInventoryPicker();
        clearStatusMessages();
        makeRoomForInventoryPicker(entry);
        inventoryPicker = new PlayerInventoryPicker(
                mc.field_1724.method_31548(),
                entry.field(),
                stack -> {
                    // The picker closes and the list is restored before onItemPicked writes the
                    // value; the item's display name is then reported as an info message.
                    closeInventoryPicker();
                    onItemPicked.accept(stack);
                    setInfoMessage(UIText.of("ponderer.ui.inventory_pick.filled",
                            stack.method_7964().getString()));
                });
    }

    // Shrinks and scrolls the list so the field stays visible above the picker panel.
    private void makeRoomForInventoryPicker(PlainTextListEntry entry) {
        // A missing list, an entry not in the list, or a field that already fits leaves the list
        // untouched and saves no viewport.
        if (list == null || !list.method_25396().contains(entry)) {
            return;
        }
        int fieldBottom = entry.field().method_46427() + entry.field().method_25364();
        // Example: field_22790 240 gives maxFieldBottom 240-4-108-2 = 126; with the list at y 40
        // and height 160, entry height 24 (minimumHeight 35) and fieldBottom 180, top = min(40,
        // max(0, 91)) = 40, viewportHeight = max(35, min(160, 94)) = 94, and scroll grows by
        // 180-126 = 54.
        int maxFieldBottom = field_22790 - 4 - 108 - 2;
        if (fieldBottom <= maxFieldBottom) {
            return;
        }
        inventoryPickerViewport = new InventoryPickerViewport(list, list.getX(), list.getY(),
                list.getHeight(), list.method_25341());
        int minimumHeight = getEntryHeight() + 11;
        // Taking the min with list.getY() means the list can only move up, and max(0, ...) keeps
        // its top from going negative.
        int top = Math.min(list.getY(), Math.max(0, maxFieldBottom - minimumHeight));
        int viewportHeight = Math.max(minimumHeight, Math.min(list.getHeight(), maxFieldBottom + 8 - top));
        // The term top - list.getY() subtracts how far the list itself moved up, since that
        // movement already lifts the field.
        double scroll = list.method_25341() + fieldBottom - maxFieldBottom + top - list.getY();
        list.updateSizeAndPosition(list.getWidth(), viewportHeight, top);
        list.setX(inventoryPickerViewport.x());
        list.method_25307(scroll);
    }

    private void closeInventoryPicker() {
        inventoryPicker = null;
        if (inventoryPickerViewport != null) {
            inventoryPickerViewport.restore();
            inventoryPickerViewport = null;
        }
        method_25398(false);
    }
}
