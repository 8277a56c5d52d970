/*
 * Carries out a sandbox session's scripted interface steps against its menu, player and screen:
 * direct slot and data writes, patches to the sandbox player's context, vanilla slot clicks
 * through the session's game mode, and synthetic mouse, scroll, key and text input on the current
 * screen. Each state change runs inside session.dispatch under a named kind, and most problems
 * that can be described go to session.report instead of being thrown. Slot writes, placements and
 * every perform call end by recomputing the crafting result slot, so the output stays in step with
 * the grid. point turns a target into screen coordinates from a slot, a gui anchor or a widget
 * label.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.mojang.blaze3d.platform.InputConstants;
import com.cytadex.ponderer.runtime.viewer.UiAnchorCoords;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.GameType;

/**
 * State-transition executors: how a session actually performs slot writes,
 * context patches and player actions. Everything routes through the
 * session's dispatch kinds.
 */
public final class SessionOps {
    /**
     * Static helpers only; never instantiated.
     */
    private SessionOps() {}

    // ---- Generic-menu state writes -----------------------------------

    /**
     * Write one slot. When an expected slot position is given and
     * disagrees, the write is SKIPPED and reported so items never land in
     * the wrong place.
     */
    public static void writeSlot(SandboxSession session, InterfaceStepSpecs.SlotWrite write) {
        final AbstractContainerMenu menu = session.menu();
        // Without a menu there is nothing to write, so this returns silently, unlike the
        // out-of-range case below, which is reported.
        if (menu == null) {
            return;
        }
        session.dispatch("set_interface_slots", () -> {
            if (write.index() < 0 || write.index() >= menu.slots.size()) {
                session.report("set_interface_slots: slot " + write.index() + " out of range (" + menu.slots.size() + ")");
                return null;
            }
            Slot slot = menu.slots.get(write.index());
            // Each expected coordinate is checked only when given. For example, expectX 8 against
            // a slot at x 26 skips the write, while a null expectY leaves the row unchecked.
            if ((write.expectX() != null && write.expectX() != slot.x)
                    || (write.expectY() != null && write.expectY() != slot.y)) {
                session.report("set_interface_slots: slot " + write.index() + " is at "
                        + slot.x + "," + slot.y + ", expected " + write.expectX() + "," + write.expectY()
                        + "; skipped");
                return null;
            }
            // A null item clears the slot by writing the empty stack.
            ItemStack stack = write.item() == null ? ItemStack.EMPTY : ContextApplier.decodeItem(session, write.item());
            // In vanilla, setItem also stores the state id it is given, so passing the menu's
            // current id leaves the state id unchanged.
            menu.setItem(write.index(), menu.getStateId(), stack);
            // The written slot may belong to a crafting grid, so the result slot is recomputed
            // straight after.
            updateCrafting(session);
            return null;
        }, null);
    }

    /**
     * Sets one of the menu's data values; an id the menu lacks surfaces as an
     * IndexOutOfBoundsException and is reported instead of thrown.
     */
    public static void writeData(SandboxSession session, int id, int value) {
        final AbstractContainerMenu menu = session.menu();
        if (menu == null) {
            return;
        }
        session.dispatch("set_interface_data", () -> {
            try {
                menu.setData(id, value);
            } catch (IndexOutOfBoundsException e) {
                session.report("set_interface_data: data slot " + id + " does not exist");
            }
            return null;
        }, null);
    }

