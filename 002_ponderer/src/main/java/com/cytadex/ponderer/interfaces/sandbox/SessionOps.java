/*
 * Drives a sandbox session's open menu and screen: writes slots, data slots and player context,
 * resolves step targets to screen points, and turns step actions into slot clicks, typed text,
 * scroll and key events. Problems such as out-of-range indices or unresolved targets go to report
 * instead of being thrown. The menu is re-read from the session on each call, and a missing menu
 * turns most operations into a silent no-op. writeSlot, placeStack and perform end by calling
 * updateCrafting, so the slot 0 result of a class_1723 or class_1714 menu stays in step with its
 * grid.
 */
package com.cytadex.ponderer.interfaces.sandbox;

import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.model.InterfaceStepSpecs;
import com.cytadex.ponderer.ui.UiAnchorCoords;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1714;
import net.minecraft.class_1715;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_3956;
import net.minecraft.class_437;
import net.minecraft.class_638;
import net.minecraft.class_7923;

/**
 * Primitive mutations and inspections of a sandbox session's menu and screen,
 * each run through {@link SandboxSession#dispatch}.
 */
public final class SessionOps {

    private SessionOps() {
    }

    /** Write one slot; the expected coordinates guard against a layout mismatch. */
    public static void writeSlot(SandboxSession s, InterfaceStepSpecs.SlotWrite write) {
        class_1703 menu = s.menu();
        // No menu means nothing is written and nothing is reported.
        if (menu == null) return;
        s.dispatch("set_interface_slots", () -> {
            // The range is checked inside the dispatched block, against the menu that was read
            // before dispatch.
            if (write.index() < 0 || write.index() >= menu.field_7761.size()) {
                s.report("set_interface_slots: slot " + write.index()
                        + " out of range (" + menu.field_7761.size() + ")");
                return null;
            }
            class_1735 slot = menu.field_7761.get(write.index());
            // Each expected coordinate is compared only when present, so expectX 8 with the slot
            // at x 26 skips the write, while null expectations always pass.
            if ((write.expectX() != null && write.expectX() != slot.field_7873)
                    || (write.expectY() != null && write.expectY() != slot.field_7872)) {
                s.report("set_interface_slots: slot " + write.index() + " is at "
                        + slot.field_7873 + "," + slot.field_7872 + ", expected "
                        + write.expectX() + "," + write.expectY() + "; skipped");
                return null;
            }
            // A null item clears the slot with the empty stack field_8037 instead of decoding
            // anything.
            class_1799 stack = write.item() == null ? class_1799.field_8037
                    : ContextApplier.decodeItem(s, write.item());
            menu.method_7619(write.index(), menu.method_37421(), stack);
            // Refreshes the result slot so that a write into a crafting grid is reflected at once.
            updateCrafting(s);
            return null;
        }, null);
    }

    /**
     * A missing data id surfaces as IndexOutOfBoundsException, which is reported rather than
     * propagated; other exceptions are not caught, and no crafting refresh follows.
     */
    public static void writeData(SandboxSession s, int id, int value) {
        class_1703 menu = s.menu();
        if (menu == null) return;
        s.dispatch("set_interface_data", () -> {
            try {
                menu.method_7606(id, value);
            } catch (IndexOutOfBoundsException e) {
                s.report("set_interface_data: data slot " + id + " does not exist");
            }
            return null;
        }, null);
    }

