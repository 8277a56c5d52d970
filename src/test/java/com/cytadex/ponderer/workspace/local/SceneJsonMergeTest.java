/*
 * Checks the three-way merge of an edited scene into the file currently on disk. original is what
 * the editor loaded, edited is the user's copy, and current is the disk text. Changes from both
 * sides are combined field by field; a field changed differently on both sides is refused with its
 * JSON path, and a disk file for another scene id is refused outright.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SceneJsonMergeTest {
    static final String ORIGINAL = """
            {"id": "demo:gears", "scenes": [{"id": "intro", "steps": [
              {"id": "a", "type": "idle", "duration": 10},
              {"id": "b", "type": "text", "text": "Hello", "duration": 40}]}]}
            """;

    @Test
    void keepsTheLocalEditAndTheConcurrentChange() {
        DslScene original = SceneCodec.decode(ORIGINAL);
        DslScene edited = SceneCodec.decode(ORIGINAL);
        edited.scenes.get(0).steps.get(0).duration = 30;
        // Meanwhile the file on disk got a new step, a changed text and a key the codec does not know.
        String current = """
                {"id": "demo:gears", "futureField": {"kept": true}, "scenes": [{"id": "intro", "steps": [
                  {"id": "a", "type": "idle", "duration": 10},
                  {"id": "b", "type": "text", "text": "Hello there", "duration": 40},
                  {"id": "c", "type": "idle", "duration": 5}]}]}
                """;

        // The lambda receives a scene; here it does nothing.
        SceneJsonMerge.Document merged = SceneJsonMerge.prepare(original, edited, current, scene -> { });

        JsonObject json = JsonParser.parseString(merged.json()).getAsJsonObject();
        // A key the codec does not know survives in the merged JSON text.
        assertTrue(json.has("futureField"));
        var steps = merged.scene().scenes.get(0).steps;
        assertEquals(3, steps.size());
        // The local duration change, the disk's new text and the disk's new step c are all in the
        // result.
        assertEquals(30, steps.get(0).duration);
        assertEquals("Hello there", steps.get(1).text.resolve());
        assertEquals("c", steps.get(2).id);
    }

    @Test
    void conflictingEditsAndForeignFilesAreRefused() {
        DslScene original = SceneCodec.decode(ORIGINAL);
        DslScene edited = SceneCodec.decode(ORIGINAL);
        edited.scenes.get(0).steps.get(1).duration = 50;
        String current = ORIGINAL.replace("\"duration\": 40", "\"duration\": 60");
        IllegalArgumentException conflict = assertThrows(IllegalArgumentException.class,
                () -> SceneJsonMerge.prepare(original, edited, current, scene -> { }));
        // The message is the path of the field that both sides changed, with list entries named by
        // their ids: step "b" of scene "intro".
        assertEquals("/scenes[intro]/steps[b]/duration", conflict.getMessage());

        String otherScene = ORIGINAL.replace("demo:gears", "demo:other");
        // A disk file with a different id is refused with "/id or /pack" as the message.
        assertEquals("/id or /pack", assertThrows(IllegalArgumentException.class,
                () -> SceneJsonMerge.prepare(original, edited, otherScene, scene -> { })).getMessage());
    }

    @Test
    void unchangedFileTakesTheEditedSceneAsItIs() {
        DslScene original = SceneCodec.decode(ORIGINAL);
        DslScene edited = SceneCodec.decode(ORIGINAL);
        edited.scenes.get(0).steps.remove(0);
        SceneJsonMerge.Document merged = SceneJsonMerge.prepare(original, edited, ORIGINAL, scene -> { });
        // When the disk still equals original, the edited object itself is returned and its pretty
        // form is the JSON, with no merge done.
        assertSame(edited, merged.scene());
        assertEquals(SceneCodec.pretty(edited), merged.json());
    }
}
