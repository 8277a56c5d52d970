/*
 * Writes scene scripts with trigger settings into the game's config folder, loads them with
 * /ponderer reload, then moves the player with goto and searches the printed screen for the hint.
 * Each test starts the player outside the trigger so that the next goto counts as an entry. In
 * finally each test deletes its files, reloads again and returns the player to 0 64 0, so no
 * trigger area lingers for the tests that follow.
 */
package com.cytadex.ponderer.features;

import com.cytadex.ponderer.TestGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Walking into a scene's trigger area shows its hint, once when the scene says so; leaving it clears the hint. */
class TriggerTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void triggerAreaShowsTheHintTitleOnlyTheFirstTime() throws Exception {
        // boot() returns the game directory, so the script lands under config/ponderer/scripts,
        // where reload reads it.
        Path scene = TestGame.boot().resolve("config/ponderer/scripts/trigger_test.json");
        Files.writeString(scene, """
                {"id": "ponderer:trigger_test", "items": ["minecraft:dirt"], "title": "Yard",
                 "triggerMode": "area", "triggerCoord1": [300, 60, 300], "triggerCoord2": [302, 70, 302],
                 "onlyFirstTime": true, "hintTitle": true, "hintTitleText": "Welcome to the yard",
                 "scenes": [{"steps": [{"type": "idle", "duration": 5}]}]}""");
        try {
            // 320 is outside the area, which spans 300 to 302 on x and z, so the next goto to 301
            // is an entry.
            TestGame.run("/ponderer reload", "goto 320 64 320", "tick 1");
            String entered = TestGame.run("goto 301 64 301", "tick 1", "show");
            assertTrue(entered.contains("Welcome to the yard"), entered);
            // Walks out, waits 70 ticks and walks back in; with onlyFirstTime set, this second
            // entry must not show the title.
            String again = TestGame.run("goto 320 64 320", "tick 70", "goto 301 64 301", "tick 1", "show");
            assertFalse(again.contains("Welcome to the yard"), again);
        } finally {
            Files.delete(scene);
            TestGame.run("/ponderer reload", "goto 0 64 0", "tick 1");
        }
    }

    @Test
    void standingNearTheTriggerStructureShowsTheTitle() throws Exception {
        // Places stone at 400 and dirt at 401, selects both with the blueprint and saves the
        // selection as trigger_marker, the name the script below uses as its triggerStructure.
        TestGame.run("hold minecraft:stone", "use 400 64 400", "hold minecraft:dirt", "use 401 64 400",
                "hold ponderer:blueprint", "use 400 64 400", "use 401 64 400", "tick 2", "type trigger_marker",
                "key ENTER", "key ESCAPE");
        Path scene = TestGame.boot().resolve("config/ponderer/scripts/trigger_near.json");
        Files.writeString(scene, """
                {"id": "ponderer:trigger_near", "items": ["minecraft:dirt"], "title": "Near the marker",
                 "triggerMode": "structure", "triggerStructure": "trigger_marker", "triggerStructureRange": 4,
                 "hintStyle": "title", "scenes": [{"steps": [{"type": "idle", "duration": 5}]}]}""");
        try {
            // 410 is 9 blocks from the dirt at 401, beyond the range of 4; 403 is 2 blocks from
            // it, within range.
            String far = TestGame.run("/ponderer reload", "goto 410 64 400", "tick 1", "show");
            assertFalse(far.contains("Near the marker"), far);
            String near = TestGame.run("goto 403 64 400", "tick 1", "show");
            assertTrue(near.contains("Near the marker"), near);
        } finally {
            Files.delete(scene);
            TestGame.run("/ponderer reload", "goto 0 64 0", "tick 1");
        }
    }

    @Test
    void walkingIntoAnAdjacentTriggerAreaShowsItsOwnHint() throws Exception {
        Path first = TestGame.boot().resolve("config/ponderer/scripts/trigger_hall.json");
        Path second = TestGame.boot().resolve("config/ponderer/scripts/trigger_porch.json");
        // The hall spans x 500 to 502 and the porch x 503 to 505, so the areas touch with no gap
        // and one goto crosses straight from one into the other.
        Files.writeString(first, """
                {"id": "ponderer:trigger_hall", "items": ["minecraft:dirt"], "title": "The hall",
                 "triggerMode": "area", "triggerCoord1": [500, 60, 500], "triggerCoord2": [502, 70, 502],
                 "scenes": [{"steps": [{"type": "idle", "duration": 5}]}]}""");
        Files.writeString(second, """
                {"id": "ponderer:trigger_porch", "items": ["minecraft:dirt"], "title": "The porch",
                 "triggerMode": "area", "triggerCoord1": [503, 60, 500], "triggerCoord2": [505, 70, 502],
                 "onlyFirstTime": true, "scenes": [{"steps": [{"type": "idle", "duration": 5}]}]}""");
        try {
            String hall = TestGame.run("/ponderer reload", "goto 501 64 501", "tick 1", "show");
            assertTrue(hall.contains("The hall"), hall);
            String porch = TestGame.run("goto 504 64 501", "tick 1", "show");
            // The hall's title must be gone once the porch's title shows, so entering the
            // neighbouring area replaces the hint instead of stacking both.
            assertTrue(porch.contains("The porch") && !porch.contains("The hall"), porch);
        } finally {
            Files.delete(first);
            Files.delete(second);
            TestGame.run("/ponderer reload", "goto 0 64 0", "tick 1");
        }
    }
}
