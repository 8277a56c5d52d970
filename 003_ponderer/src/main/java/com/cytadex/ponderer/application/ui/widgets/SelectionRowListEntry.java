/*
 * Prepends a select toggle button to any extra buttons and hands the combined list to the dynamic
 * action row. The toggle's label and colour are recomputed from the selected supplier, so they
 * follow outside changes. controlWidth reserves room for the toggle at its widest label plus one
 * square slot per extra button.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Row entry whose selection state is shown as a leading select button, followed by
 * any extra buttons.
 */
public class SelectionRowListEntry extends DynamicActionRowListEntry {
    /**
     * Size is captured at construction and read only by controlWidth.
     */
    private final int extraButtonCount;

    public SelectionRowListEntry(Supplier<String> title,
                                 Supplier<String> detail,
                                 @Nullable Supplier<String> searchText,
                                 BooleanSupplier selected,
                                 @Nullable Runnable onSelect,
                                 @Nullable Supplier<List<Component>> tooltip,
                                 Supplier<ItemStack> icon,
                                 List<ActionStripListEntry.ButtonModel> extraButtons) {
        super(title, detail, searchText, buttons(selected, onSelect, tooltip, extraButtons), icon, () -> false);
        this.extraButtonCount = extraButtons.size();
    }

    private static List<ActionStripListEntry.ButtonModel> buttons(BooleanSupplier selected,
                                                                  @Nullable Runnable onSelect,
                                                                  @Nullable Supplier<List<Component>> tooltip,
                                                                  List<ActionStripListEntry.ButtonModel> extraButtons) {
        List<ActionStripListEntry.ButtonModel> buttons = new java.util.ArrayList<>();
        // Label and tint are read from the selected supplier each time; a selected row turns the
        // text a warm yellow.
        buttons.add(ActionStripListEntry.button(
                () -> selectionLabel(selected.getAsBoolean()),
                tooltip,
                () -> {
                    // A null onSelect still shows the button, but clicking it does nothing.
                    if (onSelect != null) {
                        onSelect.run();
                    }
                },
                () -> selected.getAsBoolean() ? 0xFFE082 : 0xFFFFFF,
                () -> true));
        buttons.addAll(extraButtons);
        return buttons;
    }

    private static String selectionLabel(boolean selected) {
        // The selected label is prefixed with a filled circle.
        return selected ? "\u25cf " + UIText.of("ponderer.ui.selection.selected") : UIText.of("ponderer.ui.selection.select");
    }

    @Override
    protected int controlWidth(int width) {
        Font font = Minecraft.getInstance().font;
        // Sizing to the wider of both labels keeps the button from resizing on toggle. Labels of
        // 40 and 52 px give max(68, 68) = 68; a 60 px label gives 76.
        int selectWidth = Math.max(68, Math.max(font.width(selectionLabel(false)), font.width(selectionLabel(true))) + 16);
        // Each extra button adds one square plus one gap; with two extras the width is selectWidth
        // + 2 × (square + gap).
        return selectWidth + extraButtonCount * (EntryTextSupport.squareSize() + EntryTextSupport.multiControlGap());
    }
}