    /**
     * Applies only the non-null fields of the patch to the sandbox player, leaving every other
     * field as it was, then lets the open menu pick up the changes.
     */
    public static void patchContext(SandboxSession session, InterfaceStepSpecs.ContextPatch patch) {
        session.dispatch("set_interface_context", () -> {
            SandboxPlayer player = session.player();
            if (patch.gameMode() != null) {
                // Names are matched in lower case, and an unknown name falls back to survival, so
                // "Creative" selects creative while a misspelling gives survival.
                GameType mode = GameType.byName(patch.gameMode().toLowerCase(Locale.ROOT), GameType.SURVIVAL);
                session.gameMode().setLocalMode(mode, null);
                // Setting the mode alone does not touch the player's abilities, so they are
                // refreshed here to match the new mode.
                mode.updatePlayerAbilities(player.getAbilities());
            }
            if (patch.xpLevel() != null) {
                // Negative levels are clamped to 0.
                player.experienceLevel = Math.max(0, patch.xpLevel());
            }
            if (patch.xpProgress() != null) {
                player.experienceProgress = patch.xpProgress();
            }
            var inv = player.getInventory();
            if (patch.selectedSlot() != null) {
                // Clamped to the hotbar range 0..8, so 12 becomes 8 and -1 becomes 0.
                inv.selected = Math.max(0, Math.min(8, patch.selectedSlot()));
            }
            if (patch.inventory() != null) {
                // A given inventory replaces the whole inventory: it is cleared first, and only
                // listed entries that decode to a non-empty stack are put back.
                inv.clearContent();
                for (InterfaceDescriptor.InventoryItem entry : patch.inventory()) {
                    ItemStack stack = ContextApplier.decodeItem(session, entry.item());
                    if (!stack.isEmpty()) {
                        ContextApplier.putInventory(session, inv, entry.slot(), stack);
                    }
                }
            }
            AbstractContainerMenu menu = session.menu();
            if (menu != null) {
                // Lets the open menu compare its slots with its last-seen copies so the inventory
                // edits above are passed on.
                menu.broadcastChanges();
            }
            return null;
        }, null);
    }

    // ---- Actions ------------------------------------------------------

