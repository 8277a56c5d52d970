package com.cytadex.ponderer.application.command;

import com.cytadex.ponderer.TestGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The client commands the application's mod registers, typed at the stand-in game's console. */
class PondererClientCommandsTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void commandOnUnknownSceneAnswersSceneNotFound() {
        assertEquals("[chat] No scene with the id nope:missing\n", TestGame.run("/ponderer push nope:missing"));
        // A loaded scene is found by its key and gets past the lookup.
        assertFalse(TestGame.run("/ponderer push demo:gears").contains("No scene"));
    }
}
