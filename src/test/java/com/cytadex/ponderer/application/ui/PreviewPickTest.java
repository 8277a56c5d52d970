/*
 * Checks that the Position pick button on a click_interface editor hands control to the scene
 * editor's live preview. A click on the chest interface shown there fills the position and returns
 * to the form. Picking again and pressing Escape also returns to the form, leaving the picked
 * value in place. The saved position is expressed relative to the panel, so its middle becomes
 * 0.5, 0.5, 0.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static com.cytadex.ponderer.application.ui.StepScreensTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** A point picked in the scene editor's live preview fills the step editor's position. */
class PreviewPickTest {
    @AfterEach
    void close() {
        open(null);
    }

    @Test
    void aPointPickedOnThePreviewsInterfaceFillsTheClickPosition() throws Exception {
        // The scene needs a show_interface step on a chest before the click step, so the preview
        // has an interface to pick on.
        Path file = TestGame.boot().resolve("config/ponderer/scripts/preview_pick.json");
        Files.writeString(file, """
                {"id": "ponderer:preview_pick", "items": ["minecraft:crafting_table"], "structure": "demo:base",
                 "scenes": [{"id": "main", "steps": [{"id": "s", "type": "show_structure"},
                   {"id": "i", "type": "show_interface", "block": "minecraft:chest", "interfaceSource": "block"},
                   {"id": "c", "type": "click_interface", "pos": [0, 0, 0], "action": "left"}]}]}
                """);
        TestGame.run("/ponderer reload");
        DslScene scene = SceneCodec.decode(Files.readString(file));
        scene.sourceFile = file.toString();
        // Index 2 is the click_interface step, whose pos starts at 0, 0, 0.
        open(StepEditorFactory.createEditScreen(scene.scenes.getFirst().steps.get(2), 2, scene, 0, new SceneEditorScreen(scene, 0)));
        click(pickButton("Position"));
        // Picking switches to the scene editor itself, where the preview lives.
        assertTrue(TestGame.run("show").contains("[SceneEditorScreen]"));
        // The preview (x 0 to 170, y 48 to 192) shows the chest's interface; its middle is the panel's middle.
        assertTrue(TestGame.run("click 85 120 middle", "show").contains("[ClickInterfaceScreen]"));
        click(pickButton("Position"));
        assertTrue(TestGame.run("key ESCAPE", "show").contains("[ClickInterfaceScreen]"), "Esc ends the pick, the form kept");
        click(find("Save"));
        DslScene.DslStep saved = SceneCodec.decode(Files.readString(file)).scenes.getFirst().steps.get(2);
        // The panel's middle maps to 0.5 on both axes, so positions are fractions of the panel,
        // not pixels.
        assertEquals(0.5, saved.pos.get(0).doubleValue(), 0.01, saved.pos.toString());
        assertEquals(0.5, saved.pos.get(1).doubleValue(), 0.01, saved.pos.toString());
        // The third coordinate stays 0, because a pick on an interface only fills the first two.
        assertEquals(0, saved.pos.get(2).doubleValue());
    }
}
