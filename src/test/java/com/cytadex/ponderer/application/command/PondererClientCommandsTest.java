/*
 * Types /ponderer client commands at the test game's console and compares the chat lines they
 * print. One test checks the scene lookup of push; the other packs a workspace scene into a
 * resource pack, lists it, loads it and tries to load it again. The pack is removed in a finally
 * block through PackFeedbackTest.removePack.
 */
package com.cytadex.ponderer.application.command;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.feedback.PackFeedbackTest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The client commands the application's mod registers, typed at the stand-in game's console. */
class PondererClientCommandsTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void commandOnUnknownSceneAnswersSceneNotFound() {
        // The whole output must match exactly, including the "[chat] " prefix and the newline.
        assertEquals("[chat] No scene with the id nope:missing\n", TestGame.run("/ponderer push nope:missing"));
        // A loaded scene is found by its key and gets past the lookup.
        assertFalse(TestGame.run("/ponderer push demo:gears").contains("No scene"));
    }

    @Test
    void aPackMadeOfWorkspaceScenesIsListedAndLoaded() throws IOException {
        Path game = TestGame.boot();
        try {
            // An unknown scene id stops pack with the same not-found answer push gives.
            assertEquals("[chat] No scene with the id ponderer:nope\n", TestGame.run("/ponderer pack cmdpack 1.0 me ponderer:nope"));
            assertEquals("[chat] Packed 1 scenes and 0 structures into " + game.resolve("resourcepacks/cmdpack") + "\n",
                    TestGame.run("/ponderer pack cmdpack 1.0 me ponderer:intro"));
            assertTrue(TestGame.run("/ponderer packs").contains("[chat] cmdpack v1.0 by me (cmdpack)\n"));
            String loaded = TestGame.run("/ponderer load_pack cmdpack", "tick 1");
            assertTrue(loaded.contains("cmdpack: loaded v1.0"), loaded);
            // A scene loaded from a pack is keyed "<pack>/<scene id>".
            assertTrue(RuntimeAccess.scenes().stream().anyMatch(scene -> scene.sceneKey().equals("cmdpack/ponderer:intro")));
            // A second load of the same pack is refused with its own chat line.
            assertEquals("[chat] The pack cmdpack is already loaded\n", TestGame.run("/ponderer load_pack cmdpack"));
        } finally {
            // Runs in finally, so the pack is removed even when an assertion fails.
            PackFeedbackTest.removePack(game, "cmdpack");
        }
    }
}
