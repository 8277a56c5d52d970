/*
 * Checks the scene editor that Ponder's edit button opens on a script scene for minecraft:stick.
 * Each test writes its own editor_<id>.json with two segments, reloads, opens Ponder, and clicks
 * into the editor. afterEach closes the screen, deletes the file and reloads. The helpers find
 * rows and buttons by parsing the "x,y text" lines of the show command and click relative to them.
 * The test then re-reads the scene file to see what each editor action saved. Covered are listing
 * and toolbar screens, move/delete/copy/paste with undo and redo, adding and editing steps,
 * merging outside file changes, and the live preview.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;

import static org.junit.jupiter.api.Assertions.*;

/** The scene editor opened from the Ponder screen on a local scene of the item minecraft:stick. */
class SceneEditorScreenTest {
    /**
     * Row icons in left-to-right order; icon() turns an icon's index into its x offset from the
     * rightmost one.
     */
    private static final String[] ICONS = {"up", "down", "insert", "copy", "paste", "delete"};
    private static Path gameDir;
    /**
     * The scene file of the running test, set by open and deleted after the test.
     */
    private Path file;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
    }

    @AfterEach
    void close() throws Exception {
        Minecraft.getInstance().setScreen(null);
        Files.deleteIfExists(file);
        // Reloading after the delete drops the test's scene, so the next test's scene is the
        // stick's only editable one.
        TestGame.run("/ponderer reload");
    }

    /** Writes the scene (two segments: texts Alpha, Bravo, Charlie, then Delta), opens Ponder on it and its editor. */
    private String open(String id) throws Exception {
        return open(id, text("a", "Alpha"), text("b", "Bravo"), text("c", "Charlie"));
    }

    private String open(String id, String... steps) throws Exception {
        file = gameDir.resolve("config/ponderer/scripts/editor_" + id + ".json");
        // The format fills the id twice, then the first segment's steps; the second segment always
        // holds Delta alone.
        Files.writeString(file, """
                {"id": "ponderer:editor_%s", "items": ["minecraft:stick"], "title": "Editor %s", "structure": "demo:base",
                 "scenes": [{"id": "first", "steps": [%s]}, {"id": "second", "steps": [%s]}]}
                """.formatted(id, id, String.join(", ", steps), text("d", "Delta")));
        TestGame.run("/ponderer reload", "ponder minecraft:stick", "tick 2");
        var window = Minecraft.getInstance().getWindow();
        // The edit button lies 30 from the right and 90 from the bottom; in a 427x240 scaled
        // window that is 397,150, the point clicked directly for the glass scene below.
        return TestGame.run("click " + (window.getGuiScaledWidth() - 30) + " " + (window.getGuiScaledHeight() - 90), "show");
    }

    private static String text(String id, String text) {
        // Each text step lasts 20 ticks at point 1 1 1.
        return "{\"id\": \"" + id + "\", \"type\": \"text\", \"text\": \"" + text + "\", \"point\": [1, 1, 1], \"duration\": 20}";
    }

    /** Clicks the named icon of the row whose summary is the text. */
    private static String icon(String text, String icon) {
        // Matches a show line whose whole text is the summary, capturing its y; the summary is a
        // regex, unquoted.
        Matcher row = Pattern.compile("(?m)^\\d+,(\\d+) " + text + "$").matcher(TestGame.run("show"));
        assertTrue(row.find(), text);
        // The click lands at the summary's y minus 1: a summary at y 50 gives top 37 and a click
        // at 49.
        int top = Integer.parseInt(row.group(1)) - 13;
        // "delete" is the last icon, at x 397; "down" (index 1) gives 397 - 4 * 18 = 325.
        int x = 397 - (ICONS.length - 1 - List.of(ICONS).indexOf(icon)) * 18;
        return TestGame.run("click " + x + " " + (top + 12), "show");
    }

    /** Clicks the text of a toolbar button or a row. */
    private static String label(String label) {
        // The label is quoted, since labels such as "2. Wait" hold regex characters.
        Matcher at = Pattern.compile("(?m)^(\\d+),(\\d+) " + Pattern.quote(label) + "$").matcher(TestGame.run("show"));
        assertTrue(at.find(), label);
        // A tick first: the form screens enable their save button as they tick.
        return TestGame.run("tick 1", "click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2), "show");
    }

    private List<String> ids() throws Exception {
        // Reads ids from the file, not the screen, so each check confirms the change was saved.
        return SceneCodec.decode(Files.readString(file)).scenes.get(0).steps.stream().map(step -> step.id).toList();
    }

    @Test
    void opensFromPonderOnAnEditableSceneAndListsItsSegmentsAndSteps() throws Exception {
        String shown = open("list");
        assertTrue(shown.startsWith("[SceneEditorScreen]"), shown);
        assertTrue(shown.contains(" Editor list\n") && shown.contains(" 1 first\n") && shown.contains(" 2 second\n"), shown);
        assertTrue(shown.contains(" Alpha\n") && shown.contains(" Bravo\n") && shown.contains(" Charlie\n"), shown);
        // Clicking the second segment's row lists that segment's steps in place of the first's.
        shown = label("2 second");
        assertTrue(shown.contains(" Delta\n") && !shown.contains(" Alpha\n"), shown);
        // Tags: a custom tag made on the tag screen is saved into the scene's file.
        assertTrue(label("Tags").startsWith("[SceneTagsScreen]"));
        // + at 339,42 opens the tag form; its name, title and icon fields are filled, then 290,222
        // saves the form and again saves the tag screen.
        TestGame.run("click 339 42", "tick 1", "show", "click 250 40", "type gears", "click 250 64", "type Gears",
                "click 260 112", "type minecraft:stone", "tick 1", "click 290 222", "tick 1", "show", "click 290 222");
        DslScene saved = SceneCodec.decode(Files.readString(file));
        assertEquals(List.of("ponderer:gears"), saved.tags);
        assertTrue(saved.customTags.containsKey("ponderer:gears"));
        // The other toolbar screens come back to the editor.
        for (String[] button : new String[][]{{"Structures", "[StructureListScreen]"}, {"Export", "[JavaModuleExportScreen]"}, {"AI", "[AiGenerateScreen]"}}) {
            assertTrue(label(button[0]).startsWith(button[1]), button[0]);
            assertTrue(TestGame.run("key ESCAPE", "show").startsWith("[SceneEditorScreen]"), button[0]);
        }
        // A pack's scene is not editable: Ponder shows no edit button for it.
        assertTrue(TestGame.run("ponder minecraft:glass", "tick 2", "click 397 150", "show").startsWith("[PonderUI]"));
    }

    @Test
    void stepChangesAreSavedAtOnceAndUndoneAndRedone() throws Exception {
        open("ops");
        // Down swaps Alpha with the step after it, so the order becomes b, a, c.
        icon("Alpha", "down");
        assertEquals(List.of("b", "a", "c"), ids());
        label("Undo");
        assertEquals(List.of("a", "b", "c"), ids());
        label("Redo");
        assertEquals(List.of("b", "a", "c"), ids());
        // Undoes the redone move so the delete below starts from a, b, c.
        label("Undo");

        icon("Bravo", "delete");
        assertEquals(List.of("a", "c"), ids());
        label("Undo");
        assertEquals(List.of("a", "b", "c"), ids());

        icon("Alpha", "copy");
        // Paste on Charlie's row inserts the copy after Charlie, at index 3.
        String shown = icon("Charlie", "paste");
        List<String> ids = ids();
        assertEquals(4, ids.size());
        assertFalse(List.of("a", "b", "c").contains(ids.get(3)), "a pasted step gets a fresh id");
        assertEquals("Alpha", SceneCodec.decode(Files.readString(file)).scenes.get(0).steps.get(3).text.resolve());
        // Two list rows, at x 192, now read Alpha: the original and the copy.
        assertEquals(2, Pattern.compile("(?m)^192,\\d+ Alpha$").matcher(shown).results().count(), shown);
        label("Undo");
        assertEquals(List.of("a", "b", "c"), ids());
    }

    /** Sets the form's one field (Duration, its text shown at 288,38) and saves. */
    private static String saveDuration(String value) {
        // Clicks the Duration field and erases two characters before typing the new value.
        TestGame.run("show", "click 300 42", "key BACKSPACE", "key BACKSPACE", "type " + value);
        return label("Save");
    }

    private DslScene.DslStep step(int index) throws Exception {
        return SceneCodec.decode(Files.readString(file)).scenes.get(0).steps.get(index);
    }

    @Test
    void stepsAreAddedAndEditedThroughTheirStepEditors() throws Exception {
        open("add");
        // Add step appends after the last step, so the new Wait becomes index 3.
        label("Add step");
        label("Wait");
        String shown = saveDuration("35");
        assertTrue(shown.startsWith("[SceneEditorScreen]"), shown);
        assertEquals(4, ids().size());
        assertEquals("idle", step(3).type);
        assertEquals(35, step(3).duration);

        // Insert on Alpha's row puts the new step right after Alpha, at index 1.
        icon("Alpha", "insert");
        label("Wait");
        saveDuration("25");
        assertEquals("idle", step(1).type);
        // New steps get ids longer than one character, so filtering by length leaves the originals
        // in their order.
        assertEquals(List.of("a", "b", "c"), ids().stream().filter(id -> id.length() == 1).toList());

        // The row label "2. Wait" opens the existing step's editor instead of adding one.
        label("2. Wait");
        shown = saveDuration("50");
        assertEquals(50, step(1).duration);
        assertTrue(shown.contains(" 50 "), shown);
        // Undo and redo also cover edits made in a step editor, not only list operations.
        label("Undo");
        assertEquals(25, step(1).duration);
        label("Redo");
        assertEquals(50, step(1).duration);
    }

    @Test
    void aSaveMergesChangesMadeToTheFileMeanwhileAndAFailedSaveIsTold() throws Exception {
        open("merge");
        // Changes the file behind the editor's back before its next save.
        Files.writeString(file, Files.readString(file).replace("Bravo", "Changed outside"));
        String shown = icon("Alpha", "down");
        assertEquals(List.of("b", "a", "c"), ids());
        assertTrue(Files.readString(file).contains("Changed outside"));
        // The save keeps the outside change and tells the user it merged it.
        assertTrue(shown.contains(" Changed outside\n") && shown.contains("Saved, together with the changes made to the file meanwhile"), shown);

        // Rewriting the scene id makes the file no longer this scene's, so the next save must be
        // refused.
        String json = Files.readString(file).replace("ponderer:editor_merge", "ponderer:someone_else");
        Files.writeString(file, json);
        shown = icon("Charlie", "delete");
        assertTrue(shown.contains("The scene file was changed meanwhile at /id or /pack"), shown);
        // The refused save leaves the file exactly as written outside, and the deleted row stays
        // listed.
        assertEquals(json, Files.readString(file));
        assertTrue(shown.contains(" Charlie\n"), shown);
        // An undo whose save fails is taken back: once the file is the scene's again, it still undoes the move.
        assertTrue(label("Undo").contains("The scene file was changed meanwhile at /id or /pack"));
        Files.writeString(file, json.replace("ponderer:someone_else", "ponderer:editor_merge"));
        label("Undo");
        assertEquals(List.of("a", "b", "c"), ids());
        // Once the id is restored, undo reverts only the move; the outside text change survives.
        assertTrue(Files.readString(file).contains("Changed outside"), "undo takes back the move alone");
    }

    /** The texts the preview (the left part of the screen) shows. */
    private static List<String> previewTexts(String shown) {
        // Keeps one-word texts left of x 170 and above y 200, the preview's area.
        return Pattern.compile("(?m)^(\\d+),(\\d+) (\\w+)$").matcher(shown).results()
                .filter(line -> Integer.parseInt(line.group(1)) < 170 && Integer.parseInt(line.group(2)) < 200)
                .map(line -> line.group(3)).toList();
    }

    @Test
    void livePreviewPlaysTheEditedSegmentAndSeeksToTheChangedStep() throws Exception {
        // Alpha, a 40-tick idle, then Charlie and Echo, so the preview shows different texts as it
        // plays.
        String shown = open("preview", text("a", "Alpha"), "{\"id\": \"b\", \"type\": \"idle\", \"duration\": 40}",
                text("c", "Charlie"), text("e", "Echo"));
        // Freshly opened, the preview shows only the first text.
        assertEquals(List.of("Alpha"), previewTexts(shown));
        // The play button beside the preview's reset button.
        shown = TestGame.run("click 126 64", "tick 45", "show");
        assertEquals(List.of("Charlie", "Echo"), previewTexts(shown));
        // Deleting Echo reloads the preview on the step before it, paused there.
        shown = icon("Echo", "delete");
        assertEquals(List.of("Charlie"), previewTexts(shown));
        // Thirty more ticks still show only Charlie, so the reloaded preview stays paused.
        assertEquals(List.of("Charlie"), previewTexts(TestGame.run("tick 30", "show")));
    }
}
