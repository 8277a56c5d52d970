/*
 * Lays out one form row whose text field, optional ingredient slot, optional unit text and
 * trailing buttons are placed again on every render call. Render places the trailing buttons from
 * the right edge leftwards, then the unit. The field's left edge and width come from the room that
 * is left, and the slot takes space just before the field. Each render records the screen
 * rectangles of the field and slot, which callers read until clearRenderedAreas drops them. The
 * field, slot and buttons are added to listeners so that the inherited entry passes input to them.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.application.ui.IdFieldMode;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;

/**
 * A labelled text field row. Optional parts: an ingredient slot before the field (in an id mode),
 * a unit after it and trailing buttons at the right end.
 */
public class PlainTextListEntry extends ConfigScreenList.LabeledEntry {
    /**
     * Shared by the field and the trailing buttons so they line up; render centres this height
     * inside the row.
     */
    private static final int FIELD_HEIGHT = 18;
    private final ClippedConfigTextField field;
    @Nullable
    private final String tooltipKey;
    private final List<TrailingButton> trailingButtons = new ArrayList<>();
    @Nullable
    private Supplier<String> unitText;
    @Nullable
    private IdFieldMode ingredientMode;
    @Nullable
    private IngredientSlotWidget ingredientSlot;
    /**
     * Any value of 0 or less means no cap, so the field keeps its default left edge and fills the
     * row.
     */
    private int preferredFieldWidth = -1;
    @Nullable
    private Rect2i renderedFieldArea;
    @Nullable
    private Rect2i renderedSlotArea;

    private record TrailingButton(FormBoxWidget button, Supplier<String> label, IntSupplier color,
                                  @Nullable Supplier<List<Component>> tooltip, int width) {
    }

    public PlainTextListEntry(String labelKey, @Nullable String tooltipKey, @Nullable String hintKey,
                              String value, Consumer<String> onChange) {
        super(UIText.of(labelKey));
        this.tooltipKey = tooltipKey;
        this.field = new ClippedConfigTextField(font, 0, 0, 100, FIELD_HEIGHT);
        field.setMaxLength(4096);
        // A null value becomes empty text.
        field.setValue(value == null ? "" : value);
        if (hintKey != null) field.setHint(UIText.of(hintKey));
        // The responder runs onChange on every text change, including changes made through
        // setValue.
        field.setResponder(onChange);
        listeners.add(field);
    }

    public ClippedConfigTextField field() {
        return field;
    }

    /** Sets the text as typed, so the responder hears it. */
    public void setValue(String value) {
        field.setValue(value);
    }

    /** Caps the field at this width; -1 lets it fill the row. */
    public void setPreferredFieldWidth(int width) {
        this.preferredFieldWidth = width;
    }

    public void setUnitText(Supplier<String> unitText) {
        this.unitText = unitText;
    }

    /** Puts an ingredient slot before the field that previews the id the field holds. */
    public void setIngredientMode(@Nullable IdFieldMode mode) {
        // The old slot leaves listeners before it is replaced, so only the current slot takes
        // input; a null mode removes the slot altogether.
        if (ingredientSlot != null) listeners.remove(ingredientSlot);
        this.ingredientMode = mode;
        // The slot reads field::getValue when it draws, so it always previews the current text.
        this.ingredientSlot = mode == null ? null : new IngredientSlotWidget(mode, field::getValue,
                tooltipKey == null ? null : UIText.of(tooltipKey));
        if (ingredientSlot != null) listeners.add(ingredientSlot);
    }

    @Nullable
    public IdFieldMode ingredientMode() {
        return ingredientMode;
    }

    /** Where the slot was drawn last frame; null when it was not drawn. */
    @Nullable
    public Rect2i ingredientSlotArea() {
        return renderedSlotArea;
    }

    @Nullable
    public Rect2i renderedFieldArea() {
        return renderedFieldArea;
    }

    public void clearRenderedAreas() {
        renderedFieldArea = null;
        renderedSlotArea = null;
    }

