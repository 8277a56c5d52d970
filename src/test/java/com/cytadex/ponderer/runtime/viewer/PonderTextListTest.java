package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The text list panel, the scene text layer over it and the free preview's block tooltip, through the start's lines. */
class PonderTextListTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void panelOpensAsTheSavedTextProgressDefaultSays() {
        boolean before = Config.DEFAULT_TEXT_PROGRESS.get();
        try {
            for (boolean saved : new boolean[] {true, false}) {
                Config.DEFAULT_TEXT_PROGRESS.set(saved);
                String shown = TestGame.run("ponder minecraft:stone", "tick 25", "show");
                PonderTextListWidget panel = Minecraft.getInstance().screen.children().stream()
                        .filter(PonderTextListWidget.class::isInstance).map(PonderTextListWidget.class::cast).findFirst().orElseThrow();
                assertEquals(saved, shown.contains(panel.getX() + "," + panel.getY() + " Stone goes on top"), shown);
            }
        } finally {
            Config.DEFAULT_TEXT_PROGRESS.set(before);
        }
    }

    @Test
    void panelListsTextsAndJumpsTextLayerDrawsLastAndPreviewShowsBlockTooltip() {
        // The gears intro shows "Stone goes on top" from tick 21 to 61.
        TestGame.run("ponder minecraft:stone", "tick 25");
        PonderUI ui = (PonderUI) (Object) Minecraft.getInstance().screen;
        PonderScene scene = ui.getActiveScene();
        PonderTextListWidget panel = ui.children().stream().filter(PonderTextListWidget.class::isInstance)
                .map(PonderTextListWidget.class::cast).findFirst().orElseThrow();

        // A left click on the slow-mode button (width - 40, height - 70, 20 x 20) opens the panel.
        String shown = TestGame.run("click " + (ui.width - 30) + " " + (ui.height - 60), "show");
        assertTrue(shown.contains(panel.getX() + "," + panel.getY() + " Stone goes on top"), shown);
        String[] lines = shown.strip().split("\n");
        String last = lines[lines.length - 1];
        assertTrue(last.endsWith(" Stone goes on top") && !last.startsWith(panel.getX() + ","),
                "the scene text is drawn after everything else: " + shown);

        // Slow mode is on too (3 screen ticks per scene tick); a click on the row jumps back to the listed time.
        TestGame.run("tick 60", "click " + (panel.getX() + 5) + " " + (panel.getY() + 5));
        assertEquals(25, scene.getCurrentTime());

        // In the free preview the block under the pointer gets its item tooltip.
        assertFalse(TestGame.run("scroll " + ui.width / 2 + " " + ui.height / 2 + " 0", "show").contains("tooltip "));
        shown = TestGame.run("key SPACE", "scroll " + ui.width / 2 + " " + ui.height / 2 + " 0", "show");
        String stone = Component.translatable("block.minecraft.stone").getString();
        assertTrue(shown.contains("tooltip " + (ui.width / 2 + 12) + "," + (ui.height / 2 - 12) + " " + stone), shown);
        // The open panel sits below the zoom slider and the preview button: the wheel over the slider still zooms.
        PonderZoomSlider slider = ui.children().stream().filter(PonderZoomSlider.class::isInstance)
                .map(PonderZoomSlider.class::cast).findFirst().orElseThrow();
        TestGame.run("scroll " + (slider.getX() + slider.getWidth() / 2) + " " + (slider.getY() + 15) + " 1");
        assertEquals(1.1f, ((PonderUiZoomAccess) ui).ponderer$getUserZoom(), 1e-5);
    }
}