    /**
     * Only the non-null fields of the patch are applied to the session player, so an all-null
     * patch changes nothing except the closing method_7623 call when a menu is open.
     */
    public static void patchContext(SandboxSession s, InterfaceStepSpecs.ContextPatch patch) {
        s.dispatch("set_interface_context", () -> {
            SandboxPlayer player = s.player();
            if (patch.gameMode() != null) {
                // The name is lower-cased with Locale.ROOT, so case does not matter, and an
                // unrecognized name falls back to field_9215 rather than failing.
                class_1934 mode = class_1934.method_8378(patch.gameMode().toLowerCase(Locale.ROOT),
                        class_1934.field_9215);
                s.gameMode().method_32790(mode, null);
                mode.method_8382(player.method_31549());
            }
            // A negative level clamps to 0, while progress is written unclamped.
            if (patch.xpLevel() != null) player.field_7520 = Math.max(0, patch.xpLevel());
            if (patch.xpProgress() != null) player.field_7510 = patch.xpProgress();
            class_1661 inventory = player.method_31548();
            if (patch.selectedSlot() != null) {
                // The selected slot is clamped to 0..8, so 12 becomes 8 and -1 becomes 0.
                inventory.field_7545 = Math.max(0, Math.min(8, patch.selectedSlot()));
            }
            if (patch.inventory() != null) {
                // A non-null list replaces the whole inventory because it is cleared first, so an
                // empty list empties it.
                inventory.method_5448();
                for (InterfaceDescriptor.InventoryItem entry : patch.inventory()) {
                    class_1799 stack = ContextApplier.decodeItem(s, entry.item());
                    // Entries that decode to an empty stack are skipped.
                    if (!stack.method_7960()) ContextApplier.putInventory(s, inventory, entry.slot(), stack);
                }
            }
            class_1703 menu = s.menu();
            if (menu != null) menu.method_7623();
            return null;
        }, null);
    }

    /** Places as much of the stack as the slot accepts; {@code false} when the slot rejects it. */
    public static boolean placeStack(SandboxSession s, int index, class_1799 stack) {
        class_1703 menu = s.menu();
        // Returns false without dispatching when there is no menu, the index is out of range, or
        // canInteract is false; false is also the fallback passed to dispatch.
        if (menu == null || index < 0 || index >= menu.field_7761.size() || !s.canInteract()) {
            return false;
        }
        return s.dispatch("place", () -> {
            class_1735 slot = menu.field_7761.get(index);
            // A stack refused by method_7680 leaves the slot unchanged.
            if (!slot.method_7680(stack)) return false;
            // The placed count is the smaller of the stack count and method_7676 for that stack,
            // so a 64 stack into a slot limited to 16 places 16.
            slot.method_48931(stack.method_46651(Math.min(stack.method_7947(), slot.method_7676(stack))));
            updateCrafting(s);
            return true;
        }, false);
    }

    public static class_1799 slotItem(SandboxSession s, int index) {
        class_1703 menu = s.menu();
        // Returns the empty stack, never null, when there is no menu or the index is out of range;
        // the slot is read without dispatch.
        if (menu == null || index < 0 || index >= menu.field_7761.size()) return class_1799.field_8037;
        return menu.field_7761.get(index).method_7677();
    }

    /** Whether the slot currently holds the goal item in a sufficient count. */
    public static boolean goalMet(SandboxSession s, InterfaceStepSpecs.Goal goal) {
        class_1799 stack = slotItem(s, goal.slot());
        // An empty slot reaches the goal check as a null id together with its count.
        String id = stack.method_7960() ? null
                : class_7923.field_41178.method_10221(stack.method_7909()).toString();
        return InterfaceStepSpecs.goalMet(goal, id, stack.method_7947());
    }

    /** Screen coordinates of a slot, gui anchor or widget target. */
    @Nullable
    public static double[] point(SandboxSession s, @Nullable InterfaceStepSpecs.Target target) {
        if (target == null) return null;
        // rect[0] and rect[1] serve as the gui origin, and rect[2] and rect[3] are the extents
        // handed to the anchor decoders.
        int[] rect = s.guiRect();
        if (rect == null) return null;
        // Resolution order is slot, then gui anchor, then widget label, and the first non-null
        // field wins.
        if (target.slot() != null) {
            class_1703 menu = s.menu();
            if (menu == null || target.slot() < 0 || target.slot() >= menu.field_7761.size()) return null;
            class_1735 slot = menu.field_7761.get(target.slot());
            // The +8 aims 8 pixels in from the slot's corner, so a slot at 8,18 in a gui at 100,50
            // gives 116,76.
            return new double[]{rect[0] + slot.field_7873 + 8, rect[1] + slot.field_7872 + 8};
        }
        if (target.gui() != null) {
            // Math.max(1, ...) keeps a zero width or height from reaching the decoders.
            return new double[]{
                    rect[0] + UiAnchorCoords
                            .decodeToPixelX(target.gui()[0], Math.max(1, rect[2])),
                    rect[1] + UiAnchorCoords
                            .decodeToPixelYTopLeft(target.gui()[1], Math.max(1, rect[3]))};
        }
        // Widget positions are used as they stand, without the rect offset, and the point is the
        // widget's midpoint, so x 20 with width 100 gives 70.
        class_339 widget =
                findWidget(s.currentScreen(), target.widget());
        return widget == null ? null
                : new double[]{widget.method_46426() + widget.method_25368() / 2.0,
                widget.method_46427() + widget.method_25364() / 2.0};
    }