    /**
     * Place {@code stack} (limited to the slot's max stack size) into a
     * slot; returns whether the slot took it. Refuses when the session
     * can't interact.
     */
    public static boolean placeStack(SandboxSession session, int index, ItemStack stack) {
        final AbstractContainerMenu menu = session.menu();
        // These checks run before dispatch, so a refused placement returns false without
        // dispatching anything.
        if (menu == null || index < 0 || index >= menu.slots.size() || !session.canInteract()) {
            return false;
        }
        return session.dispatch("place", () -> {
            Slot slot = menu.slots.get(index);
            // A slot that refuses the item is left untouched.
            if (!slot.mayPlace(stack)) {
                return false;
            }
            // Only a copy is placed, capped at the slot's limit. For example, 64 of an item
            // offered to a slot whose limit for it is 16 puts 16 in, and the caller's stack keeps
            // its count.
            slot.setByPlayer(stack.copyWithCount(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
            updateCrafting(session);
            return true;
        }, false);
    }

    /** The item currently in a slot, for program-side goal evaluation. */
    public static ItemStack slotItem(SandboxSession session, int index) {
        final AbstractContainerMenu menu = session.menu();
        // Returns the slot's own stack, not copied here; an out-of-range index or missing menu
        // gives the empty stack.
        return menu == null || index < 0 || index >= menu.slots.size()
                ? ItemStack.EMPTY : menu.slots.get(index).getItem();
    }

    public static boolean goalMet(SandboxSession session, InterfaceStepSpecs.Goal goal) {
        ItemStack stack = slotItem(session, goal.slot());
        // An empty slot yields a null id, and the empty stack's count, 0, is passed on.
        String id = stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return InterfaceStepSpecs.goalMet(goal, id, stack.getCount());
    }

    /** Screen-space centre of a target, or null when it can't be resolved. */
    @Nullable
    public static double[] point(SandboxSession session, @Nullable InterfaceStepSpecs.Target target) {
        // Resolution order is slot first, then gui anchor, then widget label; the first one
        // present on the target decides.
        if (target == null) {
            return null;
        }
        int[] rect = session.guiRect();
        if (rect == null) {
            return null;
        }
        if (target.slot() != null) {
            AbstractContainerMenu menu = session.menu();
            if (menu == null || target.slot() < 0 || target.slot() >= menu.slots.size()) {
                return null;
            }
            Slot slot = menu.slots.get(target.slot());
            // Slots are 16 pixels square, so adding 8 reaches the centre: with rect[0] 100 and
            // slot.x 8, x is 116.
            return new double[]{rect[0] + slot.x + 8, rect[1] + slot.y + 8};
        }
        if (target.gui() != null) {
            // Anchors are decoded against the gui rectangle's width and height, floored at 1 so a
            // zero-sized rectangle still gives a size to decode against.
            return new double[]{
                    rect[0] + UiAnchorCoords.decodeToPixelX(target.gui()[0], Math.max(1, rect[2])),
                    rect[1] + UiAnchorCoords.decodeToPixelYTopLeft(target.gui()[1], Math.max(1, rect[3]))
            };
        }
        AbstractWidget widget = findWidget(session.currentScreen(), target.widget());
        return widget == null ? null : new double[]{widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0};
    }

    /** Starts a drag by picking up from the source slot. */
    public static void beginDrag(SandboxSession session, InterfaceStepSpecs.Action action) {
        // Only a slot source is picked up here; the drop happens when perform handles the DRAG.
        Integer from = action.target() == null ? null : action.target().slot();
        if (from != null) {
            slotClick(session, from, action.button(), ClickType.PICKUP);
        }
    }

    public static void perform(SandboxSession session, InterfaceStepSpecs.Action action) {
        Integer slot = action.target() == null ? null : action.target().slot();
        switch (action.kind()) {
            // These three kinds share one path: a slot target becomes a pickup click with the
            // action's button, and any other target becomes a mouse click at its resolved point.
            case CLICK, RIGHT_CLICK, PRESS_BUTTON -> {
                if (slot != null) {
                    slotClick(session, slot, action.button(), ClickType.PICKUP);
                } else {
                    click(session, point(session, action.target()), action.button());
                }
            }
            case QUICK_MOVE -> {
                if (slot != null) {
                    // Quick move always uses button 0.
                    slotClick(session, slot, 0, ClickType.QUICK_MOVE);
                }
            }
            case DRAG -> {
                Integer to = action.to() == null ? null : action.to().slot();
                // The pickup was done by beginDrag, so clicking the destination drops what is
                // carried. If some is still carried, say 6 of 10 when the destination held 60 with
                // a limit of 64, the source slot is clicked again to return it.
                if (to != null) {
                    slotClick(session, to, action.button(), ClickType.PICKUP);
                    AbstractContainerMenu menu = session.menu();
                    if (menu != null && !menu.getCarried().isEmpty() && slot != null) {
                        slotClick(session, slot, 0, ClickType.PICKUP); // park the remainder back
                    }
                } else {
                    click(session, point(session, action.to()), action.button());
                }
            }
            case SWAP_HOTBAR -> {
                if (slot != null) {
                    // For a swap the hotbar index is passed as the button.
                    slotClick(session, slot, action.hotbar(), ClickType.SWAP);
                }
            }
            case THROW -> {
                if (slot != null) {
                    // Button 1 is kept and anything else becomes 0; in vanilla, 0 throws one item
                    // and 1 the whole stack.
                    slotClick(session, slot, action.button() == 1 ? 1 : 0, ClickType.THROW);
                }
            }
            case TYPE_TEXT -> {
                String text = action.text();
                Screen screen = session.currentScreen();
                if (text != null && screen != null) {
                    session.dispatch("type_text", () -> {
                        // Code points are split back into chars, so a character outside the basic
                        // plane arrives as two charTyped calls carrying its surrogate pair.
                        text.codePoints().forEach(cp -> {
                            for (char c : Character.toChars(cp)) {
                                screen.charTyped(c, 0);
                            }
                        });
                        return null;
                    }, null);
                }
            }
            case SCROLL -> {
                double[] p = point(session, action.target());
                Screen screen = session.currentScreen();
                if (p != null && screen != null) {
                    // Horizontal scroll is 0 and the vertical amount is the action's scroll value.
                    session.dispatch("scroll", () -> screen.mouseScrolled(p[0], p[1], 0, action.scroll()), false);
                }
            }
            case KEY -> {
                int key = keyCode(action.key());
                Screen screen = session.currentScreen();
                // An unresolvable key name skips the step without a report.
                if (key != InputConstants.UNKNOWN.getValue() && screen != null) {
                    session.dispatch("key", () -> {
                        // A full press and release is sent, with scancode and modifiers both 0.
                        screen.keyPressed(key, 0, 0);
                        screen.keyReleased(key, 0, 0);
                        return null;
                    }, null);
                }
            }
            default -> { }
        }
        // Runs after every kind, including those that did nothing, since any click may have
        // changed a grid slot.
        updateCrafting(session);
    }

    /** A vanilla slot click through the session's game mode. */
    private static void slotClick(SandboxSession session, int menuSlot, int button, ClickType clickType) {
        AbstractContainerMenu menu = session.menu();
        // A missing menu is reported the same way as an out-of-range slot.
        if (menu == null || menuSlot < 0 || menuSlot >= menu.slots.size()) {
            session.report("interface_action: slot " + menuSlot + " out of range");
            return;
        }
        session.dispatch("interface_action", () -> {
            // Clicks go through the session's game mode for the sandbox player, so vanilla click
            // rules decide the result.
            session.gameMode().handleInventoryMouseClick(
                    menu.containerId, menuSlot, button, clickType, session.player());
            return null;
        }, null);
    }

    private static void click(SandboxSession session, @Nullable double[] p, int button) {
        Screen screen = session.currentScreen();
        if (p == null || screen == null) {
            session.report("interface_action: target could not be resolved");
            return;
        }
        session.click(p[0], p[1], button);
    }

    @Nullable
    private static AbstractWidget findWidget(@Nullable Screen screen, @Nullable String label) {
        if (screen == null || label == null) {
            return null;
        }
        String needle = label.toLowerCase(Locale.ROOT);
        // Iterates a copy of the children list and returns the first visible widget whose message
        // contains the label, ignoring case, so "done" would match both "Done" and "Undone".
        for (var child : new ArrayList<>(screen.children())) {
            if (child instanceof AbstractWidget widget && widget.visible
                    && widget.getMessage().getString().toLowerCase(Locale.ROOT).contains(needle)) {
                return widget;
            }
        }
        return null;
    }

    /** Resolves "key.keyboard.e" / "e" / "enter" to a GLFW key code. */
    static int keyCode(@Nullable String key) {
        // Null or blank names give the unknown key code.
        if (key == null || key.isBlank()) {
            return InputConstants.UNKNOWN.getValue();
        }
        String name = key.trim().toLowerCase(Locale.ROOT);
        try {
            // Bare names gain the "key.keyboard." prefix, so " E " becomes "key.keyboard.e", while
            // names starting with "key." are used as given; an unknown name throws and maps to the
            // unknown key code.
            return InputConstants.getKey(name.startsWith("key.") ? name : "key.keyboard." + name).getValue();
        } catch (IllegalArgumentException e) {
            return InputConstants.UNKNOWN.getValue();
        }
    }

    // ---- Crafting -----------------------------------------------------

    /**
     * Recompute crafting results with the REAL client level's recipe manager
     * against a temporary input, over the menu's actual grid layout (2x2 for
     * the player inventory, 3x3 for a crafting table).
     */
    public static void updateCrafting(SandboxSession session) {
        // Grid size comes from the menu type; any other menu has no grid here and is left alone.
        AbstractContainerMenu menu = session.menu();
        final int size;
        if (menu instanceof CraftingMenu) {
            size = 3;
        } else if (menu instanceof InventoryMenu) {
            size = 2;
        } else {
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        // The menu needs the result slot at 0 plus the grid after it, so a 3x3 grid needs at least
        // 10 slots; with no client level, recipes cannot be looked up and nothing changes.
        if (level == null || menu.slots.size() < 1 + size * size) {
            return;
        }
        session.dispatch("crafting", () -> {
            List<ItemStack> items = new ArrayList<>(size * size);
            // Grid slots are read from 1 to size*size in order, row by row.
            for (int i = 1; i <= size * size; i++) {
                items.add(menu.slots.get(i).getItem());
            }
            CraftingInput input = CraftingInput.of(size, size, items);
            ItemStack result = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                    .map(holder -> holder.value().assemble(input, level.registryAccess()))
                    .orElse(ItemStack.EMPTY);
            Slot resultSlot = menu.slots.get(0);
            // The result slot is written only when its contents actually differ, so an unchanged
            // recipe causes no slot write.
            if (!ItemStack.matches(resultSlot.getItem(), result)) {
                resultSlot.set(result);
            }
            return null;
        }, null);
    }
}
