/*
 * Drives the blueprint item in the test game: stone is placed, the blueprint is used on two
 * corners, and the prompt that opens is read for the area, the size limit, refusals and the saved
 * structure. The limit is kept in BlueprintConfig, which the first test changes through the prompt
 * and resets to 64 in a finally block. Both tests press Escape at the end, so no prompt stays open
 * for the next one.
 */
package com.cytadex.ponderer.features;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.features.blueprint.BlueprintConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** The blueprint selects an area and its prompt saves it as a structure, within the server's size limit, which an operator sets there. */
class BlueprintTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void blueprintPromptSavesTheSelectedAreaWithinTheServersLimit() throws Exception {
        // Corners 200,64,200 and 202,65,203 span 3×2×4 blocks, counting both ends (202−200+1,
        // 65−64+1, 203−200+1), the size the saved message reports.
        TestGame.run("hold minecraft:stone", "use 200 64 200", "hold ponderer:blueprint", "use 200 64 200",
                "use 202 65 203", "tick 2");
        String prompt = TestGame.run("show");
        assertTrue(prompt.contains("Area from 200, 64, 200 to 202, 65, 203"), prompt);
        assertTrue(prompt.contains("Areas up to 64 blocks on a side"), prompt);
        try {
            // Clicks the limit field and types 3, then Enter is sent as the player Guest, and the
            // prompt refuses the change for a non-operator.
            String refused = TestGame.run("click 320 45", "type 3", "as Guest key ENTER", "show");
            assertTrue(refused.contains("Only operators can change the size limit"), refused);
            // Replaces the 3 with 0, which is below the allowed minimum of 1.
            String below = TestGame.run("key BACKSPACE", "type 0", "key ENTER", "tick 2", "show");
            assertTrue(below.contains("The size limit must be a whole number of at least 1"), below);
            assertEquals(64, BlueprintConfig.get().maxSize(), "neither changed the limit");
            // Sets the limit to 3 and tries to save as bp_test; the area's 4-block side is over
            // the limit, so the save is refused.
            String limited = TestGame.run("key BACKSPACE", "type 3", "key ENTER", "tick 2", "click 200 70", "type bp_test",
                    "key ENTER", "show");
            assertTrue(limited.contains("Areas up to 3 blocks on a side"), limited);
            assertTrue(limited.contains("The area is larger than 3 blocks on a side"), limited);
            // Raises the limit back to 64 and saves again; the name bp_test is still in the field,
            // so only Enter is pressed.
            String saved = TestGame.run("click 320 45", "key BACKSPACE", "type 64", "key ENTER", "tick 2", "click 200 70",
                    "key ENTER", "show");
            assertTrue(saved.contains("Saved the structure bp_test (3×2×4)"), saved);
        } finally {
            TestGame.run("key ESCAPE");
            // Resets the limit even when an assertion failed, so other tests see the 64-block
            // limit.
            BlueprintConfig.set(new BlueprintConfig(64));
        }
        // The saved structure is looked for in the game folder's structures directory.
        assertTrue(Files.isRegularFile(TestGame.boot().resolve("config/ponderer/structures/bp_test.nbt")));
    }

    @Test
    void blueprintPromptTellsAnInvalidStructureName() {
        TestGame.run("hold minecraft:stone", "use 210 64 210", "hold ponderer:blueprint", "use 210 64 210",
                "use 211 64 211", "tick 2");
        try {
            // A name with a space and a "!" is refused by name.
            String told = TestGame.run("type Bad Name!", "key ENTER", "show");
            assertTrue(told.contains("Bad Name! is not a valid structure name"), told);
        } finally {
            TestGame.run("key ESCAPE");
        }
    }
}
