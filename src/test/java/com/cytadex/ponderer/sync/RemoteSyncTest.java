/*
 * Tests the sharing of scenes with the integrated server from end to end. Scene files are written
 * under the client's config folder and the world's save folder, then commands, ticks, clicks and
 * key presses are fed to the running game, and its chat and screen output are compared. Each test
 * uses its own "synctest_" names, so all of them can share one game directory. pushed() builds the
 * usual starting point, a scene loaded locally and uploaded once, from which each test makes the
 * server copy, the local copy or both diverge.
 */
package com.cytadex.ponderer.sync;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.command.PondererClientCommands;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Scenes shared with the integrated server, typed at the start's console as the player does it. */
class RemoteSyncTest {
    /**
     * The game directory returned by the boot, shared by every test in the class.
     */
    private static Path game;

    @BeforeAll
    static void boot() {
        game = TestGame.boot();
    }

    private static Path local(String name) {
        return game.resolve("config/ponderer/scripts/synctest_" + name + ".json");
    }

    /**
     * The copy kept in the world's save folder, where pushed scenes land on the server side.
     */
    private static Path server(String name) {
        return game.resolve("saves/world/ponderer/scripts/synctest_" + name + ".json");
    }

    /**
     * A minimal scene with one idle step, in which only the title varies, so the file text can be
     * compared exactly after a push or a pull.
     */
    private static String scene(String name, String title) {
        return "{\"id\": \"ponderer:synctest_" + name + "\", \"items\": [\"minecraft:book\"], \"title\": \"" + title
                + "\", \"scenes\": [{\"steps\": [{\"type\": \"idle\", \"duration\": 5}]}]}";
    }

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    /** Writes the local scenes, loads them and pushes each, so the server and the sync metadata hold them. */
    private static void pushed(String... names) throws IOException {
        for (String name : names) write(local(name), scene(name, name + "1"));
        // Push works on loaded scenes, so the reload has to come before it.
        TestGame.run("/ponderer reload");
        for (String name : names) {
            // Two ticks let the upload reach the server and its answer come back before the chat
            // is checked for "Uploaded".
            assertTrue(TestGame.run("/ponderer push ponderer:synctest_" + name, "tick 2").contains("Uploaded"));
        }
    }

    /** Clicks the action drawn on the same line as the text on the open screen, then lets both sides answer. */
    private static String click(String text, String action) {
        // Each screen line reads "x,y text"; the first line that holds the text gives the row's y.
        String[] lines = TestGame.run("show").split("\n");
        String y = null;
        for (String line : lines) {
            if (y == null && line.contains(text)) y = line.substring(line.indexOf(',') + 1, line.indexOf(' '));
        }
        for (String line : lines) {
            // The action must be on the same row: the line's own x prefix is joined with the found
            // y, and the line must start with that.
            if (y != null && line.endsWith(" [" + action + "]") && line.startsWith(line.substring(0, line.indexOf(',')) + "," + y + " ")) {
                int x = Integer.parseInt(line.substring(0, line.indexOf(',')));
                // Clicks one pixel inside the action's corner; for example, a "[Pull]" drawn at
                // 120,48 is clicked at 121,49.
                return TestGame.run("click " + (x + 1) + " " + (Integer.parseInt(y) + 1), "tick 2");
            }
        }
        // fail always throws; its generic return type only lets it end the method.
        return fail("No [" + action + "] beside " + text + " in:\n" + String.join("\n", lines));
    }

    @Test
    void pushStoresTheSceneRefusesAPlayerWithoutPermissionAndTellsAConflict() throws IOException {
        pushed("push");
        assertEquals(scene("push", "push1"), Files.readString(server("push")));
        // "as Guest" runs the command for a second player who has no upload permission, so nothing
        // is uploaded.
        assertEquals("[chat] You may not upload ponderer:synctest_push to this server\n",
                TestGame.run("as Guest /ponderer push ponderer:synctest_push"));
        // Changing the server copy after the push makes the next push a conflict, because the
        // server changed after the last pull.
        write(server("push"), scene("push", "newer on the server"));
        write(local("push"), scene("push", "push2"));
        assertEquals("[chat] ponderer:synctest_push was changed on the server since your last pull; pull first\n",
                TestGame.run("/ponderer push ponderer:synctest_push", "tick 2"));
        // The refused push left the server copy untouched.
        assertEquals(scene("push", "newer on the server"), Files.readString(server("push")));
    }

