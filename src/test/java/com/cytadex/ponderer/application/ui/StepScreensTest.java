/*
 * Drives each step type's add and edit screens through the test game's text commands and checks
 * the scene file that saving writes. boot writes a file with one scene holding one idle step and
 * reloads it. Each test decodes that file afresh through scene(), opens a screen with open(),
 * finds widgets by parsing the "x,y text" lines that "show" prints (find, row, pickButton), and
 * clicks or fills them. Saves keep appending to the same file, so the parameterized cases pile up
 * steps and each checks only the last one. The other UI tests in this package import these helpers
 * and reuse boot.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each step type's screen as the scene editor opens it: values typed into the add screen are saved
 * into the scene file, and the edit screen shows them again and saves the step in its place.
 */
class StepScreensTest {
    /**
     * The scene file under the booted game directory. boot sets it, and every helper and every
     * test that reuses boot reads and checks it.
     */
    private static Path file;

    @BeforeAll
    static void boot() throws Exception {
        // TestGame.boot() returns the game directory, so the file sits among the local scene
        // scripts.
        file = TestGame.boot().resolve("config/ponderer/scripts/step_screens.json");
        // The scene "main" must exist with at least one step, because every screen edits scene
        // index 0 and the tests take scenes.getFirst().
        Files.writeString(file, """
                {"id": "ponderer:step_screens", "items": ["minecraft:cobblestone"], "title": "Steps",
                 "structure": "demo:base", "scenes": [{"id": "main", "steps": [{"id": "wait", "type": "idle", "duration": 5}]}]}
                """);
        // Reloads so that the game serves the freshly written file before any editor opens on it.
        TestGame.run("/ponderer reload");
    }

    @AfterEach
    void close() {
        // Closes whatever screen a test left open, so the next test's clicks and "show" output do
        // not land on an old form.
        open(null);
    }