    /** Picks up from the source slot — the start of a drag. */
    public static void beginDrag(SandboxSession s, InterfaceStepSpecs.Action action) {
        // Without a source slot nothing is picked up, and the later DRAG release then only clicks
        // at the target.
        Integer from = action.target() == null ? null : action.target().slot();
        if (from != null) slotClick(s, from, action.button(), class_1713.field_7790);
    }

    /**
     * Slot targets become clicks through the game mode, other targets become clicks at resolved
     * points or events on the current screen. Unlisted kinds do nothing, but every path still ends
     * with updateCrafting.
     */
    public static void perform(SandboxSession s, InterfaceStepSpecs.Action action) {
        Integer slot = action.target() == null ? null : action.target().slot();
        switch (action.kind()) {
            case CLICK, RIGHT_CLICK, PRESS_BUTTON -> {
                if (slot != null) {
                    slotClick(s, slot, action.button(), class_1713.field_7790);
                } else {
                    click(s, point(s, action.target()), action.button());
                }
            }
            case QUICK_MOVE -> {
                // Quick move always uses button 0 and ignores the action's button.
                if (slot != null) slotClick(s, slot, 0, class_1713.field_7794);
            }
            case DRAG -> {
                // release on the target slot, then put anything still carried
                // back into the source slot
                Integer to = action.to() == null ? null : action.to().slot();
                // This relies on beginDrag having already picked up from the source slot.
                if (to != null) {
                    slotClick(s, to, action.button(), class_1713.field_7790);
                    class_1703 menu = s.menu();
                    if (menu != null && !menu.method_34255().method_7960() && slot != null) {
                        slotClick(s, slot, 0, class_1713.field_7790);
                    }
                } else {
                    // Without a target slot, the release is a plain click at the resolved point,
                    // and an unresolved point is reported.
                    click(s, point(s, action.to()), action.button());
                }
            }
            case SWAP_HOTBAR -> {
                // The hotbar index is passed in the button position.
                if (slot != null) slotClick(s, slot, action.hotbar(), class_1713.field_7791);
            }
            case THROW -> {
                // Only button 1 maps to 1, and any other value becomes 0.
                if (slot != null) slotClick(s, slot, action.button() == 1 ? 1 : 0, class_1713.field_7795);
            }
            case TYPE_TEXT -> {
                // each code point arrives as char events on the current screen
                String text = action.text();
                class_437 screen = s.currentScreen();
                if (text != null && screen != null) {
                    s.dispatch("type_text", () -> {
                        text.codePoints().forEach(cp -> {
                            // Code points outside the basic plane yield two chars, and each is
                            // sent separately with modifiers 0.
                            for (char c : Character.toChars(cp)) screen.method_25400(c, 0);
                        });
                        return null;
                    }, null);
                }
            }
            case SCROLL -> {
                double[] p = point(s, action.target());
                class_437 screen = s.currentScreen();
                if (p != null && screen != null) {
                    // The screen's boolean result becomes dispatch's return value, with false as
                    // the fallback.
                    s.dispatch("scroll", () -> screen.method_25401(p[0], p[1], action.scroll()), false);
                }
            }
            case KEY -> {
                int key = keyCode(action.key());
                class_437 screen = s.currentScreen();
                // keyCode returns field_16237's code for blank or unknown names, and that code is
                // skipped here rather than sent.
                if (key != class_3675.field_16237.method_1444() && screen != null) {
                    // press and release
                    s.dispatch("key", () -> {
                        screen.method_25404(key, 0, 0);
                        screen.method_16803(key, 0, 0);
                        return null;
                    }, null);
                }
            }
            default -> {
            }
        }
        updateCrafting(s);
    }

