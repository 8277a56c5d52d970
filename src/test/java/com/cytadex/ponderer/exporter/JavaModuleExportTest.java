/*
 * Drives the scene export screen end to end in a booted test game. Before all tests a workspace
 * scene with a custom tag and a structure is written and reloaded, and after all tests it is
 * removed. Each test makes a new mod project in a temporary folder, exports into it by typing,
 * clicking and scrolling on the screen, then checks the written files, compiles the generated
 * sources with the system Java compiler, or loads the exported resources as a pack and plays them.
 * All helpers share the one game's screen, so export ends by pressing Escape before the next test
 * touches it. Tests that edit the workspace scene or the game options restore them in finally
 * blocks and reload.
 */
package com.cytadex.ponderer.exporter;

import com.cytadex.ponderer.TestGame;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.*;

/** The export jobs, on a workspace scene with a custom tag and a structure, into mod projects made here. */
class JavaModuleExportTest {
    /**
     * The workspace id the export screen is opened with; the exports rename it into each project's
     * mod id, so ponderer:export_mill becomes javamod:export_mill in the javamod project.
     */
    private static final String SCENE = "ponderer:export_mill";
    /**
     * Root of the booted game, set once in workspace and used by every test and by the cleanup.
     */
    private static Path game;

    @BeforeAll
    static void workspace() throws IOException {
        game = TestGame.boot();
        // One part with three steps: show_structure, a 20-tick text and a 20-tick idle. Only the
        // text step's duration is followed by a comma, which
        // reExportKeepsAHandEditOfTheGeneratedScene relies on.
        Files.writeString(game.resolve("config/ponderer/scripts/export_mill.json"), """
                {"id": "ponderer:export_mill", "items": ["minecraft:minecart"], "title": "Export mill", "structure": "ponderer:export_mill",
                 "tags": ["ponderer:export_tag"], "customTags": {"ponderer:export_tag": {"title": "Export tag", "icon": "minecraft:minecart"}},
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "text", "text": "Mill text", "point": [1.0, 1.0, 1.0], "duration": 20},
                   {"type": "idle", "duration": 20}]}]}
                """);
        // The scene names the structure ponderer:export_mill, so a file of that name is copied
        // from the demo pack's base.nbt; the Java export later writes it out as export_mill.nbt.
        Files.createDirectories(game.resolve("config/ponderer/structures"));
        Files.copy(game.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"), game.resolve("config/ponderer/structures/export_mill.nbt"));
        // Reloads so the workspace holds the new scene before any export runs.
        TestGame.run("/ponderer reload");
    }

    @AfterAll
    static void leaveTheWorkspaceAsItWas() throws IOException {
        // Removes both files and reloads, so later test classes see the workspace without this
        // scene.
        Files.delete(game.resolve("config/ponderer/scripts/export_mill.json"));
        Files.delete(game.resolve("config/ponderer/structures/export_mill.nbt"));
        TestGame.run("/ponderer reload");
    }

    static Path project(String modId) throws IOException {
        // The mod id is only a prefix, so calling this twice with the same id, as the loop in
        // anOlderJavaExportIsConvertedOrDiscarded does, gives two separate folders.
        Path root = Files.createTempDirectory(modId);
        Files.writeString(root.resolve("gradle.properties"), "mod_id=" + modId + "\n");
        Path main = root.resolve("src/main/java/com/example/" + modId + "/Main.java");
        Files.createDirectories(main.getParent());
        Files.writeString(main, "package com.example." + modId + ";\n\n@net.neoforged.fml.common.Mod(\"" + modId + "\")\npublic class Main {\n}\n");
        return root;
    }

    /**
     * Exports the workspace scene as the editor's export entry does: the export screen, the target
     * typed in, the mode chosen on the mode screen, Export, then the given choices. Returns what
     * the export screen shows at the end.
     */
    static String export(Path target, String mode, String... choices) {
        // Named by reflection: a test class whose code names a Screen subclass would load Screen
        // before the start applies the mixins that target it.
        try {
            // Opened with a null parent screen and only the workspace scene selected.
            Minecraft.getInstance().setScreen((Screen) Class.forName("com.cytadex.ponderer.application.ui.JavaModuleExportScreen")
                    .getConstructor(Screen.class, Set.class).newInstance(null, Set.of(SCENE)));
        } catch (ReflectiveOperationException e) {
            // A missing class or constructor fails the test at once instead of letting it go on
            // with no screen open.
            throw new IllegalStateException(e);
        }
        // The target path is typed into the screen's text input before any button is pressed.
        TestGame.run("type " + target);
        // Opens the mode screen through the mode button, which reads Mode: JAVA_LIB at this point.
        clickOn("Mode: JAVA_LIB", 0);
        // The mode screen's list is turned half a row at a time until the option's heading shows.
        for (int turn = 0; !clickOn(mode, 170); turn++) {
            // After six scrolls without the option showing, the test fails and names the mode.
            assertTrue(turn < 6, mode + " not shown");
            // Scrolls the list under the point 200, 200 by one notch.
            TestGame.run("scroll 200 200 -1");
        }
        // Any prompt that Export raises is answered by the choices, clicked in the order given.
        clickOn("Export", 0);
        for (String choice : choices) clickOn(choice, 0);
        // The screen text is captured first and Escape is pressed after it, so the caller gets the
        // final state and no screen stays open.
        return TestGame.run("show", "key ESCAPE");
    }

    /** Clicks the drawn line that reads exactly text, at or below minY; false when there is none. */
    static boolean clickOn(String text, int minY) {
        // Each drawn line reads "x,y text". For "40,170 Export", drawn is ["40,170", "Export"] and
        // xy is ["40", "170"].
        for (String line : TestGame.run("show").split("\n")) {
            String[] drawn = line.split(" ", 2);
            String[] xy = drawn[0].split(",");
            // Lines with no space or no coordinate pair are skipped, and y is parsed only once the
            // text matches, because && stops at the first false test.
            if (drawn.length == 2 && xy.length == 2 && drawn[1].equals(text) && Integer.parseInt(xy[1]) >= minY) {
                // The click lands one pixel right of and below the text's origin, at 41, 171 in
                // the example above, so it falls inside the drawn text.
                TestGame.run("click " + (Integer.parseInt(xy[0]) + 1) + " " + (Integer.parseInt(xy[1]) + 1));
                return true;
            }
        }
        return false;
    }

    /** Compiles every Java file below the project's src/main/java that the export wrote, against the test classpath. */
    static String compile(Path target, Path... files) throws IOException {
        // Class files go to a new temporary folder; only whether compilation succeeds and its
        // messages are used.
        Path out = Files.createTempDirectory("classes");
        var errors = new java.io.StringWriter();
        var compiler = ToolProvider.getSystemJavaCompiler();
        var manager = compiler.getStandardFileManager(null, null, null);
        // -proc:none turns off annotation processing, and the classpath is the test JVM's own, so
        // the generated code must compile against the libraries these tests run with. With a null
        // diagnostic listener the compiler writes its messages to errors.
        boolean ok = compiler.getTask(errors, manager, null,
                List.of("-proc:none", "-d", out.toString(), "-cp", System.getProperty("java.class.path")), null,
                manager.getJavaFileObjects(files)).call();
        // An empty string means success, so assertEquals("", ...) prints the compiler messages
        // when compilation fails.
        return ok ? "" : errors.toString();
    }

    @Test
    void jsonLibraryExportLoadsAndPlaysInTheGame() throws IOException {
        Path target = project("jsonmod");
        String exported = export(target, "JSON + Lib");
        assertTrue(exported.contains("ponderer:export_mill: exported\n"), exported);
        Path resources = target.resolve("src/main/resources");
        // The content manifest must list the scene file under the project's own namespace.
        assertTrue(Files.readString(resources.resolve("assets/jsonmod/ponderer/content/exported.json"))
                .contains("jsonmod:ponderer/scenes/exportmillscene.json"));
        // The custom tag is renamed into the jsonmod namespace as well.
        assertTrue(Files.readString(resources.resolve("assets/jsonmod/ponderer/scenes/exportmillscene.json"))
                .contains("\"jsonmod:export_tag\": {"));
        // The project's resources as a pack the game selects, and the workspace scene gone, so what plays is the export.
        Path pack = game.resolve("resourcepacks/jsonmod");
        // Files.walk lists each folder before the files in it, so each folder is created before
        // anything is copied into it.
        try (Stream<Path> files = Files.walk(resources)) {
            for (Path file : files.toList()) {
                Path copy = pack.resolve(resources.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy); else Files.copy(file, copy);
            }
        }
        // The options text and the workspace scene are kept as read, so the finally block can
        // write them back unchanged.
        String options = Files.readString(game.resolve("options.txt"));
        Path local = game.resolve("config/ponderer/scripts/export_mill.json");
        String scene = Files.readString(local);
        // Adds file/jsonmod after file/demo in the list of selected packs; the replacement only
        // matches when demo is last in that list.
        Files.writeString(game.resolve("options.txt"), options.replace("\"file/demo\"]", "\"file/demo\",\"file/jsonmod\"]"));
        Files.delete(local);
        try {
            // Reloads resources, then the scene library, then ticks once so the loaded content is
            // in use.
            TestGame.run("reload", "/ponderer reload", "tick 1");
            assertTrue(TestGame.log().contains("jsonmod:ponderer/content/exported.json: loaded 1 scenes"), TestGame.log());
            // Opens the ponder view for the scene's item and lets five ticks pass before reading
            // the screen.
            String shown = TestGame.run("ponder minecraft:minecart", "tick 5", "show", "key ESCAPE");
            assertTrue(shown.contains("[PonderUI]") && shown.contains("Export mill") && shown.contains("Mill text"), shown);
        } finally {
            // Puts back the options and the workspace scene and reloads, so later tests export the
            // original scene.
            Files.writeString(game.resolve("options.txt"), options);
            Files.writeString(local, scene);
            TestGame.run("reload", "/ponderer reload", "tick 1");
        }
    }

    @Test
    void javaLibraryExportCompilesAgainstTheRuntimeLibrary() throws IOException {
        Path target = project("javamod");
        String exported = export(target, "Java + Lib");
        assertTrue(exported.contains("ponderer:export_mill: exported\n"), exported);
        Path scene = target.resolve("src/main/java/com/example/javamod/ponder/scenes/ExportMillScene.java");
        // The document id in the generated scene class uses the project's namespace.
        assertTrue(Files.readString(scene).contains("document.id = \"javamod:export_mill\";"));
        // The structure and the texts go under the project's resources; the text file holds the
        // text step's words.
        assertTrue(Files.exists(target.resolve("src/main/resources/assets/javamod/ponder/export_mill.nbt")));
        assertTrue(Files.readString(target.resolve("src/main/resources/assets/javamod/ponderer/texts/export_mill/en_us.json")).contains("Mill text"));
        // The scene class is compiled together with PonderExtensions, since the scene is
        // registered through the extension point.
        assertEquals("", compile(target, scene, target.resolve("src/main/java/com/example/javamod/ponderext/PonderExtensions.java")));
    }

    @Test
    void javaSupportExportWritesSupportSourcesAndExtendsAnInstalledCopy() throws IOException {
        Path target = project("supportmod");
        String exported = export(target, "Java + Support");
        assertTrue(exported.contains("ponderer:export_mill: exported\n"), exported);
        Path java = target.resolve("src/main/java/com/example/supportmod");
        Path support = java.resolve("ponder/GeneratedPonderSupport.java");
        Path extensions = java.resolve("ponderext/PonderExtensions.java");
        // The three sources this mode writes must compile together before anything is edited.
        assertEquals("", compile(target, support, extensions, java.resolve("ponder/scenes/ExportMillScene.java")));
        // An older installed copy lacks createPlayer and carries a note of its own; the extension point was edited.
        String written = Files.readString(support);
        // Finds the start of the line that declares createPlayer, which is the character after the
        // newline before it.
        int start = written.lastIndexOf("\n", written.indexOf(" createPlayer(")) + 1;
        // Cuts from that line up to the next line starting "    public static", removing
        // createPlayer with its body, and adds a note line above the LOGGER field.
        Files.writeString(support, written.substring(0, start) + written.substring(written.indexOf("    public static", start + 1))
                .replace("    private static final Logger LOGGER", "    // Installed note\n    private static final Logger LOGGER"));
        // Adds a comment above the extension point's "// Register" line, as a person editing the
        // file might.
        Files.writeString(extensions, Files.readString(extensions).replace("        // Register", "        // Hand written\n        // Register"));
        // Exports again into the same project, so the export meets the edited copies.
        export(target, "Java + Support");
        String extended = Files.readString(support);
        // The export keeps the added note and puts createPlayer back.
        assertTrue(extended.contains("// Installed note") && extended.contains(" createPlayer("), extended);
        assertTrue(Files.readString(extensions).contains("// Hand written"));
    }

    @Test
    void reExportKeepsAHandEditOfTheGeneratedScene() throws IOException {
        Path target = project("editmod");
        export(target, "Java + Lib");
        Path scene = target.resolve("src/main/java/com/example/editmod/ponder/scenes/ExportMillScene.java");
        // Hand-edits the generated class so the last idle waits 40 ticks instead of 20.
        Files.writeString(scene, Files.readString(scene).replace("scene.idle(20);", "scene.idle(40);"));
        Path local = game.resolve("config/ponderer/scripts/export_mill.json");
        String original = Files.readString(local);
        // Only the text step's duration changes, to 30, because only its "duration": 20 is
        // followed by a comma; the hand edit and the scene edit therefore touch different steps.
        Files.writeString(local, original.replace("\"duration\": 20},", "\"duration\": 30},"));
        try {
            // Reloads so the next export reads the 30-tick text.
            TestGame.run("/ponderer reload");
            String exported = export(target, "Java + Lib");
            assertTrue(exported.contains("ponderer:export_mill: exported, hand edits kept"), exported);
            String merged = Files.readString(scene);
            // The hand edit survives, and ", 30, null, null);" is the end of the text step's call
            // carrying the new duration.
            assertTrue(merged.contains("scene.idle(40);") && merged.contains(", 30, null, null);"), merged);
            // A further export with no change to the scene must still keep the hand edit.
            export(target, "Java + Lib");
            assertTrue(Files.readString(scene).contains("scene.idle(40);"), "the next export keeps the edit too");
        } finally {
            // Restores the 20-tick scene for the other tests.
            Files.writeString(local, original);
            TestGame.run("/ponderer reload");
        }
    }

    @Test
    void anOlderJavaExportIsConvertedOrDiscarded() throws IOException {
        for (String choice : List.of("Convert the older export", "Discard the older export")) {
            // A new project each time round, so the second choice meets the same older export and
            // not what the first choice left behind.
            Path target = project("legacymod");
            Path java = target.resolve("src/main/java/com/example/legacymod/ponder");
            Path gear = java.resolve("scenes/GearScene.java");
            Files.createDirectories(gear.getParent());
            // An empty GeneratedPonderSupport class together with the GearScene below form the
            // older export that the screen detects.
            Files.writeString(java.resolve("GeneratedPonderSupport.java"), "package com.example.legacymod.ponder;\n\npublic final class GeneratedPonderSupport {\n}\n");
            // Two storyboards under the same id, gears then spin, each with its own title; the
            // conversion must keep that order.
            Files.writeString(gear, """
                    package com.example.legacymod.ponder.scenes;

                    import com.example.legacymod.ponder.GeneratedPonderSupport;
                    import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
                    import net.createmod.ponder.api.scene.SceneBuilder;
                    import net.createmod.ponder.api.scene.SceneBuildingUtil;
                    import net.minecraft.resources.ResourceLocation;
                    import net.minecraft.world.phys.Vec3;

                    public final class GearScene {
                        public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
                            helper.forComponents(java.util.List.of(ResourceLocation.fromNamespaceAndPath("minecraft", "stone")))
                                    .addStoryBoard(ResourceLocation.parse("legacymod:gears"), GearScene::gears)
                                    .addStoryBoard(ResourceLocation.parse("legacymod:gears"), GearScene::spin);
                        }

                        public static void spin(SceneBuilder scene, SceneBuildingUtil util) {
                            scene.title("gears_spin", "Spin");
                            scene.idle(10);
                        }

                        public static void gears(SceneBuilder scene, SceneBuildingUtil util) {
                            scene.title("gears", "Gears");
                            GeneratedPonderSupport.Context ctx = new GeneratedPonderSupport.Context();
                            GeneratedPonderSupport.showStructure(scene, ctx, null, null, null, null);
                            scene.idle(20);
                            GeneratedPonderSupport.showText(scene, "Turn it", new Vec3(1, 1, 1), 40, null, false);
                        }
                    }
                    """);
            // The first export gives no choice, so it stops at the prompt about the older export.
            String shown = export(target, "Java + Lib");
            assertTrue(shown.contains("The project holds an older Java export") && shown.contains(choice), shown);
            // While the prompt waits for a choice, the export writes nothing, not even its
            // manifest.
            assertFalse(Files.exists(target.resolve(JavaModuleExportService.MANIFEST)), "a pending choice writes nothing");
            // The same export again, with the prompt answered by clicking the choice.
            String exported = export(target, "Java + Lib", choice);
            assertTrue(exported.contains("ponderer:export_mill: exported\n"), exported);
            // Both choices remove the old support class.
            assertFalse(Files.exists(java.resolve("GeneratedPonderSupport.java")));
            if (choice.startsWith("Discard")) {
                // Discarding also deletes the old scene class, and the converted-code checks are
                // skipped.
                assertFalse(Files.exists(gear));
                continue;
            }
            String converted = Files.readString(gear);
            assertTrue(converted.contains("EditableScenes.register(RUNTIME, GearScene::loadDocument)")
                    && converted.contains("RUNTIME.storyboard("), converted);
            // The storyboards keep their order, and the document the first one's title.
            assertTrue(converted.contains("document.title = LocalizedText.of(\"Gears\");")
                    && converted.contains("new JavaScene(\"part1\", LocalizedText.of(\"Gears\"))")
                    && converted.contains("new JavaScene(\"part2\", LocalizedText.of(\"Spin\"))"), converted);
            // The converted class must compile with the extension point written by the same
            // export.
            assertEquals("", compile(target, gear, target.resolve("src/main/java/com/example/legacymod/ponderext/PonderExtensions.java")));
        }
    }

    @Test
    void exportingInAnotherModeRemovesWhatTheLastExportWrote() throws IOException {
        Path target = project("modemod");
        // A JSON export first, so the Java export that follows finds files written in the other
        // mode.
        export(target, "JSON + Lib");
        Path content = target.resolve("src/main/resources/assets/modemod/ponderer");
        assertTrue(Files.exists(content.resolve("content/exported.json")));
        String exported = export(target, "Java + Lib");
        assertTrue(exported.contains("ponderer:export_mill: exported\n"), exported);
        // The JSON content manifest and scene file are removed by the later Java export.
        assertFalse(Files.exists(content.resolve("content/exported.json")));
        assertFalse(Files.exists(content.resolve("scenes/exportmillscene.json")));
        // The text file stays, since the Java mode writes texts to the same path.
        assertTrue(Files.exists(content.resolve("texts/export_mill/en_us.json")));
        assertTrue(Files.exists(target.resolve("src/main/java/com/example/modemod/ponder/scenes/ExportMillScene.java")));
    }

    @Test
    void aFolderThatIsNotAModProjectIsRefused() throws IOException {
        // An empty folder, with no gradle.properties and no sources.
        Path folder = Files.createTempDirectory("plain");
        String exported = export(folder, "Java + Lib");
        // The refusal appears on the export screen, not as an exception.
        assertTrue(exported.contains("Export failed: Not a mod project"), exported);
        // The refusal leaves the folder empty.
        try (Stream<Path> files = Files.list(folder)) {
            assertEquals(0, files.count());
        }
    }
}
