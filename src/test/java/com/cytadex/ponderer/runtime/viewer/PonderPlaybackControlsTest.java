package com.cytadex.ponderer.runtime.viewer;

import com.cytadex.ponderer.TestGame;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The 2x speed button and a click on the progress bar, through the start's `click` line. */
class PonderPlaybackControlsTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void doubleSpeedPlaysTwoTicksAndAProgressBarClickSeeks() {
        TestGame.run("ponder minecraft:stone");
        PonderUI ui = (PonderUI) (Object) Minecraft.getInstance().screen;
        PonderScene scene = ui.getActiveScene();
        int bottom = ui.height - 40;
        // The 2x button sits 18 px above the "next" button at (width / 2 + 60, bottom).
        TestGame.run("click " + (ui.width / 2 + 62) + " " + (bottom - 16), "tick 5");
        assertEquals(10, scene.getCurrentTime());
        // The bar spans (width / 2 - 100, bottom + 24, 200 x 4); its right end snaps to the scene's end.
        TestGame.run("click " + (ui.width / 2 + 102) + " " + (bottom + 26));
        assertEquals(scene.getTotalTime(), scene.getCurrentTime());
        assertNull(ui.getFocused(), "the release ends the scrub");
    }
}