    /**
     * Out-of-range indices are reported before any dispatch; otherwise the click goes through the
     * session game mode with the menu's field_7763 and the session player.
     */
    private static void slotClick(SandboxSession s, int index, int button, class_1713 type) {
        class_1703 menu = s.menu();
        if (menu == null || index < 0 || index >= menu.field_7761.size()) {
            s.report("interface_action: slot " + index + " out of range");
            return;
        }
        s.dispatch("interface_action", () -> {
            s.gameMode().method_2906(menu.field_7763, index, button, type, s.player());
            return null;
        }, null);
    }

    private static void click(SandboxSession s, @Nullable double[] p, int button) {
        class_437 screen = s.currentScreen();
        if (p == null || screen == null) {
            s.report("interface_action: target could not be resolved");
            return;
        }
        // Unlike the other operations, this calls s.click directly rather than through dispatch.
        s.click(p[0], p[1], button);
    }

    @Nullable
    private static class_339 findWidget(
            @Nullable class_437 screen, @Nullable String label) {
        // Matches a case-insensitive substring of method_25369's text among children whose
        // field_22764 is set, iterating a copied list. The first match in child order wins, so the
        // label "ok" also matches "Cookbook".
        if (screen == null || label == null) return null;
        String needle = label.toLowerCase(Locale.ROOT);
        List<class_364> children = new ArrayList<>(screen.method_25396());
        for (class_364 child : children) {
            if (child instanceof class_339 widget
                    && widget.field_22764 && widget.method_25369().getString().toLowerCase(Locale.ROOT)
                    .contains(needle)) {
                return widget;
            }
        }
        return null;
    }

    static int keyCode(@Nullable String key) {
        if (key == null || key.isBlank()) return class_3675.field_16237.method_1444();
        // Bare names get the key.keyboard. prefix, so " Enter " becomes key.keyboard.enter, while
        // names already starting with key. pass through. Null, blank or unparseable names give
        // field_16237's code.
        String name = key.trim().toLowerCase(Locale.ROOT);
        try {
            return class_3675.method_15981(name.startsWith("key.") ? name : "key.keyboard." + name)
                    .method_1444();
        } catch (IllegalArgumentException e) {
            return class_3675.field_16237.method_1444();
        }
    }

    /** Recomputes the crafting result slot from the current grid contents. */
    public static void updateCrafting(SandboxSession s) {
        class_1703 menu = s.menu();
        int grid;
        // Only class_1723 menus, with a 2x2 grid, and class_1714 menus, with a 3x3 grid, are
        // handled; any other menu returns at once.
        if (menu instanceof class_1723) {
            grid = 2;
        } else if (menu instanceof class_1714) {
            grid = 3;
        } else {
            return;
        }
        class_638 level = class_310.method_1551().field_1687;
        // Skips when there is no client level or fewer than 1 + grid*grid slots exist, for example
        // 10 slots for 3x3.
        if (level == null || menu.field_7761.size() < 1 + grid * grid) return;
        s.dispatch("crafting", () -> {
            List<class_1799> items = new ArrayList<>(grid * grid);
            // Inputs are read from slots 1..grid*grid in order, so slot 1 maps to input index 0.
            for (int i = 1; i <= grid * grid; i++) items.add(menu.field_7761.get(i).method_7677());
            class_1715 input = new class_1715(menu, grid, grid);
            for (int i = 0; i < items.size(); i++) input.method_5447(i, items.get(i));
            // When no recipe matches, the result is the empty stack, which clears slot 0.
            class_1799 result = level.method_8433()
                    .method_8132(class_3956.field_17545, input, level)
                    .map(holder -> holder.method_8116(input, level.method_30349()))
                    .orElse(class_1799.field_8037);
            class_1735 resultSlot = menu.field_7761.get(0);
            // Slot 0 is written only when method_7973 reports a difference from the new result.
            if (!class_1799.method_7973(resultSlot.method_7677(), result)) {
                resultSlot.method_7673(result);
            }
            return null;
        }, null);
    }
}
