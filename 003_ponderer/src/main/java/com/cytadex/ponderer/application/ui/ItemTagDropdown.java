/*
 * Keeps a scrollable popup of choices for an item text field: the resolved item's registry ID
 * first, then that item's tags as "#"-prefixed strings in sorted order. refreshOptions turns the
 * field's text into an item and rebuilds the options. open and layout then size the popup and
 * place it below or above the field inside the screen. scroll, click and render all share bounds,
 * firstVisible and visibleRows. Choosing a row writes it back into the field, and the current
 * selection is found by matching the field's normalized text against the options. layout should
 * follow refreshOptions so that visibleRows fits the current option count.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.PlainTextListEntry;
import com.cytadex.ponderer.runtime.api.SceneItemBindings;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigTextField;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** A popup listing an item's ID and its tags for an item field. */
final class ItemTagDropdown {
    private static final int ROW_HEIGHT = 14;
    private static final int PADDING = 4;
    /**
     * Caps the popup at eight rows; when there are more options they scroll.
     */
    private static final int MAX_VISIBLE_ROWS = 8;

    private PlainTextListEntry entry;
    @Nullable
    private Item sourceItem;
    /**
     * Holds the last trimmed field text that was resolved, so the item lookup only runs again when
     * the text changes; select also sets it, so choosing a row never triggers a new lookup.
     */
    private String observedValue = "";
    private List<String> options = List.of();
    private Rect2i bounds = new Rect2i(0, 0, 0, 0);
    /**
     * Option index shown in the top row; layout, scroll and revealSelection clamp it to
     * 0..options.size() - visibleRows.
     */
    private int firstVisible;
    private int visibleRows;

    ItemTagDropdown(PlainTextListEntry entry) {
        this.entry = entry;
    }

    /**
     * Rebinds the popup to another entry but keeps the resolved item, options and scroll position.
     */
    void attach(PlainTextListEntry entry) {
        this.entry = entry;
    }

    PlainTextListEntry entry() {
        return entry;
    }

    /**
     * Returns true when an item was resolved; the options then hold at least its ID. For an item
     * with two tags the result is [its ID, "#tagA", "#tagB"], with the tags sorted as strings.
     */
    boolean refreshOptions() {
        String value = entry.field().getValue().trim();
        ResourceLocation id = SceneItemBindings.id(value);
        if (!value.equals(observedValue)) {
            observedValue = value;
            // A null result from SceneItemBindings.id clears the item, which leaves the options
            // empty below.
            if (id == null) {
                sourceItem = null;
            } else if (!SceneItemBindings.isTag(value)) {
                // A plain ID is looked up directly; unknown IDs and air both count as no item.
                sourceItem = BuiltInRegistries.ITEM.getOptional(id)
                        .filter(item -> item != Items.AIR).orElse(null);
            } else if (sourceItem == null
                || !sourceItem.builtInRegistryHolder().is(
                    TagKey.create(Registries.ITEM, id))) {
                List<ResourceLocation> resolved = SceneItemBindings.resolve(List.of(value));
                sourceItem = resolved.isEmpty() ? null
                    : BuiltInRegistries.ITEM.get(resolved.getFirst());
            }
        }

        if (sourceItem == null) {
            options = List.of();
            return false;
        }

        List<String> refreshed = new ArrayList<>();
        // The ID sits at index 0, and selectedIndex falls back to that index.
        refreshed.add(BuiltInRegistries.ITEM.getKey(sourceItem).toString());
        sourceItem.builtInRegistryHolder().tags()
            .map(tag -> "#" + tag.location())
            .sorted()
            .forEach(refreshed::add);
        options = List.copyOf(refreshed);
        return true;
    }

    /**
     * Starts the window so the selection is on the last of at most eight rows: selected index 10
     * gives firstVisible 3. layout then clamps this, and revealSelection adjusts it to the real
     * row count.
     */
    void open(int screenWidth, int screenHeight) {
        firstVisible = Math.max(0, selectedIndex() - MAX_VISIBLE_ROWS + 1);
        layout(screenWidth, screenHeight);
        revealSelection();
    }

