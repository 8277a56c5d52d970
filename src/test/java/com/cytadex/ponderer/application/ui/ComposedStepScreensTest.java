/*
 * Checks that the particle, interface-panel and extension step editors write what was entered into
 * the saved step. Each editor is opened with StepEditorFactory.createAddScreen and driven through
 * the static helpers of StepScreensTest, whose boot this class reuses. The interface-panel test
 * goes through a nested opening-interface editor and saves twice: once for the nested editor and
 * once for the panel. The extension test hands the editor its own StepEditorTarget, so saves land
 * in a local list instead of a scene.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.step.ParticleEffectSpec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.cytadex.ponderer.application.ui.StepScreensTest.*;
import static org.junit.jupiter.api.Assertions.*;

/** The particle, interface panel and extension step screens, edited and saved. */
class ComposedStepScreensTest {
    @BeforeAll
    static void boot() throws Exception {
        // Reuses the shared boot so these tests run in the same game and scripts that
        // StepScreensTest sets up.
        StepScreensTest.boot();
    }

    @AfterEach
    void close() {
        // Passes null to the shared open helper after each test, so no editor screen is left for
        // the next one.
        open(null);
    }

    @Test
    void aParticleEffectAndAnInterfacePanelWithItsOpeningEditedAreSaved() throws Exception {
        DslScene scene = scene();
        open(StepEditorFactory.createAddScreen("spawn_particles", scene, 0, new SceneEditorScreen(scene, 0)));
        fill("Particle", "minecraft:flame");
        fill("Count", "4");
        click(find("Save"));
        // Reads the scene again and takes its last step, which is the one the add screen just
        // appended.
        DslScene.DslStep particles = scene().scenes.getFirst().steps.getLast();
        assertEquals("minecraft:flame", particles.particle);
        assertEquals(4, particles.count);

        scene = scene();
        open(StepEditorFactory.createAddScreen("interface_panel", scene, 0, new SceneEditorScreen(scene, 0)));
        // The first control on the "Opening interface" row opens the nested ShowInterfaceScreen
        // for the panel's opening step.
        click(row("Opening interface").getFirst());
        assertTrue(TestGame.run("show").contains("[ShowInterfaceScreen]"));
        click(row("Key frame").getFirst());
        // This first Save belongs to the nested editor and returns to the panel screen; the panel
        // itself is saved by the next Save.
        click(find("Save"));
        assertTrue(TestGame.run("show").contains("[InterfacePanelScreen]"));
        click(find("Save"));
        DslScene.DslStep panel = scene().scenes.getFirst().steps.getLast();
        assertEquals("interface_panel", panel.type);
        // The panel holds its own child steps: the opening show_interface followed by an idle.
        assertEquals(List.of("show_interface", "idle"), panel.steps.stream().map(step -> step.type).toList());
        assertEquals(Boolean.TRUE, panel.steps.getFirst().attachKeyFrame, "the opening as its editor saved it");
    }

    @Test
    void eachParticlePresetIsSavedAndPlayed() throws Exception {
        // Records the log's length so the check at the end looks only at lines written by this
        // test.
        int logged = TestGame.log().length();
        for (int preset = 0; preset < ParticleEffectSpec.PRESETS.size(); preset++) {
            DslScene scene = scene();
            open(StepEditorFactory.createAddScreen("indicate_success", scene, 0, new SceneEditorScreen(scene, 0)));
            // Clicking the Preset row n times advances to preset n: zero clicks keep preset 0, and
            // two clicks select preset 2.
            for (int i = 0; i < preset; i++) click(row("Preset").getFirst());
            click(find("Save"));
            assertEquals(ParticleEffectSpec.PRESETS.get(preset).particle(), scene().scenes.getFirst().steps.getLast().particle);
        }
        // Reloads and plays a scene for 5 ticks, so any saved step whose particle cannot be played
        // would log an "Invalid spawn_particles" line.
        TestGame.run("/ponderer reload", "ponder minecraft:cobblestone", "tick 5");
        assertFalse(TestGame.log().substring(logged).contains("Invalid spawn_particles"), TestGame.log().substring(logged));
    }

    @Test
    void anExtensionStepTakesItsParametersAsJsonAndRefusesOnesItsCodecCannotRead() {
        // The example mod's step belongs to its scene's engine; the step goes to a target, not to the mod's file.
        DslScene scene = SceneCodec.copy(RuntimeAccess.scenes().stream()
                .filter(candidate -> "examplesteps:steps".equals(candidate.id)).findFirst().orElseThrow());
        // Swaps the copy's segments for one empty segment, so the target's stepIndex/sceneIndex
        // refer to a known shape.
        scene.scenes = List.of(new DslScene.SceneSegment());
        List<DslScene.DslStep> saved = new ArrayList<>();
        Object parent = new SceneEditorScreen(scene, 0);
        // setStepTarget routes Save to the anonymous target, which records each saved step instead
        // of writing a file.
        open(StepEditorFactory.createAddScreen("examplesteps:mark", scene, 0, (SceneEditorScreen) parent)
                .setStepTarget(new StepEditorTarget() {
                    @Override
                    public Screen returnScreen() {
                        return (Screen) parent;
                    }

                    @Override
                    public void save(int stepIndex, int sceneIndex, DslScene.DslStep step) {
                        saved.add(step);
                    }
                }));
        // A bare number for pos is refused; the editor reports "Invalid parameters", and nothing
        // is saved.
        fill("Parameters (JSON)", "{\"pos\":1}");
        click(find("Save"));
        assertTrue(TestGame.run("show").contains("Invalid parameters"));
        fill("Parameters (JSON)", "{\"pos\":[1,2,3]}");
        click(find("Save"));
        // The accepted parameters are kept as the JSON typed in, here a three-element pos array.
        assertEquals("{\"pos\":[1,2,3]}", saved.getFirst().parameters.toString());
        assertEquals("examplesteps:mark", saved.getFirst().type);
    }
}
