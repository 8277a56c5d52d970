/*
 * Builds a selectable list row for one Ponder tag id, where the tag itself may be null when
 * unavailable. All row text is supplied lazily to SelectionRowListEntry: a title, the id, a
 * combined string of title, id and description, and a tooltip. A null tag swaps in placeholder
 * text from UIText. Edit and delete icon buttons are added only for the callbacks that are given,
 * and the tag's own icon replaces the default one when present.
 */
package com.cytadex.ponderer.ui.catnip;

import com.cytadex.ponderer.ui.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.createmod.catnip.lang.FontHelper;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

/** Selectable row for one Ponder tag, with optional edit and delete buttons. */
public class PonderTagListEntry extends SelectionRowListEntry {
    private final String id;
    private final @Nullable PonderTag tag;

    public PonderTagListEntry(String id, @Nullable PonderTag tag, BooleanSupplier selected,
            Runnable onToggle) {
        // This constructor passes no callbacks, so the row has no edit or delete buttons.
        this(id, tag, selected, onToggle, null, null);
    }

    public PonderTagListEntry(String id, @Nullable PonderTag tag, BooleanSupplier selected,
            Runnable onToggle, @Nullable Runnable onEdit, @Nullable Runnable onDelete) {
        // The combined string leaves out the description when the tag is null; the empty stack
        // means the parent has no item to show for this row.
        super(() -> title(tag), () -> id,
                () -> title(tag) + " " + id + " "
                        + (tag == null ? "" : tag.getDescription()),
                selected, onToggle, () -> tooltip(id, tag), () -> class_1799.field_8037,
                editButtons(onEdit, onDelete));
        this.id = id;
        this.tag = tag;
    }

    /**
     * Buttons keep the order edit then delete, and each is added only when its callback is
     * non-null, so the list may be empty.
     */
    private static List<ActionStripListEntry.ButtonModel> editButtons(
            @Nullable Runnable onEdit, @Nullable Runnable onDelete) {
        List<ActionStripListEntry.ButtonModel> buttons = new ArrayList<>();
        if (onEdit != null)
            buttons.add(ActionStripListEntry.rowIconButton(
                    PondererGuiIcons.EDIT_SCENE.asStencil(12), onEdit,
                    () -> List.<class_2561>of(
                            class_2561.method_43471(
                                    "ponderer.ui.custom_tag.edit")),
                    () -> true, false));
        if (onDelete != null)
            buttons.add(ActionStripListEntry.rowIconButton(
                    PondererGuiIcons.REMOVE.asStencil(12), onDelete,
                    () -> List.<class_2561>of(
                            class_2561.method_43471(
                                    "ponderer.ui.custom_tag.delete")),
                    () -> true, true));
        return buttons;
    }

    @Override
    protected void renderIcon(class_332 graphics, int x, int y) {
        // Without a tag there is nothing of its own to draw, so the parent's icon is used.
        if (tag != null)
            tag.render(graphics, x, y);
        else
            super.renderIcon(graphics, x, y);
    }

    /**
     * Joins the title and id, for example "Title, mod:tag", with the placeholder title when the
     * tag is null.
     */
    @Override
    public class_2561 method_37006() {
        return class_2561.method_43470(title(tag) + ", " + id);
    }

    private static String title(@Nullable PonderTag tag) {
        return tag == null
                ? UIText.of("ponderer.ui.scene_tags.unavailable")
                : tag.getTitle();
    }

    /**
     * The first two lines are the title and the id; the description, or the unavailable text, is
     * wrapped into gray lines after them.
     */
    private static List<class_2561> tooltip(String id, @Nullable PonderTag tag) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43470(title(tag)));
        lines.add(class_2561.method_43470(id));
        lines.addAll(FontHelper.cutTextComponent(class_2561.method_43470(tag == null
                ? UIText.of("ponderer.ui.scene_tags.unavailable.tooltip")
                : tag.getDescription()), FontHelper.Palette.ALL_GRAY));
        return lines;
    }
}
