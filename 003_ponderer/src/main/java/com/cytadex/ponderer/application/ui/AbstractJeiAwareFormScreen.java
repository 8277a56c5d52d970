/*
 * Makes form text fields usable with JEI. Fields with an ingredient mode become drop targets whose
 * slot areas are clipped to the visible list. The screen reports bounds around the list, plus the
 * area of an open item-tag dropdown. Each field id keeps one dropdown, created on first attach,
 * and at most one dropdown is active at a time. The active one is chosen on hover during render,
 * scroll and click, and kept while the mouse stays over its field or popup and its options still
 * refresh.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.PlainTextListEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

/** Shared base for forms whose text fields can act as JEI ingredient targets. */
public abstract class AbstractJeiAwareFormScreen extends AbstractStatefulDeclarativeFormScreen implements JeiAwareScreen {
    /**
     * Insertion-ordered, so when hovered fields overlap, the first attached dropdown wins the
     * search in hoveredItemTagDropdown.
     */
    private final Map<String, ItemTagDropdown> itemTagDropdowns = new LinkedHashMap<>();
    /**
     * The dropdown currently open, or null; reset and searched again by hoveredItemTagDropdown.
     */
    @Nullable
    private ItemTagDropdown activeItemTagDropdown;

    protected AbstractJeiAwareFormScreen(@Nullable Screen parent, String scopeKey, String titleKey, int preferredListWidth) {
        super(parent, scopeKey, titleKey, preferredListWidth);
    }

    protected AbstractJeiAwareFormScreen(@Nullable Screen parent, String scopeKey, String titleKey) {
        super(parent, scopeKey, titleKey);
    }

    public final void attachItemTagDropdown(String fieldId, PlainTextListEntry entry) {
        // Attaching an id that is already present reuses its dropdown and points it at the given
        // entry.
        itemTagDropdowns.computeIfAbsent(fieldId, ignored -> new ItemTagDropdown(entry)).attach(entry);
    }

    public final boolean hasJeiIngredientFields() {
        // True when any list entry is a text field with an ingredient mode; a missing list counts
        // as none.
        return list != null && list.children().stream().anyMatch(entry ->
                entry instanceof PlainTextListEntry textEntry && textEntry.ingredientMode() != null);
    }

    public final boolean shouldShowJei() {
        return width > 0 && height > 0 && hasJeiIngredientFields();
    }

    public List<Rect2i> getJeiExtraAreas() {
        return activeItemTagDropdown != null && isDropdownFieldVisible(activeItemTagDropdown)
                ? List.of(activeItemTagDropdown.occupiedArea()) : List.of();
    }

    @Override
    public List<IngredientTarget> getJeiIngredientTargets() {
        List<IngredientTarget> targets = new ArrayList<>();
        if (list == null) return targets;
        for (ConfigScreenList.Entry entry : list.children()) {
            if (!(entry instanceof PlainTextListEntry textEntry) || textEntry.ingredientMode() == null) continue;
            var area = textEntry.ingredientSlotArea();
            if (area == null) continue;
            // Clip the slot to the list bounds: a slot at y 30, height 18, with the list top at 40
            // becomes y 40, height 8, and slots fully outside are skipped.
            int left = Math.max(area.getX(), list.getX());
            int top = Math.max(area.getY(), list.getY());
            int right = Math.min(area.getX() + area.getWidth(), list.getRight());
            int bottom = Math.min(area.getY() + area.getHeight(), list.getBottom());
            if (right <= left || bottom <= top) continue;
            targets.add(new IngredientTarget(textEntry.field(), textEntry.ingredientMode(),
                    new Rect2i(left, top, right - left, bottom - top)));
        }
        return targets;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Rendered areas are cleared at the start of each frame so areas from earlier frames are
        // not reused.
        if (list != null) for (ConfigScreenList.Entry entry : list.children()) if (entry instanceof PlainTextListEntry textEntry) textEntry.clearRenderedAreas();
        super.render(graphics, mouseX, mouseY, partialTicks);
        if (list != null && list.isMouseOver(mouseX, mouseY)) {
            for (ConfigScreenList.Entry entry : list.children()) if (entry instanceof PlainTextListEntry textEntry) textEntry.renderIngredientTooltip(graphics, mouseX, mouseY);
        }
        // The hover lookup runs every frame, so hovering a field is enough to open its dropdown.
        var hoveredDropdown = hoveredItemTagDropdown(mouseX, mouseY);
        if (hoveredDropdown != null) hoveredDropdown.render(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        var hoveredDropdown = hoveredItemTagDropdown(mouseX, mouseY);
        // The dropdown gets the scroll first, and the form scrolls only if the dropdown does not
        // consume it.
        return (hoveredDropdown != null && hoveredDropdown.scroll(mouseX, mouseY, scrollY))
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        var hoveredDropdown = hoveredItemTagDropdown(mouseX, mouseY);
        return (hoveredDropdown != null && hoveredDropdown.click(mouseX, mouseY, button)) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Nullable
    private ItemTagDropdown hoveredItemTagDropdown(double mouseX, double mouseY) {
        // The active dropdown stays while its field is visible and the mouse is over its popup or
        // field; if refreshOptions returns false, it falls through and is cleared.
        if (activeItemTagDropdown != null && isDropdownFieldVisible(activeItemTagDropdown) && (activeItemTagDropdown.isOverPopup(mouseX, mouseY)
                || isOverDropdownField(activeItemTagDropdown, mouseX, mouseY))) {
            if (activeItemTagDropdown.refreshOptions()) {
                // A kept dropdown is laid out again against the current screen size.
                activeItemTagDropdown.layout(width, height);
                return activeItemTagDropdown;
            }
        }
        // Otherwise, the first dropdown in insertion order with a visible, hovered field and
        // refreshed options is opened and made active.
        activeItemTagDropdown = null;
        for (ItemTagDropdown dropdown : itemTagDropdowns.values()) {
            if (isDropdownFieldVisible(dropdown) && isOverDropdownField(dropdown, mouseX, mouseY) && dropdown.refreshOptions()) {
                activeItemTagDropdown = dropdown;
                dropdown.open(width, height);
                return dropdown;
            }
        }
        return null;
    }

    private boolean isDropdownFieldVisible(ItemTagDropdown dropdown) {
        if (list == null || !list.children().contains(dropdown.entry())) return false;
        var area = dropdown.entry().renderedFieldArea();
        // A field counts as visible if its rendered area overlaps the list vertically at all; a
        // null area counts as hidden.
        return area != null && area.getY() < list.getBottom() && area.getY() + area.getHeight() > list.getY();
    }

    private boolean isOverDropdownField(ItemTagDropdown dropdown, double mouseX, double mouseY) {
        // The mouse must also be inside the list, so a field scrolled partly out cannot be hovered
        // beyond the list edge.
        return list != null && list.isMouseOver(mouseX, mouseY) && dropdown.isOverField(mouseX, mouseY);
    }

    // Screen bounds reported to JEI, around the form list.
    @Override public int getGuiLeft() { return width / 2 - currentListWidthValue() / 2 - 40; }
    @Override public int getGuiTop() { return 35; }
    /**
     * The width adds 40 on each side of the list, matching getGuiLeft; for screen 400 and list
     * 200, left is 400/2 - 100 - 40 = 60 and width is 280.
     */
    @Override public int getGuiWidth() { return currentListWidthValue() + 80; }
    /**
     * The top is fixed at 35 and the height is screen height minus 60, so a screen height of 240
     * spans 35 to 215, leaving 25 below.
     */
    @Override public int getGuiHeight() { return height - 60; }
}