    /** type; "label=value" typed (x y z for a coordinate row, "label!" clicks a toggle or choice); what the step holds. */
    @ParameterizedTest
    @CsvSource(delimiter = ';', value = {
            "show_structure; Structure=demo:base, Scale=0.5; \"structure\":\"demo:base\",\"scale\":0.5",
            "show_extra_structure; Structure=demo:base, Position=1 0 1; \"structure\":\"demo:base\",\"blockPos\":[1,0,1]",
            "idle; Duration=35; \"duration\":35",
            "text; Text=Hello, Colour!; \"duration\":60,\"text\":\"Hello\",\"color\":\"white\"",
            "shared_text; Shared text key=demo.greeting; \"key\":\"demo.greeting\"",
            "create_entity; Entity=minecraft:pig; \"entity\":\"minecraft:pig\",\"pos\":[2.5,1.0,2.5]",
            "create_item_entity; Count=3, Item=minecraft:stone; \"item\":\"minecraft:stone\",\"pos\":[2.5,1.5,2.5],\"count\":3",
            "rotate_camera_y; Degrees (Y)=45; \"degrees\":45.0",
            "zoom_scene; Scale=2; \"scale\":2.0",
            "highlight_section; Position=0 0 0, Colour!; \"blockPos\":[0,0,0],\"color\":\"white\"",
            "show_controls; Action!, Item=minecraft:stone; \"point\":[2.5,1.5,2.5],\"action\":\"left\",\"item\":\"minecraft:stone\"",
            "show_interface; Block=minecraft:crafting_table; \"block\":\"minecraft:crafting_table\",\"interfaceSource\":\"block\"",
            "change_interface_slot; Slot=2, Ingredient=minecraft:stone; \"interfaceSlots\":[{\"slotIndex\":2,\"ingredientId\":\"minecraft:stone\",\"itemCount\":1}]",
            "click_interface; Position=0.25 0.5 0; \"action\":\"left\",\"pos\":[0.25,0.5,0.0]",
            "encapsulate_bounds; Size=7 4 7; \"bounds\":[7,4,7]",
            "play_sound; Sound=minecraft:block.stone.break; \"sound\":\"minecraft:block.stone.break\",\"soundVolume\":1.0",
            "set_block; Block=minecraft:stone, Block properties=axis=y, Position=1 2 3; \"blockPos\":[1,2,3],\"block\":\"minecraft:stone\",\"blockProperties\":{\"axis\":\"y\"}",
            "destroy_block; Position=1 2 3, Particles!; \"blockPos\":[1,2,3],\"destroyParticles\":false",
            "replace_blocks; Block=minecraft:dirt, Position=0 0 0, Second corner=2 0 2; \"blockPos\":[0,0,0],\"blockPos2\":[2,0,2],\"block\":\"minecraft:dirt\"",
            "hide_section; Position=0 1 0, Direction!; \"duration\":20,\"blockPos\":[0,1,0],\"direction\":\"down\"",
            "show_section_and_merge; Position=0 1 0, Link id=top; \"blockPos\":[0,1,0],\"linkId\":\"top\"",
            "toggle_redstone_power; Position=2 1 2; \"blockPos\":[2,1,2]}",
            "rotate_section; Link id=top, Rotation Y=180; \"linkId\":\"top\",\"rotY\":180.0",
            "move_section; Link id=top, Offset=0 2 0; \"linkId\":\"top\",\"offset\":[0.0,2.0,0.0]",
            "modify_block_entity_nbt; Position=1 1 1, NBT={Lit:1b}; \"blockPos\":[1,1,1],\"nbt\":\"{Lit:1b}\"",
            "clear_entities; Entity=minecraft:pig; \"entity\":\"minecraft:pig\"",
            "clear_item_entities; Whole scene!; \"fullScene\":true",
            "modify_entities_nbt; Link id=pig1, NBT={NoAI:1b}; \"nbt\":\"{NoAI:1b}\",\"linkId\":\"pig1\"",
            "modify_item_entities_nbt; Item=minecraft:stone, NBT={Age:0}; \"nbt\":\"{Age:0}\",\"item\":\"minecraft:stone\""})
    void eachStepTypeIsAddedAndEditedWithTheTypedValues(String type, String typed, String expected) throws Exception {
        // Decoded afresh, so the steps saved by earlier cases are included and this save appends
        // after them. A scene editor on scene 0 acts as the form's parent.
        DslScene scene = scene();
        open(StepEditorFactory.createAddScreen(type, scene, 0, new SceneEditorScreen(scene, 0)));
        // Splits only on a comma followed by a capital letter. "Text=Hello, Colour!" gives
        // "Text=Hello" and "Colour!", while a lowercase value keeps any comma in it.
        for (String entry : typed.split(",\\s*(?=[A-Z])")) {
            // A trailing "!" clicks the first place in that label's row. Otherwise the first '='
            // splits label from value, so "Block properties=axis=y" fills "Block properties" with
            // "axis=y".
            if (entry.endsWith("!")) click(row(entry.substring(0, entry.length() - 1)).getFirst());
            else fill(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
        click(find("Save"));
        // Re-read from the file, so the check covers what was written and not the in-memory scene.
        List<DslScene.DslStep> steps = scene().scenes.getFirst().steps;
        DslScene.DslStep saved = steps.getLast();
        assertEquals(type, saved.type);
        // Matched against the file with its white space stripped. The failure message prints the
        // whole file.
        assertTrue(written().contains(expected), written());

        scene = scene();
        // Edits the last index, which is the step just saved.
        open(StepEditorFactory.createEditScreen(saved, steps.size() - 1, scene, 0, new SceneEditorScreen(scene, 0)));
        // The first typed value must show again on the edit screen. Example: "Duration=35"
        // requires " 35" in the "show" output. Toggles ("Action!") and coordinate rows ("1 2 3",
        // one field per number) are skipped.
        String first = typed.split(",\\s*(?=[A-Z])")[0];
        String value = first.substring(first.indexOf('=') + 1);
        if (first.contains("=") && !value.contains(" ")) assertTrue(TestGame.run("show").contains(" " + value), value);
        // Scrolls the form before the Key frame toggle is looked for.
        TestGame.run("scroll 200 100 -30");
        // Toggling the key frame gives the edit a change to save that no case sets while adding.
        click(row("Key frame").getFirst());
        click(find("Save"));
        // An unchanged count shows the edit replaced the step instead of appending a copy.
        assertEquals(steps.size(), scene().scenes.getFirst().steps.size(), "edited in place");
        assertEquals(Boolean.TRUE, scene().scenes.getFirst().steps.getLast().attachKeyFrame);
        // The edit must keep the values saved by the add screen.
        assertTrue(written().contains(expected));
    }

    /** The scene file as written (whole numbers stay whole), without its white space. */
    private static String written() throws Exception {
        // Stripping white space makes the expected fragments match however the file is laid out.
        return Files.readString(file).replaceAll("\\s", "");
    }

    @Test
    void theClickStepsSummaryShowsThePositionItIsPlayedAt() {
        DslScene.DslStep step = new DslScene.DslStep();
        step.type = "click_interface";
        step.action = "left";
        step.pos = List.of(0.25, 0.5, 0.0);
        // pos (0.25, 0.5, 0.0) must appear in the summary as "(0.25, 0.5". The message prints the
        // summary when this fails.
        assertTrue(StepPreviewText.summary(step).contains("(0.25, 0.5"), StepPreviewText.summary(step));
    }

    @Test
    void harmlessMistakesAreRefusedAsTheFormSays() throws Exception {
        // A snapshot of the file, to prove later that none of the refused saves wrote to it.
        String before = Files.readString(file);
        DslScene scene = scene();
        open(StepEditorFactory.createAddScreen("set_block", scene, 0, new SceneEditorScreen(scene, 0)));
        // Only the position is filled, so Save must refuse the empty Block field.
        fill("Position", "1 2 3");
        click(find("Save"));
        assertTrue(TestGame.run("show").contains("Block must not be empty"));
        fill("Block", "minecraft:stone");
        // 2.5 in a whole-number coordinate row is refused with the message for the y field.
        fill("Position", "1 2.5 3");
        click(find("Save"));
        assertTrue(TestGame.run("show").contains("Position: \"2.5\" is not a whole number"));
        // Replaces the open form with an idle step form under a new scene editor parent, which the
        // dialog's Yes later returns to.
        open(StepEditorFactory.createAddScreen("idle", scene, 0, new SceneEditorScreen(scene, 0)));
        fill("Duration", "soon");
        click(find("Save"));
        assertTrue(TestGame.run("show").contains("Duration: \"soon\" is not a whole number"));
        // After three refused saves the file is unchanged byte for byte.
        assertEquals(before, Files.readString(file));
        // Escape with the typed "soon" still pending asks before discarding it. It counts one
        // unsaved change.
        String asked = TestGame.run("key ESCAPE", "show");
        assertTrue(asked.contains("[PondererDialogScreen]") && asked.contains("Leave and discard 1 unsaved change(s)?"), asked);
        click(find("Yes"));
        assertTrue(TestGame.run("show").contains("[SceneEditorScreen]"));
    }

    static DslScene scene() throws Exception {
        DslScene scene = SceneCodec.decode(Files.readString(file));
        // Points the decoded scene at this file, the one every save here is checked against.
        scene.sourceFile = file.toString();
        return scene;
    }

    /** Cast through Object: verifying this class must load no mixin target (Screen) before the boot. */
    static void open(Object screen) {
        // A null screen closes the current one.
        Minecraft.getInstance().setScreen((net.minecraft.client.gui.screens.Screen) screen);
    }

    /** Where the row of the label draws its fields and buttons, left to right (one place a field, the pick button left out). */
    static List<int[]> row(String label) {
        // Only places on the label's own y and to its right count. Sorting by x and dropping any
        // place within 10 px of the previous one counts a field drawn in several pieces once.
        // Example: x 200, 205, 260 gives 200 and 260.
        int[] at = find(label);
        List<int[]> places = new java.util.ArrayList<>();
        TestGame.run("show").lines().map(line -> line.split(" ", 2)).filter(part -> part[0].matches("\\d+,\\d+")
                        && !(part.length > 1 && part[1].equals("\u2316")))
                .map(part -> Arrays.stream(part[0].split(",")).mapToInt(Integer::parseInt).toArray())
                .filter(xy -> xy[1] == at[1] && xy[0] > at[0]).sorted((a, b) -> a[0] - b[0])
                .forEach(xy -> { if (places.isEmpty() || xy[0] - places.getLast()[0] > 10) places.add(xy); });
        // An empty text field draws nothing; x 300 lies within the text and number fields of a row.
        if (places.isEmpty()) places.add(new int[]{300, at[1]});
        return places;
    }

    /** The pick button at the end of the label's coordinate row. */
    static int[] pickButton(String label) {
        // Takes the label's y and returns the first line at that y that ends with the pick
        // button's glyph. It throws if there is none.
        int y = find(label)[1];
        return TestGame.run("show").lines().filter(line -> line.endsWith(" \u2316") && line.matches("\\d+," + y + " .*"))
                .map(line -> new int[]{Integer.parseInt(line.split(",")[0]), y}).findFirst().orElseThrow();
    }

    static int[] find(String text) {
        // The leftmost line ending in " " plus the text wins. If nothing matches, the
        // AssertionError carries the full screen dump.
        return TestGame.run("show").lines().filter(line -> line.endsWith(" " + text) && line.matches("\\d+,\\d+ .*"))
                .map(line -> Arrays.stream(line.split(" ", 2)[0].split(",")).mapToInt(Integer::parseInt).toArray())
                .min((a, b) -> a[0] - b[0])
                .orElseThrow(() -> new AssertionError(text + " not shown:\n" + TestGame.run("show")));
    }

    static void click(int[] at) {
        // The tick lets the screen update first. The +2 offset puts the click just inside the
        // drawn widget rather than on its corner.
        TestGame.run("tick 1", "click " + (at[0] + 2) + " " + (at[1] + 2));
    }

    /** Clears the field(s) of the row and types the value; three values go into the x, y and z fields. */
    static void fill(String label, String value) {
        // "1 2 3" gives three parts for the x, y and z fields; a value without spaces fills only
        // the row's first field.
        String[] parts = value.split(" ");
        List<int[]> fields = row(label);
        for (int i = 0; i < parts.length; i++) {
            // The click focuses the field before it is cleared.
            click(fields.get(i));
            // 64 backspaces clear anything up to 64 characters left in the field.
            TestGame.run(java.util.Collections.nCopies(64, "key BACKSPACE").toArray(String[]::new));
            TestGame.run("type " + parts[i]);
        }
    }
}
