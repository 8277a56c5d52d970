package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.runtime.api.PlaybackPreferences;
import com.cytadex.ponderer.runtime.core.TextMarkerInstruction;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.TextWindowElement;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Side panel of the Ponder UI that lists the texts the active scene has shown so far; clicking an
 * entry jumps the scene back to the time that text appeared.
 */
public class PonderTextListWidget extends AbstractWidget {
    private static final int ROW_HEIGHT = 12;

    private record Entry(String text, int time) {}

    private final PonderUI ui;
    /** Entries per scene, in the order their texts first appeared. */
    private final Map<PonderScene, List<Entry>> entries = new IdentityHashMap<>();
    private final Map<TextWindowElement, Boolean> seen = new IdentityHashMap<>();
    private boolean panelVisible;
    private int scroll;

    public PonderTextListWidget(PonderUI ui) {
        // Below the free preview's button row (created before this panel) and above the bottom 80 px of controls.
        super(ui.width - 130, ((PonderUiPreviewAccess) ui).ponderer$getFreePreview().getTextPanelTop(), 120,
                ui.height - 80 - ((PonderUiPreviewAccess) ui).ponderer$getFreePreview().getTextPanelTop(), Component.empty());
        this.ui = ui;
        // Opens as the saved text-progress default says; a hidden panel still collects texts while drawn, but takes no clicks.
        setPanelVisible(PlaybackPreferences.textProgress());
    }

    public void togglePanel() {
        setPanelVisible(!panelVisible);
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
        active = visible;
    }

    public boolean hasVisibleEntries() {
        collect();
        return panelVisible && !current().isEmpty();
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return panelVisible && super.isMouseOver(mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isMouseOver(mouseX, mouseY))
            return false;
        scroll = Math.max(0, Math.min(current().size() - 1, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int row = (int) (mouseY - getY()) / ROW_HEIGHT + scroll;
        List<Entry> list = current();
        if (panelVisible && row >= 0 && row < list.size())
            ui.seekToTime(list.get(row).time());
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        collect();
        if (!panelVisible)
            return;
        List<Entry> list = current();
        int y = getY();
        for (int i = scroll; i < list.size() && y + ROW_HEIGHT <= getBottom(); i++, y += ROW_HEIGHT) {
            String line = ui.getFontRenderer().plainSubstrByWidth(list.get(i).text(), getWidth());
            graphics.drawString(ui.getFontRenderer(), line, getX(), y, 0xFFFFFFFF);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    private List<Entry> current() {
        PonderScene scene = ui.getActiveScene();
        return scene == null ? List.of() : entries.getOrDefault(scene, List.of());
    }

    /** Records each text window of the active scene the first time it is visible. */
    private void collect() {
        PonderScene scene = ui.getActiveScene();
        if (scene == null)
            return;
        scene.forEach(TextWindowElement.class, text -> {
            if (!text.isVisible() || seen.put(text, true) != null)
                return;
            TextMarkerInstruction.Marker marker = TextMarkerInstruction.take(scene);
            String label = marker != null && !marker.shared() ? marker.text() : text.getText();
            entries.computeIfAbsent(scene, ignored -> new ArrayList<>()).add(new Entry(label, scene.getCurrentTime()));
        });
    }
}
