package com.cytadex.ponderer.exporter;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.bootstrap.ProductExport;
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
    private static final String SCENE = "ponderer:export_mill";
    private static Path game;

    @BeforeAll
    static void workspace() throws IOException {
        game = TestGame.boot();
        Files.writeString(game.resolve("config/ponderer/scripts/export_mill.json"), """
                {"id": "ponderer:export_mill", "items": ["minecraft:minecart"], "title": "Export mill", "structure": "ponderer:export_mill",
                 "tags": ["ponderer:export_tag"], "customTags": {"ponderer:export_tag": {"title": "Export tag", "icon": "minecraft:minecart"}},
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "text", "text": "Mill text", "point": [1.0, 1.0, 1.0], "duration": 20},
                   {"type": "idle", "duration": 20}]}]}
                """);
        Files.createDirectories(game.resolve("config/ponderer/structures"));
        Files.copy(game.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"), game.resolve("config/ponderer/structures/export_mill.nbt"));
        TestGame.run("/ponderer reload");
    }

    static Path project(String modId) throws IOException {
        Path root = Files.createTempDirectory(modId);
        Files.writeString(root.resolve("gradle.properties"), "mod_id=" + modId + "\n");
        Path main = root.resolve("src/main/java/com/example/" + modId + "/Main.java");
        Files.createDirectories(main.getParent());
        Files.writeString(main, "package com.example." + modId + ";\n\n@net.neoforged.fml.common.Mod(\"" + modId + "\")\npublic class Main {\n}\n");
        return root;
    }

    static String export(Path target, JavaModuleExportRequest.Mode mode, JavaModuleExportRequest.LegacyAction action) {
        var base = ProductExport.request(target, Set.of(SCENE));
        try {
            var result = ProductExport.service().export(new JavaModuleExportRequest(base.targetRoot(), base.selectedSceneKeys(), base.scenes(), mode, action));
            return result.outcomes() + " " + result.notes() + (result.legacyPending() ? " legacy" : "");
        } catch (IOException e) {
            return "error " + e.getMessage();
        }
    }

    static String export(Path target, JavaModuleExportRequest.Mode mode) {
        return export(target, mode, JavaModuleExportRequest.LegacyAction.PROMPT);
    }

    /** Compiles every Java file below the project's src/main/java that the export wrote, against the test classpath. */
    static String compile(Path target, Path... files) throws IOException {
        Path out = Files.createTempDirectory("classes");
        var errors = new java.io.StringWriter();
        var compiler = ToolProvider.getSystemJavaCompiler();
        var manager = compiler.getStandardFileManager(null, null, null);
        boolean ok = compiler.getTask(errors, manager, null,
                List.of("-proc:none", "-d", out.toString(), "-cp", System.getProperty("java.class.path")), null,
                manager.getJavaFileObjects(files)).call();
        return ok ? "" : errors.toString();
    }

    @Test
    void jsonLibraryExportLoadsAndPlaysInTheGame() throws IOException {
        Path target = project("jsonmod");
        String exported = export(target, JavaModuleExportRequest.Mode.JSON_LIB);
        assertTrue(exported.contains("COMPLETE"), exported);
        Path resources = target.resolve("src/main/resources");
        assertTrue(Files.readString(resources.resolve("assets/jsonmod/ponderer/content/exported.json"))
                .contains("jsonmod:ponderer/scenes/exportmillscene.json"));
        // The project's resources as a pack the game selects, and the workspace scene gone, so what plays is the export.
        Path pack = game.resolve("resourcepacks/jsonmod");
        try (Stream<Path> files = Files.walk(resources)) {
            for (Path file : files.toList()) {
                Path copy = pack.resolve(resources.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(copy); else Files.copy(file, copy);
            }
        }
        String options = Files.readString(game.resolve("options.txt"));
        Path local = game.resolve("config/ponderer/scripts/export_mill.json");
        String scene = Files.readString(local);
        Files.writeString(game.resolve("options.txt"), options.replace("\"file/demo\"]", "\"file/demo\",\"file/jsonmod\"]"));
        Files.delete(local);
        try {
            TestGame.run("reload", "/ponderer reload", "tick 1");
            assertTrue(TestGame.log().contains("jsonmod:ponderer/content/exported.json: loaded 1 scenes"), TestGame.log());
            String shown = TestGame.run("ponder minecraft:minecart", "tick 5", "show", "key ESCAPE");
            assertTrue(shown.contains("[PonderUI]") && shown.contains("Export mill") && shown.contains("Mill text"), shown);
        } finally {
            Files.writeString(game.resolve("options.txt"), options);
            Files.writeString(local, scene);
            TestGame.run("reload", "/ponderer reload", "tick 1");
        }
    }

    @Test
    void javaLibraryExportCompilesAgainstTheRuntimeLibrary() throws IOException {
        Path target = project("javamod");
        String exported = export(target, JavaModuleExportRequest.Mode.JAVA_LIB);
        assertTrue(exported.contains("COMPLETE"), exported);
        Path scene = target.resolve("src/main/java/com/example/javamod/ponder/scenes/ExportMillScene.java");
        assertTrue(Files.readString(scene).contains("document.id = \"javamod:export_mill\";"));
        assertTrue(Files.exists(target.resolve("src/main/resources/assets/javamod/ponder/export_mill.nbt")));
        assertTrue(Files.readString(target.resolve("src/main/resources/assets/javamod/ponderer/texts/export_mill/en_us.json")).contains("Mill text"));
        assertEquals("", compile(target, scene, target.resolve("src/main/java/com/example/javamod/ponderext/PonderExtensions.java")));
    }
}
