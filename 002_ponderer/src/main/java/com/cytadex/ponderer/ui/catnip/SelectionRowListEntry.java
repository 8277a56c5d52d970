/*
 * Builds a list row whose first button toggles selection and whose remaining buttons come from the
 * caller in the given order. The select button's label and colour follow selectedSupplier each
 * time they are read. controlWidth reserves space for the select button plus one square slot per
 * extra button.
 */
package com.cytadex.ponderer.ui.catnip;

import com.cytadex.ponderer.ui.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;

public class SelectionRowListEntry extends DynamicActionRowListEntry {
    /**
     * Stored only so controlWidth can reserve a square slot and a gap for each extra button.
     */
    private final int extraButtonCount;

    public SelectionRowListEntry(Supplier<String> textSupplier, Supplier<String> keySupplier,
        @Nullable Supplier<String> descriptionSupplier, BooleanSupplier selectedSupplier,
        @Nullable Runnable onSelect, @Nullable Supplier<List<class_2561>> tooltipSupplier,
        Supplier<class_1799> iconSupplier, List<ActionStripListEntry.ButtonModel> extraButtons) {
        super(textSupplier, keySupplier, descriptionSupplier,
            buttons(selectedSupplier, onSelect, tooltipSupplier, extraButtons), iconSupplier,
            () -> false);
        this.extraButtonCount = extraButtons.size();
    }

    private static List<ActionStripListEntry.ButtonModel> buttons(BooleanSupplier selectedSupplier,
        @Nullable Runnable onSelect, @Nullable Supplier<List<class_2561>> tooltipSupplier,
        List<ActionStripListEntry.ButtonModel> extraButtons) {
        List<ActionStripListEntry.ButtonModel> buttons = new ArrayList<>();
        // The select button is always first, ahead of the extra buttons.
        buttons.add(ActionStripListEntry.button(
            () -> selectionLabel(selectedSupplier.getAsBoolean()),
            tooltipSupplier,
            () -> {
                // A null onSelect leaves the button clickable, but the click does nothing.
                if (onSelect != null) {
                    onSelect.run();
                }
            },
            () -> selectedSupplier.getAsBoolean() ? 0xFFE082 : 0xFFFFFF,
            () -> true));
        buttons.addAll(extraButtons);
        return buttons;
    }

    private static String selectionLabel(boolean selected) {
        // A selected row's label gets a filled circle in front of the translated text.
        return selected ? "\u25CF " + UIText.of("ponderer.ui.selection.selected")
            : UIText.of("ponderer.ui.selection.select");
    }

    @Override
    protected int controlWidth(int rowWidth) {
        class_327 font = class_310.method_1551().field_1772;
        // Measuring both labels keeps the button the same width when selection toggles. For
        // example, labels of 50 and 58 pixels give max(68, 74) = 74, and two extras with a
        // 20-pixel square and a 2-pixel gap add 44, for 118.
        int primaryWidth = Math.max(68, Math.max(font.method_1727(selectionLabel(false)),
            font.method_1727(selectionLabel(true))) + 16);
        return primaryWidth
            + extraButtonCount * (EntryTextSupport.squareSize() + EntryTextSupport.multiControlGap());
    }
}