    @Test
    void pullAnswersEachCaseAndForceAndKeepLocalDecideTheConflicts() throws IOException {
        // From the common push, scene a changes on the server only, b only here, c on both sides,
        // and d is deleted on the server.
        pushed("a", "b", "c", "d");
        write(server("a"), scene("a", "server"));
        write(local("b"), scene("b", "local"));
        write(server("c"), scene("c", "server"));
        write(local("c"), scene("c", "local"));
        Files.delete(server("d"));
        String pulled = TestGame.run("/ponderer pull", "tick 2");
        assertEquals(scene("a", "server"), Files.readString(local("a")), "changed on the server only: written");
        assertFalse(Files.exists(local("d")), "deleted on the server, unchanged here: deleted");
        assertTrue(pulled.contains("ponderer:synctest_b was changed here; the server's version was not applied"), pulled);
        assertTrue(pulled.contains("ponderer:synctest_c was changed both here and on the server"), pulled);
        // A plain pull applies only the cases without a conflict and suggests force for the rest.
        assertTrue(pulled.contains("Pull again with force"), pulled);

        // keep_local stops reporting b and keeps c's local text.
        String kept = TestGame.run("/ponderer pull keep_local", "tick 2");
        assertFalse(kept.contains("synctest_b"), kept);
        assertEquals(scene("c", "local"), Files.readString(local("c")));

        // force replaces both local changes with the server versions, which puts b back to its
        // pushed title "b1".
        TestGame.run("/ponderer pull force", "tick 2");
        assertEquals(scene("b", "b1"), Files.readString(local("b")));
        assertEquals(scene("c", "server"), Files.readString(local("c")));
    }

    @Test
    void autoSyncBringsServerChangesOnJoinAndHoldsConflictsToOverwriteOrIgnore() throws IOException {
        pushed("e", "f");
        // Auto sync is forced on for this test only; finally puts back "auto" so later tests run
        // with the default.
        Config.AUTO_SYNC_SERVER_PONDERS.set("on");
        try {
            // Leaving first means the files change while disconnected, and the next join is what
            // notices them.
            TestGame.run("leave", "tick 1");
            write(server("e"), scene("e", "server"));
            write(server("f"), scene("f", "server"));
            write(local("f"), scene("f", "local"));
            // e changed only on the server and is applied on join; f changed on both sides, so it
            // is held and the local text stays.
            assertTrue(TestGame.run("join", "tick 3").contains("Scenes from the server updated"));
            assertEquals(scene("e", "server"), Files.readString(local("e")));
            assertEquals(scene("f", "local"), Files.readString(local("f")));

            TestGame.run("/ponderer remote", "tick 2");
            // Ignore drops the held update from the list.
            click("ponderer:synctest_f changed on the server", "Ignore");
            assertFalse(TestGame.run("show").contains("ponderer:synctest_f changed"));
            TestGame.run("key ESCAPE", "leave", "tick 1");
            // A newer server change after Ignore is offered again at the next join, and Overwrite
            // writes it to the local file.
            write(server("f"), scene("f", "server again"));
            TestGame.run("join", "tick 3", "/ponderer remote", "tick 2");
            click("ponderer:synctest_f changed on the server", "Overwrite");
            assertEquals(scene("f", "server again"), Files.readString(local("f")));
        } finally {
            Config.AUTO_SYNC_SERVER_PONDERS.set("auto");
            TestGame.run("key ESCAPE", "tick 1");
        }
    }

    @Test
    void remoteBrowserNamesAnUpdateHeldForALocalChangeAsLocal() throws IOException {
        pushed("g");
        Config.AUTO_SYNC_SERVER_PONDERS.set("on");
        try {
            TestGame.run("leave", "tick 1");
            write(local("g"), scene("g", "local"));
            String shown = TestGame.run("join", "tick 3", "/ponderer remote", "tick 2", "show");
            // Only the local file of g changed, and the browser must name the held update as a
            // local change.
            assertTrue(shown.contains("ponderer:synctest_g changed here; the server's version held back for review"), shown);
        } finally {
            Config.AUTO_SYNC_SERVER_PONDERS.set("auto");
            TestGame.run("key ESCAPE", "tick 1");
        }
    }