    public void renderIngredientTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Draws nothing unless a slot exists, was drawn since the last clear, and the mouse is
        // over it.
        if (ingredientSlot != null && renderedSlotArea != null && ingredientSlot.isMouseOver(mouseX, mouseY))
            ingredientSlot.renderSlotTooltip(graphics, mouseX, mouseY);
    }

    /** Adds a button after the field, width pixels wide, labelled by label. */
    public BoxWidget addTrailingButton(int width, Runnable onClick, Supplier<String> label, IntSupplier color,
                                       @Nullable Supplier<List<Component>> tooltip) {
        FormBoxWidget button = new FormBoxWidget(0, 0, width, FIELD_HEIGHT);
        button.withCallback(onClick);
        trailingButtons.add(new TrailingButton(button, label, color, tooltip, width));
        listeners.add(button);
        return button;
    }

    @Override
    public void tick() {
        super.tick();
        // Trailing buttons are ticked here after the entry's own tick.
        for (TrailingButton trailing : trailingButtons) trailing.button().tick();
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTicks) {
        super.render(graphics, index, y, x, width, height, mouseX, mouseY, hovered, partialTicks);
        int gap = EntryTextSupport.multiControlGap();
        int right = EntryTextSupport.contentRight(x, width);
        // Centres the controls vertically; a row 24 high gives (24 - 18) / 2 = 3, so they sit at y
        // + 3.
        int controlTop = y + (height - FIELD_HEIGHT) / 2;
        // Trailing buttons are laid out from the right end leftwards.
        for (int i = trailingButtons.size() - 1; i >= 0; i--) {
            TrailingButton trailing = trailingButtons.get(i);
            // For widths 20 then 30 and right edge R, the 30-wide button goes at R - 30 and the
            // 20-wide one at R - 50 - gap, so list order reads left to right.
            right -= trailing.width();
            ActionStripListEntry.place(trailing.button(), right, controlTop, trailing.width(), FIELD_HEIGHT);
            right -= gap;
        }
        String unit = unitText == null ? null : unitText.get();
        // A null or empty unit takes no room.
        if (unit != null && !unit.isEmpty()) {
            right -= font.width(unit);
            graphics.drawString(font, unit, right, y + (height - 8) / 2, 0xFFA0A0A0);
            right -= gap;
        }
        // The field starts at two fifths of the row width, but never closer than 60 pixels to x;
        // width 300 gives x + 120, width 100 gives x + 60.
        int fieldLeft = x + Math.max(60, width * 2 / 5);
        // A preferred width can only push the field right, never left of the default; with a slot,
        // its outer size plus a gap is also taken off so slot and field together fit the cap.
        if (preferredFieldWidth > 0) fieldLeft = Math.max(fieldLeft, right - preferredFieldWidth
                - (ingredientSlot == null ? 0 : IngredientSlotWidget.OUTER_SIZE + gap));
        if (ingredientSlot != null) {
            ingredientSlot.setPosition(fieldLeft, y + (height - IngredientSlotWidget.SIZE) / 2);
            ingredientSlot.render(graphics, mouseX, mouseY, partialTicks);
            // The recorded slot area uses SIZE, not OUTER_SIZE, while the field is shifted by
            // OUTER_SIZE plus the gap.
            renderedSlotArea = new Rect2i(ingredientSlot.getX(), ingredientSlot.getY(), IngredientSlotWidget.SIZE, IngredientSlotWidget.SIZE);
            fieldLeft += IngredientSlotWidget.OUTER_SIZE + gap;
        }
        field.setX(fieldLeft);
        field.setY(controlTop);
        // The field is kept at least 10 pixels wide even when the controls on its right leave less
        // room.
        field.setWidth(Math.max(10, right - fieldLeft));
        field.render(graphics, mouseX, mouseY, partialTicks);
        renderedFieldArea = new Rect2i(field.getX(), field.getY(), field.getWidth(), field.getHeight());
        for (TrailingButton trailing : trailingButtons) {
            // The gradient is refreshed from the button's current state before each draw.
            trailing.button().updateGradientFromState();
            trailing.button().render(graphics, mouseX, mouseY, partialTicks);
            EntryTextSupport.drawButtonLabel(graphics, trailing.button(), trailing.label().get(), trailing.color().getAsInt());
            if (trailing.button().isHovered() && trailing.tooltip() != null)
                graphics.renderComponentTooltip(font, trailing.tooltip().get(), mouseX, mouseY);
        }
        // The label tooltip shows only while the mouse is left of the field's final left edge.
        if (hovered && tooltipKey != null && mouseX < fieldLeft)
            graphics.renderComponentTooltip(font, List.of(Component.literal(label), Component.translatable(tooltipKey)), mouseX, mouseY);
    }

    @Override
    public Component getNarration() {
        return Component.literal(label + ": " + field.getValue());
    }
}
