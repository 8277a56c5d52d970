package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.TestGame;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The zoom slider and the free preview's keys (Space, T, Q) and wheel, through the start's lines. */
class PonderZoomPreviewTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    /** Scene blocks per 60 screen pixels across the middle of the screen: 2 at scale 1, less when zoomed in. */
    private static double blocksPer60px(Object screen) {
        // Takes Object: a PonderUI parameter would load PonderUI when JUnit reads this class, before the boot.
        PonderUI ui = (PonderUI) screen;
        PonderScene.SceneTransform transform = ui.getActiveScene().getTransform();
        return transform.screenToScene(ui.width / 2.0 + 60, ui.height / 2.0, 0, 0)
                .distanceTo(transform.screenToScene(ui.width / 2.0, ui.height / 2.0, 0, 0));
    }

    @Test
    void sliderScalesTheSceneAndThePreviewZoomsHidesTextAndReturns() {
        TestGame.run("ponder minecraft:stone", "tick 25");
        PonderUI ui = (PonderUI) (Object) Minecraft.getInstance().screen;
        assertTrue(TestGame.run("show").contains("Stone goes on top"));
        assertEquals(2.0, blocksPer60px(ui), 1e-6);

        // Space starts the preview; the wheel over the scene zooms in by 1.1 per step; T hides the texts.
        TestGame.run("key SPACE", "scroll " + ui.width / 2 + " " + ui.height / 3 + " 2", "key T");
        assertEquals(2.0 / 1.21, blocksPer60px(ui), 1e-4);
        assertFalse(TestGame.run("show").contains("Stone goes on top"));
        // Q ends it: the zoom it started with and the texts come back.
        TestGame.run("key Q");
        assertFalse(((PonderUiPreviewAccess) ui).ponderer$getFreePreview().isActive());
        assertEquals(2.0, blocksPer60px(ui), 1e-6);
        assertTrue(TestGame.run("show").contains("Stone goes on top"));

        // The slider's right end is the highest zoom, 5x.
        PonderZoomSlider slider = ui.children().stream().filter(PonderZoomSlider.class::isInstance)
                .map(PonderZoomSlider.class::cast).findFirst().orElseThrow();
        TestGame.run("click " + (slider.getX() + slider.getWidth() - 1) + " " + (slider.getY() + 10));
        assertEquals(2.0 / 5.0, blocksPer60px(ui), 1e-4);
    }
}
