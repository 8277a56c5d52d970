/*
 * Checks the round trip between a scene document and Java source built from it. A five-step scene
 * is turned into class members by JavaSceneSources.members and wrapped in a class after the NOTICE
 * header. JavaSceneSource.read parses that source back into a document, and JavaSceneSource.merge
 * combines a file on disk with an edited document against a baseline. The tests cover edits to
 * different lines, which merge, and both sides changing the same line, which is refused.
 */
package com.cytadex.ponderer.exporter;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class JavaSceneSourceTest {
    /**
     * Steps by index: 0 show_structure, 1 a 60-tick text, 2 a 10-tick idle, 3 set_block, 4 a
     * 20-tick idle; the edits below target steps 1 and 4.
     */
    static DslScene scene() {
        return SceneCodec.decode("""
                {"id": "demo:gears", "items": ["minecraft:stone"], "title": "Gears", "scenes": [{"id": "intro", "title": "Intro", "steps": [
                  {"type": "show_structure", "blockPos": [0, 0, 0]},
                  {"type": "text", "text": {"resource": "demo:gears", "key": "intro.text_1"}, "point": [2.5, 1.0, 2.5], "duration": 60},
                  {"type": "idle", "duration": 10},
                  {"type": "set_block", "block": "minecraft:stone", "blockPos": [1, 1, 1]},
                  {"type": "idle", "duration": 20}]}]}
                """);
    }

    static String generated(DslScene scene) {
        // The NOTICE header comes first, then the members inside a class named Scene.
        return JavaSceneSource.NOTICE + "class Scene {\n" + JavaSceneSources.members(scene) + "}\n";
    }

    @Test
    void readsTheDocumentBackFromGeneratedSource() {
        DslScene read = JavaSceneSource.read(generated(scene()), "demo:gears");
        DslScene expected = scene();
        assertEquals("Gears", read.title.resolve());
        assertEquals(5, read.scenes.get(0).steps.size());
        for (int i = 0; i < 5; i++) {
            DslScene.DslStep step = read.scenes.get(0).steps.get(i);
            assertEquals(expected.scenes.get(0).steps.get(i).type, step.type);
            // Reading gives each step an id, although the source document gives none.
            assertNotNull(step.id);
        }
        assertEquals(60, read.scenes.get(0).steps.get(1).duration);
        // Reading the source under any id but the one it was generated for throws.
        assertThrows(IllegalArgumentException.class, () -> JavaSceneSource.read(generated(scene()), "demo:other"));
    }

    @Test
    void mergeKeepsHandEditsBesideSceneEdits() {
        DslScene baseline = JavaSceneSource.read(generated(scene()), "demo:gears");
        // The disk edit makes the last idle, step 4, 40 ticks, while the document edit changes the
        // title and the text, step 1, so the two sides touch different lines.
        String disk = generated(scene()).replace("scene.idle(20);", "scene.idle(40);");
        DslScene edited = SceneCodec.copy(baseline);
        edited.title = com.cytadex.ponderer.scene.LocalizedText.of("Gear basics");
        edited.scenes.get(0).steps.get(1).duration = 80;

        JavaSceneSource.Merged merged = JavaSceneSource.merge(disk, baseline, edited);

        assertTrue(merged.source().contains("scene.idle(40);"), merged.source());
        assertTrue(merged.source().contains("LocalizedText.of(\"Gear basics\")"));
        assertTrue(merged.includesDiskEdits());
        // The merged document carries both edits: step 4 waits 40 ticks from disk and step 1 shows
        // for 80 ticks from the document.
        assertEquals(40, merged.document().scenes.get(0).steps.get(4).duration);
        assertEquals(80, merged.document().scenes.get(0).steps.get(1).duration);
    }

    @Test
    void mergeRefusesTheSameLineEditedOnBothSides() {
        DslScene baseline = JavaSceneSource.read(generated(scene()), "demo:gears");
        String disk = generated(scene()).replace("scene.idle(20);", "scene.idle(40);");
        DslScene edited = SceneCodec.copy(baseline);
        // Both sides change step 4, the disk to 40 ticks and the document to 30, so the merge
        // cannot keep both.
        edited.scenes.get(0).steps.get(4).duration = 30;

        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> JavaSceneSource.merge(disk, baseline, edited));
        // The message names scene1(), the generated method that holds the clashing line.
        assertTrue(error.getMessage().contains("scene1()"), error.getMessage());
    }
}
