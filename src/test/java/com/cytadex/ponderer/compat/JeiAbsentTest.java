package com.cytadex.ponderer.compat;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.compat.jei.JeiCompat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import static org.junit.jupiter.api.Assertions.*;

/** The start without JEI: JeiCompat reports it absent and the ingredient fields and scenes do without it. */
class JeiAbsentTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
    }

    @Test
    void withoutJeiFluidsInScenesAreLeftOutAndJeiLinesAreRefused() throws Exception {
        assertFalse(JeiCompat.isAvailable());
        assertNull(JeiCompat.resolveIngredientById("minecraft:water"));
        assertTrue(TestGame.run("jei list").contains("jei: not available"));
        Path file = gameDir.resolve("config/ponderer/scripts/nojei_controls.json");
        Files.writeString(file, """
                {"id": "ponderer:nojei_controls", "items": ["minecraft:sand"], "title": "No JEI", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "show_controls", "point": [1, 1, 1],
                   "direction": "down", "duration": 40, "item": "minecraft:lava"}]}]}
                """);
        try {
            TestGame.run("/ponderer reload", "ponder minecraft:sand", "tick 2");
            assertTrue(TestGame.log().contains("show_controls: fluid 'minecraft:lava' found but JEI is not available"), TestGame.log());
        } finally {
            Minecraft.getInstance().setScreen(null);
            Files.delete(file);
            TestGame.run("/ponderer reload");
        }
    }
}
