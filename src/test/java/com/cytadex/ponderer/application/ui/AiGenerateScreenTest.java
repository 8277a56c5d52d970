package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.llm.LlmService;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The AI generation screen and the run history, driven by the start's lines on the stand-in LLM service. */
class AiGenerateScreenTest {
    private static Path gameDir;
    private static LlmService service;
    /** The AI settings as the tests found them: base URL, wire API, key, model, turns. */
    private static Object[] found;
    /** The workspace's scene files before the tests, so that the scenes they save are removed after them. */
    private static java.util.Set<Path> scenes;

    @BeforeAll
    static void boot() throws Exception {
        gameDir = TestGame.boot();
        try (var files = Files.list(gameDir.resolve("config/ponderer/scripts"))) {
            scenes = new java.util.HashSet<>(files.toList());
        }
        found = new Object[] {Config.AI_API_BASE_URL.get(), Config.AI_WIRE_API.get(), Config.AI_API_KEY.get(),
                Config.AI_MODEL.get(), Config.AI_MAX_AGENT_TURNS.get()};
        service = LlmService.start(0);
        Path structure = gameDir.resolve("config/ponderer/structures/ai_screen.nbt");
        Files.createDirectories(structure.getParent());
        Files.copy(gameDir.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"), structure);
        Config.AI_API_BASE_URL.set(service.baseUrl());
        Config.AI_WIRE_API.set("chat");
        Config.AI_API_KEY.set("stand-in-key");
        Config.AI_MODEL.set("stand-in-1");
        Config.AI_MAX_AGENT_TURNS.set(6);
    }

    @AfterAll
    static void stop() throws Exception {
        try (var files = Files.list(gameDir.resolve("config/ponderer/scripts"))) {
            for (Path file : files.toList()) if (!scenes.contains(file)) Files.delete(file);
        }
        TestGame.run("/ponderer reload");
        Config.AI_API_BASE_URL.set((String) found[0]);
        Config.AI_WIRE_API.set((String) found[1]);
        Config.AI_API_KEY.set((String) found[2]);
        Config.AI_MODEL.set((String) found[3]);
        Config.AI_MAX_AGENT_TURNS.set((Integer) found[4]);
        Minecraft.getInstance().setScreen(null);
        service.close();
    }

    /** Loaded after the boot, so that the screen classes load once the mixins are in place. */
    private static final class Open {
        static void generateScreen() {
            Minecraft.getInstance().setScreen(new AiGenerateScreen(null, null));
        }

        /** As the scene editor opens it for the scene it edits. */
        static void editScreen(String json) {
            Minecraft.getInstance().setScreen(new AiGenerateScreen(null, com.cytadex.ponderer.scene.SceneCodec.decode(json)));
        }
    }

    /** A click on the text the screen drew last (its first line ending in the text). */
    private static String click(String text) {
        String shown = TestGame.run("show");
        for (String line : shown.split("\n")) {
            String[] parts = line.split(" ", 2);
            if (parts.length == 2 && parts[1].strip().equals(text) && parts[0].contains(",")) {
                String[] xy = parts[0].split(",");
                return TestGame.run("click " + (Integer.parseInt(xy[0]) + 3) + " " + (Integer.parseInt(xy[1]) + 3));
            }
        }
        throw new AssertionError("No " + text + " on the screen:\n" + shown);
    }

    /** Ticks the client until the screen shows the text. */
    private static String waitFor(String text) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 300 && !shown.contains(text); i++) {
            Thread.sleep(20);
            shown = TestGame.run("tick 1", "show");
        }
        assertTrue(shown.contains(text), shown);
        return shown;
    }

    private static void fill(String label, String value) {
        // The field starts at two fifths of the row, right of its label; the hint is drawn there.
        String shown = TestGame.run("show");
        for (String line : shown.split("\n")) {
            if (line.endsWith(" " + label)) {
                String[] xy = line.split(" ", 2)[0].split(",");
                TestGame.run("click " + (Integer.parseInt(xy[0]) + 110) + " " + (Integer.parseInt(xy[1]) + 3), "type " + value);
                return;
            }
        }
        throw new AssertionError("No field " + label + ":\n" + shown);
    }

    @Test
    void generatesFromTheFormThenHistoryOpensCopiesUndoesAndResumes() throws Exception {
        TestGame.run("tick 1");
        Open.generateScreen();
        fill("Structures", "ai_screen");
        fill("Item", "minecraft:sand");
        fill("Request", "Cobbles on the floor");
        click("Generate");
        String shown = waitFor("Saved:");
        Path scene = gameDir.resolve("config/ponderer/scripts/ai_sand.json");
        assertTrue(Files.readString(scene).contains("Cobbles on the floor"));
        assertTrue(TestGame.run("ponder minecraft:sand", "tick 25", "show").contains("Cobbles on the floor"));

        Open.generateScreen();
        click("Run history");
        // The report under the actions is scrolled through: the run's status, then at its end the changes (the new scene's steps, last).
        shown = TestGame.run("tick 1", "scroll 200 210 -2", "show", "scroll 200 210 -100", "show");
        assertTrue(shown.contains("Completed") && shown.contains("60}]}]"), shown);
        click("Copy changes");
        assertTrue(Minecraft.getInstance().keyboardHandler.getClipboard().contains("\"changed_paths\""));
        click("Open scene");
        assertTrue(TestGame.run("show").contains("[SceneEditorScreen]"));
        Open.generateScreen();
        click("Run history");
        click("Undo save");
        assertTrue(TestGame.run("show").contains("The saved scene was put back as it was"));
        assertFalse(Files.exists(scene));

        // A run stopped by its turn budget is resumed with a clarification.
        Open.generateScreen();
        fill("Structures", "ai_screen");
        fill("Item", "minecraft:crafting_table");
        fill("Request", "A table");
        Config.AI_MAX_AGENT_TURNS.set(1);
        click("Generate");
        waitFor("Generation stopped:");
        Config.AI_MAX_AGENT_TURNS.set(6);
        click("Run history");
        String report = TestGame.run("scroll 200 210 -2", "show");
        assertTrue(report.contains("Stopped: budget exhausted"), report);
        fill("Clarification", "with oak legs");
        click("Resume");
        waitFor("Saved:");
        Path table = gameDir.resolve("config/ponderer/scripts/ai_crafting_table.json");
        assertTrue(Files.readString(table).contains("A table with oak legs"));

        // The scene the editor has open is edited as a whole.
        Open.editScreen(Files.readString(table));
        assertTrue(TestGame.run("show").contains("AI edit of ponderer:ai_crafting_table"));
        click("Scoped edit");
        assertTrue(TestGame.run("show").contains(" Whole scene"));
        fill("Request", "Add a drawer");
        click("Generate");
        waitFor("Saved:");
        assertTrue(Files.readString(table).contains("A table with oak legs") && Files.readString(table).contains("Add a drawer"));

        // Cancel stops a running generation.
        Open.generateScreen();
        fill("Request", "Cancelled table");
        fill("Item", "minecraft:oak_log");
        click("Generate");
        click("Cancel");
        waitFor("draft is kept");
        TestGame.run("key ESCAPE");
    }
}
