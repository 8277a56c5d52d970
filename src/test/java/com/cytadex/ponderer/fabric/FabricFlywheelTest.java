/*
 * Boots the game with the Fabric client, after writing a flywheel mod descriptor with version
 * 0.6.11 into the game's mods folder. The start must throw IllegalStateException, whose message
 * names the required flywheel range.
 */
package com.cytadex.ponderer.fabric;

import com.cytadex.ponderer.TestGame;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The library's Fabric client refuses to start beside a flywheel outside its declared range (own JVM). */
class FabricFlywheelTest {
    @Test
    void outOfRangeFlywheelStopsTheClientStart() {
        // The callback edits the game folder before the start; IOException is wrapped unchecked
        // because the lambda cannot throw it.
        IllegalStateException error = assertThrows(IllegalStateException.class, () -> TestGame.boot(true, dir -> {
            try {
                Files.writeString(dir.resolve("mods/flywheel/fabric.mod.json"), "{\"id\": \"flywheel\", \"version\": \"0.6.11\"}");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }));
        assertEquals("Ponderer Lib client requires flywheel >=1.0.0 <2", error.getMessage());
    }
}
