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
        // The field starts at two fifths of the row, right of its label; the hint is drawn there. What it holds is erased first.
        String shown = TestGame.run("show");
        for (String line : shown.split("\n")) {
            if (line.endsWith(" " + label)) {
                String[] xy = line.split(" ", 2)[0].split(",");
                TestGame.run("click " + (Integer.parseInt(xy[0]) + 110) + " " + (Integer.parseInt(xy[1]) + 3));
                TestGame.run(java.util.Collections.nCopies(24, "key BACKSPACE").toArray(String[]::new));
                TestGame.run("type " + value);
                return;
            }
        }
        throw new AssertionError("No field " + label + ":\n" + shown);
    }

    /** Writes a local scene of the item and opens its scene editor from Ponder; the scene's file. */
    private static Path openEditor(String id, String item) throws Exception {
        Path file = gameDir.resolve("config/ponderer/scripts/" + id + ".json");
        Files.writeString(file, """
                {"id": "ponderer:%s", "items": ["%s"], "title": "Desk", "structure": "demo:base",
                 "scenes": [{"id": "main", "steps": [{"type": "show_structure", "structure": "demo:base"},
                   {"type": "text", "text": "Old text", "point": [1.0, 1.0, 1.0], "duration": 20}]}]}
                """.formatted(id, item));
        var window = Minecraft.getInstance().getWindow();
        TestGame.run("/ponderer reload", "ponder " + item, "tick 2",
                "click " + (window.getGuiScaledWidth() - 30) + " " + (window.getGuiScaledHeight() - 90));
        assertTrue(TestGame.run("show").contains("[SceneEditorScreen]"));
        return file;
    }

    @Test
    void twoEditsFromOneEditorAreBothKeptAndOnlyTheLatestSaveUndoes() throws Exception {
        Path desk = openEditor("ai_desk", "minecraft:dirt");
        // The editor keeps its copy from before the first edit; the second starts from the scene as saved.
        for (String request : java.util.List.of("Add a drawer", "Add a lamp")) {
            click("AI");
            fill("Request", request);
            click("Generate");
            waitFor("Saved:");
            String editor = TestGame.run("key ESCAPE", "show");
            assertTrue(editor.startsWith("[SceneEditorScreen]") && editor.contains(" " + request + "\n"), editor);
        }
        String both = Files.readString(desk);
        assertTrue(both.contains("Old text") && both.contains("Add a drawer") && both.contains("Add a lamp"), both);

        // The history opens on the latest run; the earlier one's save was saved over, so it is not undone.
        click("AI");
        click("Run history");
        // The next-run arrow is the square at the right end of the row whose middle the "Run 1 of N" label holds.
        java.util.regex.Matcher label = java.util.regex.Pattern.compile("(?m)^(\\d+),(\\d+) (Run 1 of .*)$").matcher(TestGame.run("show"));
        assertTrue(label.find());
        int middle = Integer.parseInt(label.group(1)) + label.group(3).length() * 3;
        String older = TestGame.run("click " + (middle + 122) + " " + (Integer.parseInt(label.group(2)) + 4), "scroll 200 210 -4", "show");
        assertTrue(older.contains("Run 2 of") && older.contains("The scene changed since this run saved it"), older);
        click("Undo save");
        assertEquals(both, Files.readString(desk));
        TestGame.run("click " + (middle - 122) + " " + (Integer.parseInt(label.group(2)) + 4));
        click("Undo save");
        String first = Files.readString(desk);
        assertTrue(first.contains("Add a drawer") && !first.contains("Add a lamp"), first);
        TestGame.run("key ESCAPE", "key ESCAPE");
    }

    @Test
    void theEditorsGenerateScreenAlsoWritesANewScene() throws Exception {
        openEditor("ai_shelf", "minecraft:cobblestone");
        click("AI");
        click("Scoped edit");
        click("Whole scene");
        String shown = TestGame.run("show");
        assertTrue(shown.contains(" New scene") && shown.contains("Build step by step") && !shown.contains("AI edit of"), shown);
        fill("Structures", "ai_screen");
        fill("Item", "minecraft:chest");
        fill("Request", "A chest on the floor");
        click("Generate");
        waitFor("Saved:");
        assertTrue(Files.readString(gameDir.resolve("config/ponderer/scripts/ai_chest.json")).contains("A chest on the floor"));
        assertTrue(TestGame.run("ponder minecraft:chest", "tick 25", "show").contains("A chest on the floor"));
        TestGame.run("key ESCAPE");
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
