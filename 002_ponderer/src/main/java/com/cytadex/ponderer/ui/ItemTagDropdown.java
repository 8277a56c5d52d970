/*
 * Shows a popup list under or over a text field, offering an item id and every tag that item has,
 * and writes the chosen entry back into the field. refreshOptions reads the field text and finds a
 * source item, either from the id or from the first item of a tag. It then rebuilds the options.
 * layout sets bounds and visibleRows from those options and the screen size. scroll, click and
 * render all rely on that state, so layout must run after refreshOptions and before they are used.
 * The fields options, bounds, firstVisible and visibleRows are shared by every method, and select
 * feeds its choice back through observedValue.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ponder.SceneItemBindings;
import com.cytadex.ponderer.ui.catnip.PlainTextListEntry;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigTextField;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_6862;
import net.minecraft.class_768;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Keeps the popup state from frame to frame; attach swaps the entry but keeps the scroll position
 * and the cached source item.
 */
final class ItemTagDropdown {
    private static final int ROW_HEIGHT = 14;
    private static final int PADDING = 4;
    private static final int MAX_VISIBLE_ROWS = 8;

    private PlainTextListEntry entry;
    @Nullable
    private class_1792 sourceItem;
    /**
     * Holds the last trimmed field text that was resolved, so refreshOptions finds the source item
     * again only when the text changes.
     */
    private String observedValue = "";
    private List<String> options = List.of();
    private class_768 bounds = new class_768(0, 0, 0, 0);
    /**
     * Index into options of the top visible row, kept within 0 to options.size() - visibleRows.
     */
    private int firstVisible;
    private int visibleRows;

    ItemTagDropdown(PlainTextListEntry entry) {
        this.entry = entry;
    }

    void attach(PlainTextListEntry entry) {
        this.entry = entry;
    }

    PlainTextListEntry entry() {
        return entry;
    }

    /**
     * Returns false and clears options when no source item can be found.
     */
    boolean refreshOptions() {
        String value = entry.field().method_1882().trim();
        class_2960 id = SceneItemBindings.id(value);
        if (!value.equals(observedValue)) {
            observedValue = value;
            if (id == null) {
                sourceItem = null;
            } else if (!SceneItemBindings.isTag(value)) {
                sourceItem = class_7923.field_41178.method_17966(id)
                        .filter(item -> item != class_1802.field_8162)
                        .orElse(null);
            } else if (sourceItem == null || !sourceItem.method_40131()
                    .method_40220(class_6862.method_40092(class_7924.field_41197, id))) {
                List<class_2960> resolved = SceneItemBindings.resolve(List.of(value));
                sourceItem = resolved.isEmpty() ? null : class_7923.field_41178.method_10223(resolved.get(0));
            }
        }
        if (sourceItem == null) {
            options = List.of();
            return false;
        }
        // Option order is the item id at index 0, then its tags with a "#" prefix, sorted;
        // selectedIndex falls back to 0, so unmatched text highlights the item id.
        List<String> refreshed = new ArrayList<>();
        refreshed.add(class_7923.field_41178.method_10221(sourceItem).toString());
        sourceItem.method_40131().method_40228()
                .map(tag -> "#" + tag.comp_327())
                .sorted()
                .forEach(refreshed::add);
        options = List.copyOf(refreshed);
        return true;
    }

    void open(int screenWidth, int screenHeight) {
        // Starts with the selection in the last row of a full window; layout then clamps it and
        // revealSelection makes sure it shows.
        firstVisible = Math.max(0, selectedIndex() - MAX_VISIBLE_ROWS + 1);
        layout(screenWidth, screenHeight);
        revealSelection();
    }

