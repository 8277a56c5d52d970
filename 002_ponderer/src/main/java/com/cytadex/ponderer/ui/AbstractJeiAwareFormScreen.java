/*
 * Tracks item tag dropdowns per form field and exposes the form's ingredient fields through
 * JeiAwareScreen. attachItemTagDropdown registers dropdowns by field id. hoveredItemTagDropdown,
 * called from render, scroll and click, keeps or replaces the active dropdown, and
 * getJeiExtraAreas then reports that dropdown's popup. getJeiIngredientTargets clips each entry's
 * ingredient slot to the list bounds, and the getGui methods describe a box around the list.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ui.catnip.PlainTextListEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_768;

public abstract class AbstractJeiAwareFormScreen extends AbstractStatefulDeclarativeFormScreen
        implements JeiAwareScreen {

    /**
     * LinkedHashMap keeps attach order, which is the order hoveredItemTagDropdown scans when
     * choosing a new dropdown.
     */
    private final Map<String, ItemTagDropdown> itemTagDropdowns = new LinkedHashMap<>();

    /**
     * Written only by hoveredItemTagDropdown; getJeiExtraAreas reads whatever the last render or
     * mouse event left here.
     */
    @Nullable
    private ItemTagDropdown activeItemTagDropdown;

    protected AbstractJeiAwareFormScreen(@Nullable class_437 parent,
                                          String scopeKey,
                                          String titleKey,
                                          int preferredListWidth) {
        super(parent, scopeKey, titleKey, preferredListWidth);
    }

    protected AbstractJeiAwareFormScreen(@Nullable class_437 parent,
                                          String scopeKey,
                                          String titleKey) {
        super(parent, scopeKey, titleKey);
    }

    public final void attachItemTagDropdown(String fieldId, PlainTextListEntry entry) {
        // A repeated field id reuses the existing dropdown and reattaches it to the given entry,
        // so one dropdown object persists per id; the constructor's entry only matters on the
        // first call.
        itemTagDropdowns.computeIfAbsent(fieldId, id -> new ItemTagDropdown(entry)).attach(entry);
    }

    public final boolean hasJeiIngredientFields() {
        return list != null && list.method_25396().stream().anyMatch(entry ->
                entry instanceof PlainTextListEntry textEntry && textEntry.ingredientMode() != null);
    }

    public final boolean shouldShowJei() {
        // Both dimensions must be positive and at least one list entry must have a non-null
        // ingredient mode.
        return field_22789 > 0 && field_22790 > 0 && hasJeiIngredientFields();
    }

    public List<class_768> getJeiExtraAreas() {
        return activeItemTagDropdown != null && isDropdownFieldVisible(activeItemTagDropdown)
                ? List.of(activeItemTagDropdown.occupiedArea())
                : List.of();
    }

    @Override
    public List<JeiAwareScreen.IngredientTarget> getJeiIngredientTargets() {
        List<JeiAwareScreen.IngredientTarget> targets = new ArrayList<>();
        if (list == null) {
            return targets;
        }
        for (ConfigScreenList.Entry entry : list.method_25396()) {
            if (!(entry instanceof PlainTextListEntry textEntry) || textEntry.ingredientMode() == null) {
                continue;
            }
            class_768 area = textEntry.ingredientSlotArea();
            if (area == null) {
                continue;
            }
            // Example: a slot at x 10, y 30, 18x18 in a list starting at y 40 becomes the
            // rectangle from 10,40 to 28,48, that is 18x8; a slot ending at or above the list top
            // has no positive size and is skipped.
            int left = Math.max(area.method_3321(), list.getX());
            int top = Math.max(area.method_3322(), list.getY());
            int right = Math.min(area.method_3321() + area.method_3319(), list.getRight());
            int bottom = Math.min(area.method_3322() + area.method_3320(), list.getBottom());
            if (right > left && bottom > top) {
                targets.add(new JeiAwareScreen.IngredientTarget(
                        textEntry.field(),
                        textEntry.ingredientMode(),
                        new class_768(left, top, right - left, bottom - top)));
            }
        }
        return targets;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        // Rendered areas are cleared before the superclass draws, so areas recorded in an earlier
        // frame are not carried into this one.
        if (list != null) {
            for (ConfigScreenList.Entry entry : list.method_25396()) {
                if (entry instanceof PlainTextListEntry textEntry) {
                    textEntry.clearRenderedAreas();
                }
            }
        }
        super.method_25394(graphics, mouseX, mouseY, partialTicks);
        // Tooltips are drawn only while the list reports the mouse, and after the list itself so
        // they sit above it.
        if (list != null && list.method_25405(mouseX, mouseY)) {
            for (ConfigScreenList.Entry entry : list.method_25396()) {
                if (entry instanceof PlainTextListEntry textEntry) {
                    textEntry.renderIngredientTooltip(graphics, mouseX, mouseY);
                }
            }
        }
        // The lookup may switch or drop the active dropdown as the mouse moves; the dropdown found
        // is drawn last.
        ItemTagDropdown dropdown = hoveredItemTagDropdown(mouseX, mouseY);
        if (dropdown != null) {
            dropdown.render(graphics, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        ItemTagDropdown dropdown = hoveredItemTagDropdown(mouseX, mouseY);
        // The dropdown gets the event first; only if it returns false does the form handle it.
        return (dropdown != null && dropdown.scroll(mouseX, mouseY, scrollY))
                || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        ItemTagDropdown dropdown = hoveredItemTagDropdown(mouseX, mouseY);
        return (dropdown != null && dropdown.click(mouseX, mouseY, button))
                || super.method_25402(mouseX, mouseY, button);
    }

    @Nullable
    private ItemTagDropdown hoveredItemTagDropdown(double mouseX, double mouseY) {
        // The active dropdown stays while the mouse is over its popup or its field and
        // refreshOptions still returns true; layout is rerun with the current field_22789 and
        // field_22790 each time.
        if (activeItemTagDropdown != null && isDropdownFieldVisible(activeItemTagDropdown)
                && (activeItemTagDropdown.isOverPopup(mouseX, mouseY)
                || isOverDropdownField(activeItemTagDropdown, mouseX, mouseY))) {
            if (activeItemTagDropdown.refreshOptions()) {
                activeItemTagDropdown.layout(field_22789, field_22790);
                return activeItemTagDropdown;
            }
        }
        // Otherwise the first visible dropdown in attach order whose field is under the mouse and
        // whose refreshOptions returns true becomes active and is opened; if none qualifies the
        // active one stays null.
        activeItemTagDropdown = null;
        for (ItemTagDropdown dropdown : itemTagDropdowns.values()) {
            if (isDropdownFieldVisible(dropdown)
                    && isOverDropdownField(dropdown, mouseX, mouseY)
                    && dropdown.refreshOptions()) {
                activeItemTagDropdown = dropdown;
                dropdown.open(field_22789, field_22790);
                return dropdown;
            }
        }
        return null;
    }

    private boolean isDropdownFieldVisible(ItemTagDropdown dropdown) {
        // An entry no longer in the list, or one with no rendered area, counts as hidden;
        // otherwise any vertical overlap with the list counts as visible.
        if (list == null || !list.method_25396().contains(dropdown.entry())) {
            return false;
        }
        class_768 area = dropdown.entry().renderedFieldArea();
        return area != null && area.method_3322() < list.getBottom()
                && area.method_3322() + area.method_3320() > list.getY();
    }

    private boolean isOverDropdownField(ItemTagDropdown dropdown, double mouseX, double mouseY) {
        return list != null && list.method_25405(mouseX, mouseY) && dropdown.isOverField(mouseX, mouseY);
    }

    @Override
    public int getGuiLeft() {
        // Example: field_22789 400 and a list width of 200 give left 400/2 - 100 - 40 = 60 and
        // width 280, so the box is symmetric about field_22789/2 with 40 extra on each side.
        return field_22789 / 2 - currentListWidthValue() / 2 - 40;
    }

    @Override
    public int getGuiTop() {
        return 35;
    }

    @Override
    public int getGuiWidth() {
        return currentListWidthValue() + 80;
    }

    @Override
    public int getGuiHeight() {
        // With the top fixed at 35, the box ends 25 above field_22790.
        return field_22790 - 60;
    }
}
