/*
 * Runs the game without JEI. A step editor's item field must accept a typed id after a JEI drag is
 * refused. A scene whose show_controls step names a fluid must log that the fluid is left out.
 * Each test writes its own scene file and deletes it in finally, so the other's file never shows.
 */
package com.cytadex.ponderer.compat;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.compat.jei.JeiCompat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import static org.junit.jupiter.api.Assertions.*;

/** The start without JEI: JeiCompat reports it absent; the ingredient fields and scenes do without it. */
class JeiAbsentTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
    }

    @Test
    void withoutJeiAStepEditorsItemFieldTakesATypedId() throws Exception {
        Path file = gameDir.resolve("config/ponderer/scripts/nojei_steps.json");
        // A file of its own with one idle step, for the step editor to open on.
        Files.writeString(file, """
                {"id": "ponderer:nojei_steps", "items": ["minecraft:oak_log"], "title": "Steps", "structure": "demo:base",
                 "scenes": [{"id": "main", "steps": [{"id": "wait", "type": "idle", "duration": 5}]}]}
                """);
        try {
            StepEditor.open(file, "show_controls");
            int[] slot = StepEditor.slot();
            // With JEI absent, the drag command must report that JEI is not available.
            assertTrue(TestGame.run("jei drag minecraft:stone " + slot[0] + " " + slot[1]).contains("jei: not available"));
            // Clicks 40 px right of the slot's centre and types the id. The screen must then show
            // it.
            String shown = TestGame.run("click " + (slot[0] + 40) + " " + slot[1], "type minecraft:stone", "show");
            assertTrue(shown.contains(" minecraft:stone\n"), shown);
            StepEditor.save();
            assertEquals("minecraft:stone", StepEditor.saved(file).item);
        } finally {
            // Closes the editor and removes the file even when an assertion fails.
            Minecraft.getInstance().setScreen(null);
            Files.delete(file);
        }
    }

    @Test
    void withoutJeiFluidsInScenesAreLeftOut() throws Exception {
        assertFalse(JeiCompat.isAvailable());
        // Without JEI the fluid id resolves to null.
        assertNull(JeiCompat.resolveIngredientById("minecraft:water"));
        Path file = gameDir.resolve("config/ponderer/scripts/nojei_controls.json");
        Files.writeString(file, """
                {"id": "ponderer:nojei_controls", "items": ["minecraft:sand"], "title": "No JEI", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "show_controls", "point": [1, 1, 1],
                   "direction": "down", "duration": 40, "item": "minecraft:lava"}]}]}
                """);
        try {
            // The reload loads the new file, and the ticks let the scene run up to its
            // show_controls step.
            TestGame.run("/ponderer reload", "ponder minecraft:sand", "tick 2");
            assertTrue(TestGame.log().contains("show_controls: fluid 'minecraft:lava' found but JEI is not available"), TestGame.log());
        } finally {
            Minecraft.getInstance().setScreen(null);
            Files.delete(file);
            // Reloads after the delete so the removed scene is no longer served.
            TestGame.run("/ponderer reload");
        }
    }
}
