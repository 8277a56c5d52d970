/*
 * Checks that picking in the world fills a step editor's fields. The first test picks block
 * positions for a destroy_block form whose target saves through the scene editor. The second picks
 * a block entity's NBT, which the server refuses to a guest, ignores out of reach, and sends when
 * the player is close. Both reuse StepScreensTest's scene file and screen helpers, and each checks
 * the last step in the file.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.scene.DslScene;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.cytadex.ponderer.application.ui.StepScreensTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** Coordinates and block entity NBT picked in the world fill the step editor's fields. */
class WorldPickTest {
    @BeforeAll
    static void boot() throws Exception {
        // Shares StepScreensTest's scene file, so steps saved here append to it.
        StepScreensTest.boot();
    }

    @AfterEach
    void close() {
        open(null);
    }

    @Test
    void aPickedBlockFillsThePositionAndTheWheelMovesThePickOffItsFace() throws Exception {
        DslScene scene = scene();
        SceneEditorScreen editor = new SceneEditorScreen(scene, 0);
        // An interface panel's step editor has a target of its own and no preview: it picks in the world.
        open(StepEditorFactory.createAddScreen("destroy_block", scene, 0, editor).setStepTarget(new StepEditorTarget() {
            public net.minecraft.client.gui.screens.Screen returnScreen() { return editor; }
            public void save(int stepIndex, int sceneIndex, DslScene.DslStep step) {
                var steps = new java.util.ArrayList<>(scene.scenes.getFirst().steps);
                steps.add(step);
                editor.saveSteps(0, steps);
            }
        }));
        click(pickButton("Position"));
        // While a pick is running no screen is open.
        assertTrue(TestGame.run("show").contains("(no screen open)"));
        // Picking block 3 64 5 ends the pick and reopens the form with Position filled.
        String picked = TestGame.run("pick 3 64 5", "show");
        assertTrue(picked.contains("[DestroyBlockScreen]"), picked);
        click(pickButton("Second corner"));
        // Two wheel turns before the pick move it off the face by two blocks: y 64 becomes 66.
        TestGame.run("scroll 100 100 1", "scroll 100 100 1", "pick 3 64 5");
        click(find("Save"));
        DslScene.DslStep step = scene().scenes.getFirst().steps.getLast();
        assertEquals(java.util.List.of(3, 64, 5), step.blockPos);
        assertEquals(java.util.List.of(3, 66, 5), step.blockPos2, "two turns of the wheel, two blocks above the face");
    }

    @Test
    void theServerAnswersAPickWithTheBlockEntityNbtWithinReachAndPermission() throws Exception {
        // Readies a block entity at 120 64 100 with the scene id ponderer:intro. The later NBT
        // pick is expected to return that id.
        TestGame.run("goto 120 64 102", "hold ponderer:projector", "use 120 64 100", "use 120 64 100",
                "type ponderer:intro", "key ENTER", "tick 2", "key ESCAPE");
        DslScene scene = scene();
        open(StepEditorFactory.createAddScreen("modify_block_entity_nbt", scene, 0, new SceneEditorScreen(scene, 0)));
        click(row("NBT from the world").getFirst());
        // The pick made as Guest gets no NBT back, and the form says so.
        String refused = TestGame.run("as Guest pick 120 64 100", "tick 2", "show");
        assertTrue(refused.contains("The server gave no NBT"), refused);
        // From z 110 the block is 10 away and out of reach, so the pick is ignored and still
        // running. From z 102 it is 2 away and answered.
        TestGame.run("goto 120 64 110", "pick 120 64 100", "tick 2");
        assertTrue(TestGame.run("show").contains("(no screen open)"), "out of reach: still picking");
        String taken = TestGame.run("goto 120 64 102", "pick 120 64 100", "tick 2", "show");
        assertTrue(taken.contains("[ModifyBlockEntityNbtScreen]") && taken.contains("Scene:\"ponderer:intro\""), taken);
        fill("Position", "120 64 100");
        click(find("Save"));
        assertTrue(scene().scenes.getFirst().steps.getLast().nbt.contains("Scene:\"ponderer:intro\""));
    }
}