    void layout(int screenWidth, int screenHeight) {
        ConfigTextField field = entry.field();
        Font font = Minecraft.getInstance().font;
        int widest = field.getWidth();
        for (String option : options) {
            // Each option needs its text width plus 8 and PADDING; the field width is the minimum.
            widest = Math.max(widest, font.width(option) + 8 + PADDING);
        }
        // Width is capped at the screen width minus 8. The left edge follows the field's x minus 1
        // but is clamped to stay PADDING from both screen edges.
        int popupWidth = Math.min(widest, Math.max(1, screenWidth - 8));
        int left = Math.max(PADDING, Math.min(field.getX() - 1,
            screenWidth - popupWidth - PADDING));

        int below = screenHeight - PADDING - (field.getY() + field.getHeight());
        int above = field.getY() - PADDING;
        // Opens below when there is room for min(3, n) rows plus padding, or when below is at
        // least above. With below 36 and three options, 8 + 42 = 50 does not fit, so it opens
        // above if above is larger.
        boolean openBelow = below >= PADDING * 2 + Math.min(3, options.size()) * ROW_HEIGHT
            || below >= above;
        int available = openBelow ? below : above;
        // Fits as many rows as the chosen side allows, from 1 up to 8, but never more than there
        // are options; 76 pixels gives (76 - 8) / 14 = 4 rows.
        visibleRows = Math.min(options.size(),
            Math.min(MAX_VISIBLE_ROWS, Math.max(1, (available - PADDING * 2) / ROW_HEIGHT)));
        int popupHeight = PADDING * 2 + visibleRows * ROW_HEIGHT;
        int top = openBelow ? field.getY() + field.getHeight() : field.getY() - popupHeight;
        bounds = new Rect2i(left, top, popupWidth, popupHeight);
        // Keeps the last window full after a resize or a change in the option count.
        firstVisible = Math.max(0, Math.min(firstVisible, options.size() - visibleRows));
    }

    boolean isOverField(double mouseX, double mouseY) {
        return contains(entry.renderedFieldArea(), mouseX, mouseY);
    }

    boolean isOverPopup(double mouseX, double mouseY) {
        return contains(bounds, mouseX, mouseY);
    }

    Rect2i occupiedArea() {
        return bounds;
    }

    /**
     * Wheel up (positive delta) moves by -1. Over the field it cycles the selection with
     * wraparound, so up from index 0 goes to the last option, and writes it into the field. Over
     * the popup it only scrolls the view. Returns whether the event was consumed.
     */
    boolean scroll(double mouseX, double mouseY, double delta) {
        if (delta == 0) {
            return false;
        }
        int direction = delta > 0 ? -1 : 1;
        if (isOverField(mouseX, mouseY)) {
            select(Math.floorMod(selectedIndex() + direction, options.size()));
            revealSelection();
            return true;
        }
        if (isOverPopup(mouseX, mouseY)) {
            firstVisible = Math.max(
                0, Math.min(firstVisible + direction, options.size() - visibleRows));
            return true;
        }
        return false;
    }

    /**
     * Any button inside the popup is consumed, but only the left button (0) on a row selects;
     * padding areas do nothing.
     */
    boolean click(double mouseX, double mouseY, int button) {
        if (!isOverPopup(mouseX, mouseY)) {
            return false;
        }
        if (button == 0) {
            int row = hoveredRow(mouseX, mouseY);
            if (row >= 0) {
                select(firstVisible + row);
            }
        }
        return true;
    }

