package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeFormScreen;
import com.cytadex.ponderer.application.ui.widgets.EntryTextSupport;
import com.cytadex.ponderer.application.ui.widgets.PlainTextListEntry;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;
import java.util.function.Consumer;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Extras a field spec puts on the row it builds. */
public final class FieldDecorators {
    private FieldDecorators() {
    }

    @FunctionalInterface
    public interface Decorator {
        void decorate(AbstractDeclarativeFormScreen screen, String fieldKey, ConfigScreenList.Entry entry);
    }

    /**
     * A button after the field that takes the item in the player's main hand; with an empty hand
     * it opens the inventory picker of a screen that hosts one.
     */
    public static Decorator heldItem(Consumer<ItemStack> onItem) {
        return (screen, fieldKey, entry) -> {
            if (!(entry instanceof PlainTextListEntry textEntry)) return;
            textEntry.addTrailingButton(EntryTextSupport.squareSize(), () -> {
                var player = Minecraft.getInstance().player;
                if (player == null) return;
                ItemStack held = player.getMainHandItem();
                if (!held.isEmpty()) onItem.accept(held.copy());
                else if (screen instanceof HeldItemButtonHost host) host.openInventoryPickerFromButton(textEntry, onItem);
            }, () -> "\u270b", () -> 0xFFFFFF, () -> List.of(Component.translatable("ponderer.ui.held_item"),
                    Component.translatable("ponderer.ui.held_item.tooltip")));
        };
    }

    /** Makes the field an id field of the mode: a slot previews it, and item fields get the tag dropdown. */
    public static Decorator jei(IdFieldMode mode) {
        return (screen, fieldKey, entry) -> {
            if (!(entry instanceof PlainTextListEntry textEntry)) return;
            textEntry.setIngredientMode(mode);
            if (screen instanceof AbstractJeiAwareFormScreen jeiScreen && (mode == IdFieldMode.ITEM || mode == IdFieldMode.INGREDIENT))
                jeiScreen.attachItemTagDropdown(fieldKey, textEntry);
        };
    }

    /** Hints shown in the empty x, y and z fields of a coordinate row. */
    public static Decorator xyzHints(String xKey, String yKey, String zKey) {
        return (screen, fieldKey, entry) -> {
            if (entry instanceof FieldSpecs.XyzEntry xyz) xyz.setHints(UIText.of(xKey), UIText.of(yKey), UIText.of(zKey));
        };
    }
}
