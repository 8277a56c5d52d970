/*
 * Each init builds an optional header list, then a content list filling the space between it and
 * the bottom area, then three centred buttons. The rebuild methods run init again through
 * rebuildWidgets, so entries are collected afresh each time. tick keeps the save and discard
 * buttons active only while hasUnsavedChanges holds. Left presses, drags and releases reach the
 * numeric field drag helper before the screen handles them.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.element.TextStencilElement;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A screen that is a list of entries under optional header rows, with back, discard and save
 * buttons at the bottom. Subclasses collect the entries; every rebuild collects them anew.
 */
public abstract class AbstractDeclarativeListScreen extends AbstractDeclarativeScreen {
    private static final int DEFAULT_LIST_WIDTH = 300;
    /**
     * LIST_TOP is where the first list starts. BOTTOM_AREA is kept free for the buttons and the
     * unsaved count.
     */
    private static final int LIST_TOP = 26;
    private static final int BOTTOM_AREA = 52;
    private static final int BUTTON_WIDTH = 70;
    private final int preferredListWidth;
    @Nullable
    protected ConfigScreenList list;
    @Nullable
    protected ConfigScreenList headerList;
    @Nullable
    protected BoxWidget goBack;
    @Nullable
    protected BoxWidget discardChanges;
    @Nullable
    protected BoxWidget saveChanges;
    /**
     * One helper per screen, closed when the screen is removed.
     */
    private final NumericFieldDrag numericDrag = new NumericFieldDrag();

    protected AbstractDeclarativeListScreen(@Nullable Screen parent, String scopeKey, String titleKey, int preferredListWidth) {
        super(parent, scopeKey, titleKey);
        this.preferredListWidth = preferredListWidth;
    }

    protected AbstractDeclarativeListScreen(@Nullable Screen parent, String scopeKey, String titleKey) {
        this(parent, scopeKey, titleKey, DEFAULT_LIST_WIDTH);
    }

    protected abstract void collectEntries(List<ConfigScreenList.Entry> entries);

    protected void collectHeaderEntries(List<ConfigScreenList.Entry> entries) {
    }

    protected int getEntryHeight() {
        return 24;
    }

    protected int getHeaderEntryHeight() {
        return getEntryHeight();
    }

    /** The list's width: the preferred width, narrowed to fit the screen. */
    protected int currentListWidthValue() {
        // A 250-wide screen with a preferred width of 300 gives min(300, 210) = 210. A very narrow
        // screen still gets 120.
        return Math.max(120, Math.min(preferredListWidth, width - 40));
    }

    protected int listHorizontalOffset() {
        return 0;
    }

    protected int contentAreaTop() {
        // When there are headers, the content starts 2 pixels below the header list.
        return headerList == null ? LIST_TOP : headerList.getBottom() + 2;
    }

    protected int contentAreaHeight() {
        // Never shorter than one entry, even on very small screens.
        return Math.max(getEntryHeight(), height - BOTTOM_AREA - contentAreaTop());
    }

    protected boolean isSaveButtonActive() {
        return hasUnsavedChanges();
    }

    protected boolean isDiscardButtonActive() {
        return hasUnsavedChanges();
    }

    @Override
    protected void init() {
        int listWidth = currentListWidthValue();
        int listX = width / 2 - listWidth / 2 + listHorizontalOffset();
        List<ConfigScreenList.Entry> headers = new ArrayList<>();
        collectHeaderEntries(headers);
        // Cleared before each build, so contentAreaTop never measures a header list left over from
        // the last init.
        headerList = null;
        if (!headers.isEmpty()) {
            // Eight pixels of padding: two headers at 24 pixels give 56.
            int headerHeight = headers.size() * getHeaderEntryHeight() + 8;
            headerList = new ConfigScreenList(minecraft, listWidth, headerHeight, LIST_TOP, getHeaderEntryHeight());
            headerList.setX(listX);
            headerList.children().addAll(headers);
            addRenderableWidget(headerList);
        }
        // Must come after the header list, since contentAreaHeight and contentAreaTop read its
        // bottom.
        list = new ConfigScreenList(minecraft, listWidth, contentAreaHeight(), contentAreaTop(), getEntryHeight());
        list.setX(listX);
        collectEntries(list.children());
        addRenderableWidget(list);

        int buttonY = height - 28;
        // Three 70-wide buttons with two 8-pixel gaps span 226 pixels, so the row starts 113
        // pixels left of centre.
        int left = width / 2 - (BUTTON_WIDTH * 3 + 16) / 2;
        goBack = addButton(left, buttonY, "ponderer.ui.back", this::attemptBackToParent);
        discardChanges = addButton(left + BUTTON_WIDTH + 8, buttonY, "ponderer.ui.discard", this::discardEdits);
        saveChanges = addButton(left + (BUTTON_WIDTH + 8) * 2, buttonY, "ponderer.ui.save", this::saveEdits);
        updateButtons();
    }

    private BoxWidget addButton(int x, int y, String key, Runnable action) {
        FormBoxWidget button = new FormBoxWidget(x, y, BUTTON_WIDTH, 20);
        button.withCallback(action);
        button.showingElement(new TextStencilElement(font, Component.translatable(key)).centered(true, true)
                .withBounds(BUTTON_WIDTH, 20));
        return addRenderableWidget(button);
    }

    /** Shows the discard and save buttons as cancel and confirm marks, for screens that pick rather than edit. */
    protected void useConfirmationActionIcons() {
        if (discardChanges != null) discardChanges.showingElement(new TextStencilElement(font, Component.literal("\u2716"))
                .centered(true, true).withBounds(BUTTON_WIDTH, 20));
        if (saveChanges != null) saveChanges.showingElement(new TextStencilElement(font, Component.literal("\u2714"))
                .centered(true, true).withBounds(BUTTON_WIDTH, 20));
    }

    private void updateButtons() {
        if (discardChanges != null) discardChanges.active = isDiscardButtonActive();
        if (saveChanges != null) saveChanges.active = isSaveButtonActive();
    }

    /** Collects the entries again and keeps the scroll position. */
    protected void rebuildListPreservingScroll() {
        // Read before the rebuild, because rebuildWidgets replaces the list with a new one.
        double scroll = list == null ? 0 : list.getScrollAmount();
        rebuildWidgets();
        if (list != null) list.setScrollAmount(scroll);
    }

    /**
     * The new list is not given the old scroll position.
     */
    protected void rebuildListAtTop() {
        rebuildWidgets();
    }

    @Override
    public void tick() {
        if (headerList != null) headerList.tick();
        if (list != null) list.tick();
        // Refreshed every tick, so the buttons follow edits made since the last init.
        updateButtons();
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderWindow(graphics, mouseX, mouseY, partialTicks);
        // The count is only asked for while there are unsaved changes.
        int changes = hasUnsavedChanges() ? getUnsavedChangeCount() : 0;
        if (changes > 0)
            graphics.drawString(font, UIText.of("ponderer.ui.unsaved.count", changes), 8, height - 22, 0xFFCCCC77);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The helper is told which numeric field lies under the cursor, and the click then still
        // passes on to super.
        if (list != null && button == 0)
            numericDrag.press(NumericFieldDrag.fieldAt(list.getEntryAtPosition(mouseX, mouseY), mouseX, mouseY), mouseX, mouseY);
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // The helper gets each drag and release first, and super only sees the ones it does not
        // consume.
        return numericDrag.drag(mouseX, mouseY, button, deltaX, deltaY) || super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return numericDrag.release(mouseX, mouseY, button) || super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void removed() {
        numericDrag.close();
        super.removed();
    }
}
