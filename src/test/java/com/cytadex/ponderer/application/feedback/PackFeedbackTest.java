/*
 * Checks the pack lifecycle through /ponderer commands: reporting an orphaned pack at boot,
 * unregistering it, updating a pack the user has edited locally, and removing a pack together with
 * its scenes. The update test packs two workspace scenes, loads them, edits one installed copy,
 * then packs and loads a newer version and checks which copy of each scene survives. removePack is
 * shared with other test classes for cleanup: it unregisters the pack, deletes its resource pack
 * directory and reloads.
 */
package com.cytadex.ponderer.application.feedback;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The test game's pack registry lists "oldpack", whose source is no longer in resourcepacks/. */
public class PackFeedbackTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void orphanedPackIsToldInChatAndUnregisteredByItsCommand() {
        // bootOutput holds what the game printed while booting, which is where the orphaned pack
        // is reported.
        assertTrue(TestGame.bootOutput().contains("oldpack: this pack's source is gone"), TestGame.bootOutput());
        assertTrue(TestGame.run("/ponderer unregister_pack oldpack").contains("Removed the pack oldpack"));
        // Unregistering the same pack again only answers in chat that no such pack is loaded.
        assertTrue(TestGame.run("/ponderer unregister_pack oldpack").contains("No loaded pack named oldpack"));
    }

    @Test
    void anUpdateKeepsTheScenesEditedLocallyAndRemovingThePackRemovesItsScenes() throws IOException {
        Path game = TestGame.boot();
        Path scripts = game.resolve("config/ponderer/scripts");
        Path installed = game.resolve("config/ponderer/packs/updpack/scripts");
        // Both scenes are the same except for id and idle duration, so the duration shows which
        // copy of a file survived.
        String scene = "{\"id\": \"ponderer:%s\", \"items\": [\"minecraft:stick\"], \"scenes\": [{\"steps\": [{\"type\": \"idle\", \"duration\": %s}]}]}";
        String pack = "/ponderer pack updpack %s me ponderer:upd_a ponderer:upd_b";
        try {
            Files.writeString(scripts.resolve("upd_a.json"), scene.formatted("upd_a", 1));
            Files.writeString(scripts.resolve("upd_b.json"), scene.formatted("upd_b", 1));
            TestGame.run(pack.formatted("1.0"), "/ponderer load_pack updpack", "tick 1");
            // Duration 7 is the local edit of the installed upd_a; both workspace files move to 2
            // for version 1.1.
            Files.writeString(installed.resolve("upd_a.json"), scene.formatted("upd_a", 7));
            Files.writeString(scripts.resolve("upd_a.json"), scene.formatted("upd_a", 2));
            Files.writeString(scripts.resolve("upd_b.json"), scene.formatted("upd_b", 2));
            String updated = TestGame.run(pack.formatted("1.1"), "/ponderer load_pack updpack", "tick 1");
            // Only upd_a counts as kept: it still holds its local 7, while upd_b takes the new 2.
            assertTrue(updated.contains("updpack: updated v1.0 \u2192 v1.1 (1 scenes kept your local changes)"), updated);
            assertEquals(scene.formatted("upd_a", 7), Files.readString(installed.resolve("upd_a.json")));
            assertEquals(scene.formatted("upd_b", 2), Files.readString(installed.resolve("upd_b.json")));
            TestGame.run("/ponderer pack updpack 1.2 me ponderer:upd_a");
            // Packing 1.2 with only upd_a leaves upd_b out of the resource pack's data.
            assertFalse(Files.exists(game.resolve("resourcepacks/updpack/data/ponderer/scripts/upd_b.json")), "a scene left out is not shipped");

            assertTrue(TestGame.run("/ponderer unregister_pack updpack", "/ponderer reload").contains("Removed the pack updpack"));
            // Every scene whose pack field is "updpack" must be gone after the reload.
            assertTrue(RuntimeAccess.scenes().stream().noneMatch(loaded -> "updpack".equals(loaded.pack)));
        } finally {
            // The workspace scenes and the pack are removed even when an assertion fails.
            Files.deleteIfExists(scripts.resolve("upd_a.json"));
            Files.deleteIfExists(scripts.resolve("upd_b.json"));
            removePack(game, "updpack");
        }
    }

    /** Takes a pack a test made out of the game: unregistered, its resource pack deleted, the scenes reloaded. */
    public static void removePack(Path game, String name) throws IOException {
        // Unregistering a pack that is not loaded only answers in chat, so this also works for a
        // pack the test never loaded.
        TestGame.run("/ponderer unregister_pack " + name);
        Path source = game.resolve("resourcepacks/" + name);
        if (Files.exists(source)) {
            try (Stream<Path> files = Files.walk(source)) {
                // Reverse order deletes each directory's contents before the directory, because
                // Files.delete fails on a non-empty directory.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
        }
        // The reload drops the removed pack's scenes from the running game.
        TestGame.run("/ponderer reload");
    }
}
