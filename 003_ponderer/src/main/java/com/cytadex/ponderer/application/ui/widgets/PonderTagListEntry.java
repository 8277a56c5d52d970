/*
 * A list row for one scene tag id, built on the selection row: the title comes from the tag, the
 * id is the detail line, and the search text joins title, id and description. The tag may be null.
 * The row then shows the unavailable texts and falls back to the parent icon. Optional edit and
 * delete icon buttons follow the select button.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.createmod.catnip.lang.FontHelper;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Selectable scene tag row, with optional edit and delete buttons.
 */
public class PonderTagListEntry extends SelectionRowListEntry {
    private final String id;
    @Nullable
    private final PonderTag tag;

    /**
     * Same row with no edit or delete buttons.
     */
    public PonderTagListEntry(String id, @Nullable PonderTag tag, BooleanSupplier selected, Runnable onToggle) {
        this(id, tag, selected, onToggle, null, null);
    }

    public PonderTagListEntry(String id, @Nullable PonderTag tag, BooleanSupplier selected, Runnable onToggle,
                              @Nullable Runnable onEdit, @Nullable Runnable onDelete) {
        // The suppliers close over the tag, so title and search text are read from it at each use;
        // the description joins the search text only when a tag is present.
        super(() -> title(tag),
                () -> id,
                () -> title(tag) + " " + id + " " + (tag == null ? "" : tag.getDescription()),
                selected,
                onToggle,
                () -> tooltip(id, tag),
                () -> ItemStack.EMPTY,
                editButtons(onEdit, onDelete));
        this.id = id;
        this.tag = tag;
    }

    /**
     * Order is edit, then delete. A null callback leaves its button out, so both null gives an
     * empty list.
     */
    private static List<ActionStripListEntry.ButtonModel> editButtons(@Nullable Runnable onEdit, @Nullable Runnable onDelete) {
        List<ActionStripListEntry.ButtonModel> buttons = new java.util.ArrayList<>();
        if (onEdit != null) {
            buttons.add(ActionStripListEntry.rowIconButton(
                    PondererGuiIcons.EDIT_SCENE.asStencil(12), onEdit,
                    () -> List.of(Component.translatable("ponderer.ui.custom_tag.edit")), () -> true, false));
        }
        if (onDelete != null) {
            buttons.add(ActionStripListEntry.rowIconButton(
                    PondererGuiIcons.REMOVE.asStencil(12), onDelete,
                    () -> List.of(Component.translatable("ponderer.ui.custom_tag.delete")), () -> true, true));
        }
        return buttons;
    }

    @Override
    protected void renderIcon(GuiGraphics graphics, int x, int y) {
        if (tag != null) {
            tag.render(graphics, x, y);
        } else {
            super.renderIcon(graphics, x, y);
        }
    }

    @Override
    public Component getNarration() {
        // Reads the title followed by the raw id, separated by a comma.
        return Component.literal(title(tag) + ", " + id);
    }

    private static String title(@Nullable PonderTag tag) {
        return tag == null ? UIText.of("ponderer.ui.scene_tags.unavailable") : tag.getTitle();
    }

    /**
     * Builds the title line and the id line, then the description wrapped into gray lines; a null
     * tag uses the unavailable tooltip text.
     */
    private static List<Component> tooltip(String id, @Nullable PonderTag tag) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(title(tag)));
        lines.add(Component.literal(id));
        lines.addAll(FontHelper.cutTextComponent(Component.literal(
                tag == null ? UIText.of("ponderer.ui.scene_tags.unavailable.tooltip") : tag.getDescription()), FontHelper.Palette.ALL_GRAY));
        return lines;
    }
}