    void layout(int screenWidth, int screenHeight) {
        ConfigTextField field = entry.field();
        class_327 font = class_310.method_1551().field_1772;
        // Width starts at the field width, grows to the widest option plus 8 + PADDING, and is
        // capped at the screen width less padding on both sides, never below 1.
        int widest = field.method_25368();
        for (String option : options) {
            widest = Math.max(widest, font.method_1727(option) + 8 + PADDING);
        }
        int popupWidth = Math.min(widest, Math.max(1, screenWidth - 2 * PADDING));
        // Sits 1px left of the field, moved left so its right edge stays 4px from the screen edge,
        // and never starts left of PADDING.
        int left = Math.max(PADDING, Math.min(field.method_46426() - 1,
                screenWidth - popupWidth - 4));
        int below = screenHeight - 4 - (field.method_46427() + field.method_25364());
        int above = field.method_46427() - 4;
        // Opens below if there is room there for up to three rows plus padding, or if below has at
        // least as much room as above. Example: screen 240 high, field at y 200, 20 high: below
        // 16, above 196, 16 < 50, so it opens above.
        boolean openBelow = below >= 2 * PADDING + Math.min(3, options.size()) * ROW_HEIGHT
                || below >= above;
        int available = openBelow ? below : above;
        // Continuing the example: (196 - 8) / 14 = 13 rows fit, capped at 8, so the height is 120
        // and the top is 200 - 120 = 80.
        visibleRows = Math.min(options.size(), Math.min(MAX_VISIBLE_ROWS,
                Math.max(1, (available - 2 * PADDING) / ROW_HEIGHT)));
        int popupHeight = 2 * PADDING + visibleRows * ROW_HEIGHT;
        int top = openBelow ? field.method_46427() + field.method_25364()
                : field.method_46427() - popupHeight;
        bounds = new class_768(left, top, popupWidth, popupHeight);
        // Clamps again because the option count or row count may have shrunk since the last
        // layout.
        firstVisible = Math.max(0, Math.min(firstVisible, options.size() - visibleRows));
    }

    boolean isOverField(double mouseX, double mouseY) {
        return contains(entry.renderedFieldArea(), mouseX, mouseY);
    }

    boolean isOverPopup(double mouseX, double mouseY) {
        return contains(bounds, mouseX, mouseY);
    }

    class_768 occupiedArea() {
        return bounds;
    }

    boolean scroll(double mouseX, double mouseY, double delta) {
        if (delta == 0)
            return false;
        // A positive delta (wheel up) moves one row toward the start.
        int direction = delta > 0 ? -1 : 1;
        if (isOverField(mouseX, mouseY)) {
            // Over the field, the wheel cycles the selection with wraparound, so moving up from
            // index 0 selects the last option.
            select(Math.floorMod(selectedIndex() + direction, options.size()));
            revealSelection();
            return true;
        }
        if (isOverPopup(mouseX, mouseY)) {
            // Over the popup, the wheel only moves the view by one row and leaves the selection as
            // it is.
            firstVisible =
                    Math.max(0, Math.min(firstVisible + direction, options.size() - visibleRows));
            return true;
        }
        return false;
    }

    boolean click(double mouseX, double mouseY, int button) {
        if (!isOverPopup(mouseX, mouseY))
            return false;
        // Only the left button selects, but any click inside the popup is consumed.
        if (button == 0) {
            int row = hoveredRow(mouseX, mouseY);
            if (row >= 0)
                select(firstVisible + row);
        }
        return true;
    }