    void render(GuiGraphics graphics, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        int left = bounds.getX();
        int top = bounds.getY();
        int right = left + bounds.getWidth();
        int rowTop = top + PADDING;
        int hovered = hoveredRow(mouseX, mouseY);
        int selected = selectedIndex();
        // Leaves room for padding and the scrollbar; longer options are cut to this width, and the
        // full text appears as a tooltip when hovered.
        int textWidth = Math.max(1, bounds.getWidth() - PADDING * 2 - 4);

        graphics.pose().pushPose();
        // Raises the popup in z so it draws over the surrounding widgets.
        graphics.pose().translate(0, 0, 500);
        new BoxElement()
            .withBackground(BoxElement.COLOR_BACKGROUND_FLAT)
            .gradientBorder(AbstractSimiWidget.COLOR_IDLE)
            .withBorderOffset(-2)
            .withBounds(bounds.getWidth(), bounds.getHeight())
            .at(left, top)
            .render(graphics);

        for (int row = 0; row < visibleRows; row++) {
            int index = firstVisible + row;
            int y = rowTop + row * ROW_HEIGHT;
            if (row == hovered) {
                graphics.fill(left + 1, y, right - 1, y + ROW_HEIGHT,
                    AbstractSimiWidget.COLOR_DISABLED.getFirst().getRGB());
            }
            graphics.drawString(font,
                font.plainSubstrByWidth(options.get(index), textWidth),
                left + PADDING + 2,
                y + 3,
                (index == selected
                    ? UIRenderHelper.COLOR_TEXT_STRONG_ACCENT
                    : UIRenderHelper.COLOR_TEXT).getFirst().getRGB());
        }

        // Drawn only when options overflow, which also keeps the divisor options.size() -
        // visibleRows above zero.
        if (options.size() > visibleRows) {
            int trackHeight = visibleRows * ROW_HEIGHT;
            // The thumb is proportional but at least 8 pixels. With 8 rows (track 112) and 20
            // options it is 112*8/20 = 44; at firstVisible 6 of a maximum of 12 it sits at rowTop
            // + 68*6/12 = rowTop + 34.
            int thumbHeight = Math.max(8, trackHeight * visibleRows / options.size());
            int thumbTop = rowTop
                + (trackHeight - thumbHeight) * firstVisible / (options.size() - visibleRows);
            graphics.fillGradient(right - PADDING + 1, rowTop,
                right - PADDING + 3, rowTop + trackHeight,
                AbstractSimiWidget.COLOR_DISABLED.getFirst().getRGB(),
                AbstractSimiWidget.COLOR_DISABLED.getSecond().getRGB());
            graphics.fillGradient(right - PADDING + 1, thumbTop,
                right - PADDING + 3, thumbTop + thumbHeight,
                AbstractSimiWidget.COLOR_IDLE.getFirst().getRGB(),
                AbstractSimiWidget.COLOR_IDLE.getSecond().getRGB());
        }

        if (hovered >= 0 && font.width(options.get(firstVisible + hovered)) > textWidth) {
            graphics.renderTooltip(font,
                Component.literal(options.get(firstVisible + hovered)), mouseX, mouseY);
        }
        graphics.flush();
        graphics.pose().popPose();
    }

    /**
     * observedValue is set before the field, so the next refreshOptions sees no change and keeps
     * the same item; the cursor goes to the start so the beginning of a long ID stays visible.
     */
    private void select(int index) {
        observedValue = options.get(index);
        entry.setValue(observedValue);
        entry.field().setFocused(true);
        entry.field().moveCursorToStart(false);
    }

    /**
     * Normalizes the field text through SceneItemBindings.id and adds "#" back for tags, so the
     * text can match an option string; text that matches no option maps to 0, the ID row.
     */
    private int selectedIndex() {
        ResourceLocation id = SceneItemBindings.id(entry.field().getValue());
        String normalized = (SceneItemBindings.isTag(entry.field().getValue()) ? "#" : "") + id;
        return Math.max(0, options.indexOf(normalized));
    }

    /**
     * Scrolls as little as possible to show the selection: with 4 rows, firstVisible 0 and
     * selection 6, firstVisible becomes 3.
     */
    private void revealSelection() {
        int selected = selectedIndex();
        if (selected < firstVisible) {
            firstVisible = selected;
        }
        if (selected >= firstVisible + visibleRows) {
            firstVisible = selected - visibleRows + 1;
        }
        firstVisible = Math.max(0, Math.min(firstVisible, options.size() - visibleRows));
    }

    /**
     * Returns a row relative to firstVisible, or -1 outside the popup or in the top or bottom
     * padding.
     */
    private int hoveredRow(double mouseX, double mouseY) {
        if (!isOverPopup(mouseX, mouseY)) {
            return -1;
        }
        double y = mouseY - bounds.getY() - PADDING;
        int row = (int) (y / ROW_HEIGHT);
        return y < 0 || row >= visibleRows ? -1 : row;
    }

    /**
     * Uses half-open bounds, and a null area contains nothing.
     */
    private static boolean contains(@Nullable Rect2i area, double mouseX, double mouseY) {
        return area != null
            && mouseX >= area.getX()
            && mouseY >= area.getY()
            && mouseX < area.getX() + area.getWidth()
            && mouseY < area.getY() + area.getHeight();
    }
}
