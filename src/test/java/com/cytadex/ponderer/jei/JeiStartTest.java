package com.cytadex.ponderer.jei;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.ui.ProjectorConfigScreen;
import com.cytadex.ponderer.compat.jei.JeiCompat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;

import static org.junit.jupiter.api.Assertions.*;

/** The start with the JEI stand-in (the jei-tests JVM): the mod's JEI plugin, its handlers and JEI's ingredients. */
class JeiStartTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
    }

    private static boolean drew(String kind) {
        return Minecraft.getInstance().gameRenderer.lastFrame().drawnBoxes().stream().anyMatch(box -> box.kind().equals(kind));
    }

    @Test
    void ponderSceneIngredientsRenderThroughJeiAndAnIdJeiDoesNotKnowIsLeftOut() throws Exception {
        assertTrue(JeiCompat.isAvailable());
        Files.writeString(gameDir.resolve("config/ponderer/scripts/jei_controls.json"), """
                {"id": "ponderer:jei_controls", "items": ["minecraft:bedrock"], "title": "Controls", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "text", "text": "Fluids", "point": [1, 1, 1], "duration": 20}, {"type": "show_controls", "point": [1, 1, 1], "direction": "down", "duration": 40,
                   "item": "minecraft:water"}, {"type": "show_controls", "point": [1, 1, 1], "direction": "down",
                   "duration": 40, "item": "jei:nothing"}]}]}
                """);
        try {
            TestGame.run("/ponderer reload", "ponder minecraft:bedrock", "tick 5", "show");
            assertTrue(drew("sprite minecraft:block/water_still"), "JEI draws the fluid");
            assertFalse(TestGame.log().contains("fluid 'minecraft:water' found but JEI is not available"));
            assertTrue(TestGame.log().contains("show_controls: unable to resolve ingredient 'jei:nothing'"));
        } finally {
            Minecraft.getInstance().setScreen(null);
            Files.delete(gameDir.resolve("config/ponderer/scripts/jei_controls.json"));
            TestGame.run("/ponderer reload");
        }
    }

    @Test
    void jeiListKeepsClearOfTheProjectorScreensSceneList() {
        TestGame.run("goto 120 64 102", "hold ponderer:projector", "use 120 64 100", "use 120 64 100");
        try {
            String list = TestGame.run("jei list");
            Rect2i scenes = ((ProjectorConfigScreen) Minecraft.getInstance().screen).getJeiExtraAreas().get(0);
            Matcher cell = Pattern.compile("jei cell (\\d+),(\\d+) ").matcher(list);
            int cells = 0;
            for (; cell.find(); cells++) {
                int x = Integer.parseInt(cell.group(1)), y = Integer.parseInt(cell.group(2));
                assertFalse(x < scenes.getX() + scenes.getWidth() && scenes.getX() < x + 18
                        && y < scenes.getY() + scenes.getHeight() && scenes.getY() < y + 18, list);
            }
            assertTrue(cells > 0, list);
        } finally {
            TestGame.run("key ESCAPE");
        }
    }
}