    void render(class_332 graphics, int mouseX, int mouseY) {
        class_327 font = class_310.method_1551().field_1772;
        int left = bounds.method_3321();
        int top = bounds.method_3322();
        int right = left + bounds.method_3319();
        int rowTop = top + PADDING;
        int hovered = hoveredRow(mouseX, mouseY);
        int selected = selectedIndex();
        // Leaves room on the right for the scrollbar.
        int textWidth = Math.max(1, bounds.method_3319() - 8 - PADDING);
        graphics.method_51448().method_22903();
        // Draw above the surrounding widgets
        graphics.method_51448().method_46416(0, 0, 500);
        new BoxElement().withBackground(BoxElement.COLOR_BACKGROUND_FLAT)
                .gradientBorder(AbstractSimiWidget.COLOR_IDLE).withBorderOffset(-2)
                .withBounds(bounds.method_3319(), bounds.method_3320())
                .at(left, top)
                .render(graphics);
        for (int row = 0; row < visibleRows; row++) {
            int index = firstVisible + row;
            int y = rowTop + row * ROW_HEIGHT;
            if (row == hovered) {
                graphics.method_25294(left + 1, y, right - 1, y + ROW_HEIGHT,
                        AbstractSimiWidget.COLOR_DISABLED.getFirst().getRGB());
            }
            graphics.method_25303(font, font.method_27523(options.get(index), textWidth),
                    left + PADDING + 2, y + 3,
                    (index == selected ? UIRenderHelper.COLOR_TEXT_STRONG_ACCENT
                            : UIRenderHelper.COLOR_TEXT).getFirst().getRGB());
        }
        if (options.size() > visibleRows) {
            int trackHeight = visibleRows * ROW_HEIGHT;
            // The thumb length matches the visible fraction, with a minimum of 8px. Example: 8 of
            // 20 rows gives a 112px track and a 44px thumb; at firstVisible 12 its top is 68px
            // down, which ends it flush with the track end.
            int thumbHeight = Math.max(8, trackHeight * visibleRows / options.size());
            int thumbTop = rowTop +
                    (trackHeight - thumbHeight) * firstVisible / (options.size() - visibleRows);
            graphics.method_25296(right - 3, rowTop,
                    right - 1, rowTop + trackHeight,
                    AbstractSimiWidget.COLOR_DISABLED.getFirst().getRGB(),
                    AbstractSimiWidget.COLOR_DISABLED.getSecond().getRGB());
            graphics.method_25296(right - 3, thumbTop,
                    right - 1, thumbTop + thumbHeight,
                    AbstractSimiWidget.COLOR_IDLE.getFirst().getRGB(),
                    AbstractSimiWidget.COLOR_IDLE.getSecond().getRGB());
        }
        // Shows the full text as a tooltip only when the hovered option was cut short.
        if (hovered >= 0 && font.method_1727(options.get(firstVisible + hovered)) > textWidth) {
            graphics.method_51438(font, class_2561.method_43470(options.get(firstVisible + hovered)),
                    mouseX, mouseY);
        }
        // Flushes while the raised z-translation is still pushed, so the batched popup draws above
        // other widgets.
        graphics.method_51452();
        graphics.method_51448().method_22909();
    }

    private void select(int index) {
        // Storing the choice first makes the next refreshOptions see unchanged text and keep the
        // current source item.
        observedValue = options.get(index);
        entry.setValue(observedValue);
        entry.field().method_25365(true);
        entry.field().method_1870();
    }

    private int selectedIndex() {
        class_2960 id = SceneItemBindings.id(entry.field().method_1882());
        // Normalizes the field text to the same "#"-prefixed or plain id form used in options.
        String normalized = (SceneItemBindings.isTag(entry.field().method_1882()) ? "#" : "") + id;
        return Math.max(0, options.indexOf(normalized));
    }

    private void revealSelection() {
        int selected = selectedIndex();
        // Scrolls as little as possible to bring the selected row into view.
        if (selected < firstVisible)
            firstVisible = selected;
        if (selected >= firstVisible + visibleRows)
            firstVisible = selected - visibleRows + 1;
        firstVisible = Math.max(0, Math.min(firstVisible, options.size() - visibleRows));
    }

    private int hoveredRow(double mouseX, double mouseY) {
        if (!isOverPopup(mouseX, mouseY))
            return -1;
        // Drops the top padding; the y >= 0 check is needed because casting a small negative value
        // gives row 0.
        double y = mouseY - bounds.method_3322() - PADDING;
        int row = (int) (y / ROW_HEIGHT);
        return y >= 0 && row < visibleRows ? row : -1;
    }

    /**
     * Uses half-open bounds; a null area never contains the point.
     */
    private static boolean contains(@Nullable class_768 area, double mouseX, double mouseY) {
        return area != null && mouseX >= area.method_3321() && mouseY >= area.method_3322()
                && mouseX < area.method_3321() + area.method_3319()
                && mouseY < area.method_3322() + area.method_3320();
    }
}
