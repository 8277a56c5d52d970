// Stand-in for catnip's ConfigScreenList: the scrolling list of config entries its config screens show, each row an entry with its own widgets.
package net.createmod.catnip.config.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class ConfigScreenList extends AbstractWidget {
    protected final Minecraft minecraft;
    private final List<Entry> entries = new ArrayList<>();
    protected int itemHeight;
    private double scrollAmount;
    @Nullable
    private Entry focusedEntry;
    private boolean dragging;

    public ConfigScreenList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    /** The rows, in order; adding to or clearing this list changes the rows shown. */
    public List<Entry> children() {
        return entries;
    }

    public int getRowWidth() {
        return width - 16;
    }

    public int getRowLeft() {
        return getX() + 8;
    }

    public int getRowTop(int index) {
        return getY() + 4 + index * itemHeight - (int) scrollAmount;
    }

    public void updateSizeAndPosition(int width, int height, int y) {
        setSize(width, height);
        setY(y);
        setScrollAmount(scrollAmount);
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public int getMaxScroll() {
        return Math.max(0, entries.size() * itemHeight + 8 - height);
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    @Nullable
    public Entry getEntryAtPosition(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY) || mouseX < getRowLeft() || mouseX >= getRowLeft() + getRowWidth()) return null;
        int index = (int) Math.floor((mouseY - getY() - 4 + scrollAmount) / itemHeight);
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Nullable
    public Entry getFocused() {
        return focusedEntry;
    }

    public void tick() {
        List.copyOf(entries).forEach(Entry::tick);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Only the rows are drawn, with no clipping, so a row partly past the top or bottom edge
        // spills over it; vanilla's selection list clips rows to its area and draws a scrollbar
        // when it can scroll.
        Entry hovered = getEntryAtPosition(mouseX, mouseY);
        for (int i = 0; i < entries.size(); i++) {
            int top = getRowTop(i);
            // Rows wholly outside the viewport are not drawn.
            if (top + itemHeight <= getY() || top >= getBottom()) continue;
            Entry entry = entries.get(i);
            entry.render(graphics, i, top, getRowLeft(), getRowWidth(), itemHeight, mouseX, mouseY, entry == hovered, partialTicks);
        }
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getRight() && mouseY < getBottom();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The row under the pointer takes focus, and the click counts as handled even when none of
        // its widgets takes it; vanilla's list focuses a row only if the row handles the click,
        // and has a scrollbar to grab.
        Entry entry = getEntryAtPosition(mouseX, mouseY);
        if (entry == null) return false;
        if (focusedEntry != entry) {
            if (focusedEntry != null) focusedEntry.setFocused(null);
            focusedEntry = entry;
        }
        dragging = button == 0;
        entry.mouseClicked(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        dragging = false;
        return focusedEntry != null && focusedEntry.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging && focusedEntry != null && focusedEntry.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return focusedEntry != null && focusedEntry.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focusedEntry != null && focusedEntry.charTyped(codePoint, modifiers);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused && focusedEntry != null) focusedEntry.setFocused(null);
    }

    /**
     * Nothing is narrated, where vanilla's list narrates its hovered or selected row.
     */
    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    /** One row; its widgets (listeners) get the row's mouse and key events. */
    public abstract static class Entry extends AbstractContainerEventHandler {
        protected final List<GuiEventListener> listeners = new ArrayList<>();

        protected Entry() {
        }

        public abstract void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTicks);

        public void tick() {
        }

        public List<GuiEventListener> getGuiListeners() {
            return listeners;
        }

        @Override
        public List<? extends GuiEventListener> children() {
            return listeners;
        }

        public Component getNarration() {
            return Component.empty();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            for (GuiEventListener listener : List.copyOf(listeners)) {
                if (listener.mouseClicked(mouseX, mouseY, button)) {
                    setFocused(listener);
                    setDragging(button == 0);
                    return true;
                }
            }
            // A click that no widget takes clears the row's focused widget; the default container
            // handler leaves focus as it was.
            setFocused(null);
            return false;
        }
    }

    /** A row with a label on the left; annotations and path tie it to its config value. */
    public static class LabeledEntry extends Entry {
        protected final Minecraft minecraft = Minecraft.getInstance();
        protected final Font font = minecraft.font;
        protected String label;
        protected final Map<String, String> annotations = new HashMap<>();
        protected String path;
        protected final LerpedFloat highlightAnimation = LerpedFloat.linear().startWithValue(0);

        public LabeledEntry(String label) {
            this.label = label;
        }

        @Override
        public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTicks) {
            if (hovered || annotations.containsKey("highlight"))
                graphics.fill(x, y, x + width, y + height, 0x20FFFFFF);
            if (!label.isEmpty())
                graphics.drawString(font, label, x + 5, y + (height - 8) / 2, 0xFFFFFF);
        }

        @Override
        public void tick() {
            highlightAnimation.tickChaser();
        }

        @Override
        public Component getNarration() {
            return Component.literal(label);
        }
    }
}
