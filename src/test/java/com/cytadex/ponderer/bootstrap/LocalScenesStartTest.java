package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.TestGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The workspace's local scenes (gamedir/config/ponderer/scripts) as the started application serves them. */
class LocalScenesStartTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
    }

    /** One method, so that the start is checked before the reload (which would also load intro.json). */
    @Test
    void localScenesPlayFromTheStartAndReloadPicksUpNewFiles() throws Exception {
        String shown = TestGame.run("ponder minecraft:book", "tick 5", "show");
        assertTrue(shown.contains("[PonderUI]") && shown.contains("Local text"), shown);

        Files.writeString(gameDir.resolve("config/ponderer/scripts/added.json"), """
                {"id": "ponderer:added", "items": ["minecraft:granite"], "title": "Added", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}]}]}
                """);
        TestGame.run("ponder minecraft:granite");
        assertTrue(TestGame.log().contains("No Ponder scenes for minecraft:granite"));
        shown = TestGame.run("/ponderer reload", "ponder minecraft:granite", "show");
        assertTrue(shown.contains("[PonderUI]") && shown.contains(" Added\n"), shown);
    }
}
