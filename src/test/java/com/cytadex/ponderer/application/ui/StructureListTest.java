package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.scene.DslScene;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

import static com.cytadex.ponderer.application.ui.StepScreensTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** The server's structures (from its data packs) listed with a preview; the one picked fills the structure step. */
class StructureListTest {
    @Test
    void theServersStructuresAreListedWithAPreviewAndThePickedOneFillsTheStep() throws Exception {
        StepScreensTest.boot();
        // The preview shows beside the list only on a wide screen.
        double scale = Minecraft.getInstance().getWindow().getGuiScale();
        Minecraft.getInstance().getWindow().setGuiScale(1);
        try {
            DslScene scene = scene();
            open(StepEditorFactory.createAddScreen("show_structure", scene, 0, new SceneEditorScreen(scene, 0)));
            click(row("Server structures").getFirst());
            String listed = TestGame.run("tick 3", "show");
            assertTrue(listed.contains("[StructureListScreen]") && listed.contains(" demo:hut"), listed);
            click(find("demo:hut"));
            // The server reads the template off its thread; the answer comes a few ticks later.
            String preview = TestGame.run("tick 1", "show");
            for (int i = 0; i < 50 && preview.contains("Loading"); i++) {
                Thread.sleep(20);
                preview = TestGame.run("tick 1", "show");
            }
            assertTrue(preview.contains("● demo:hut") && preview.contains("3 × 2 × 3, 10 blocks"), preview);
            click(find("\u2714"));
            assertTrue(TestGame.run("show").contains("[ShowStructureScreen]"));
            click(find("Save"));
            assertEquals("demo:hut", scene().scenes.getFirst().steps.getLast().structure);
        } finally {
            Minecraft.getInstance().getWindow().setGuiScale(scale);
            open(null);
        }
    }
}