    @Test
    void remoteBrowserListsShowsHistoryRollsBackPullsAndDeletes() throws IOException {
        pushed("browse");
        write(local("browse"), scene("browse", "browse2"));
        // The second push gives the server two versions of the scene.
        TestGame.run("/ponderer push ponderer:synctest_browse", "tick 2", "/ponderer remote", "tick 2");
        try {
            assertTrue(TestGame.run("show").contains("ponderer:synctest_browse (2 versions, same as here)"));
            click("ponderer:synctest_browse (", "History");
            String history = TestGame.run("show");
            assertTrue(history.contains("History of ponderer:synctest_browse") && history.contains(" v2 "), history);
            // Rolling back to v1 writes v1's text to the server and records it as a new version,
            // v3, so v2 stays in the history.
            click("v1 ", "Roll back");
            assertEquals(scene("browse", "browse1"), Files.readString(server("browse")));
            assertTrue(TestGame.run("show").contains("Rolled ponderer:synctest_browse back to version 1"));
            assertTrue(TestGame.run("show").contains("v3 "));
            // Pull and Delete then act on the rolled-back server copy.
            click("ponderer:synctest_browse (", "Pull");
            assertEquals(scene("browse", "browse1"), Files.readString(local("browse")));
            click("ponderer:synctest_browse (", "Delete");
            assertFalse(Files.exists(server("browse")));
            assertTrue(TestGame.run("show").contains("Deleted ponderer:synctest_browse on the server"));
        } finally {
            TestGame.run("key ESCAPE");
        }
    }

    @Test
    void operatorListsAndChangesWhoMayUpload() throws IOException {
        write(local("perm"), scene("perm", "perm1"));
        // The reload makes the perm scene known locally before Guest tries to push it.
        TestGame.run("/ponderer reload", "/ponderer permissions", "tick 2");
        try {
            String shown = TestGame.run("show");
            assertTrue(shown.contains("May upload:") && shown.contains("Other players online:"), shown);
            // The two leading spaces match the indented player rows under the headings.
            click("  Guest", "Allow");
            assertTrue(TestGame.run("show").contains("Guest may now upload"));
            TestGame.run("key ESCAPE");
            assertEquals("[chat] Uploaded ponderer:synctest_perm to the server\n",
                    TestGame.run("as Guest /ponderer push ponderer:synctest_perm"));
            TestGame.run("/ponderer permissions", "tick 2");
            click("  Guest", "Remove");
            assertTrue(TestGame.run("show").contains("Guest may no longer upload"));
        } finally {
            TestGame.run("key ESCAPE");
        }
        // After Remove, Guest is refused again; this is checked outside the try, once the screen
        // is closed.
        assertTrue(TestGame.run("as Guest /ponderer push ponderer:synctest_perm").contains("You may not upload"));
    }

    @Test
    void structureStepDownloadsTheServersStructureIntoTheWorkspace() throws IOException {
        // The demo pack's base structure is copied into the world's generated structures, so the
        // download has known bytes to compare.
        byte[] hut = Files.readAllBytes(game.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"));
        Path saved = game.resolve("saves/world/generated/minecraft/structures/synctest_hut.nbt");
        Files.createDirectories(saved.getParent());
        Files.write(saved, hut);
        // The request is sent right away; the answer arrives during the next two ticks and is
        // saved in the workspace under the ponderer namespace.
        PondererClientCommands.requestStructureDownload(ResourceLocation.parse("minecraft:synctest_hut"));
        assertEquals("[chat] Copied the structure minecraft:synctest_hut into your structures as ponderer:synctest_hut\n",
                TestGame.run("tick 2"));
        assertArrayEquals(hut, Files.readAllBytes(game.resolve("config/ponderer/structures/synctest_hut.nbt")));
        // A structure the server does not have gives only a chat message.
        PondererClientCommands.requestStructureDownload(ResourceLocation.parse("minecraft:synctest_none"));
        assertEquals("[chat] The server has no structure minecraft:synctest_none\n", TestGame.run("tick 2"));
    }
}
