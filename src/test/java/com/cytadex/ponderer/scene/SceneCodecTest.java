/*
 * Checks that the scene codec reads and writes a document with every kind of field: localized and
 * plain titles, text references, custom tags, block properties and an unknown step type. It also
 * checks copies, snapshots, generated step anchors and parse failures. Round trips are compared as
 * parsed JSON trees, so key order and whitespace do not count.
 */
package com.cytadex.ponderer.scene;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SceneCodecTest {
    /**
     * The "demo:spin" step carries a "speed" field that no other step has, so the round trip below
     * only passes if the codec keeps fields of step types it does not model.
     */
    static final String SCENE = """
            {"formatVersion": 1, "id": "demo:gears", "exported": false, "items": ["minecraft:stone", "#minecraft:logs"],
             "title": {"en_us": "Gears", "zh_cn": "齿轮"}, "structure": "demo:base", "tags": ["demo:basics"],
             "customTags": {"demo:basics": {"title": "Basics", "description": {"en_us": "First steps"}, "icon": "minecraft:book"}},
             "scenes": [
               {"id": "intro", "title": "Intro", "steps": [
                 {"id": "show", "type": "show_structure", "blockPos": [0, 0, 0], "scale": 1.5},
                 {"id": "say", "type": "text", "text": {"resource": "demo:gears", "key": "intro.text_1"}, "point": [2.5, 1.0, 2.5], "duration": 60},
                 {"id": "wait", "type": "idle", "duration": 20}]},
               {"id": "build", "steps": [
                 {"id": "place", "type": "set_block", "block": "minecraft:stone", "blockPos": [1, 1, 1], "blockProperties": {"axis": "y"}},
                 {"id": "custom", "type": "demo:spin", "speed": 4}]}]}
            """;

    @Test
    void decodesAndEncodesWithoutLosingAField() {
        DslScene scene = SceneCodec.decode(new BufferedReader(new StringReader(SCENE)));
        assertEquals("Gears", scene.title.getExact("en_us"));
        assertTrue(scene.scenes.get(0).steps.get(1).text.isReference());
        assertEquals(List.of(1, 1, 1), scene.scenes.get(1).steps.get(0).blockPos);
        // The two parsed trees being equal means encoding dropped nothing, not even the false
        // "exported" flag or the custom step's speed.
        assertEquals(JsonParser.parseString(SCENE), JsonParser.parseString(SceneCodec.encode(scene)));
        assertEquals(JsonParser.parseString(SCENE), JsonParser.parseString(SceneCodec.pretty(scene)));
        assertTrue(SceneCodec.pretty(scene).contains("\n"));
    }

    @Test
    void copiesAndSnapshotsAreDetached() {
        DslScene scene = SceneCodec.decode(SCENE);
        DslScene copy = SceneCodec.copy(scene);
        // The source must still read 20 after the copy is changed, so the copy does not share step
        // objects with it.
        copy.scenes.get(0).steps.get(2).duration = 99;
        assertEquals(20, scene.scenes.get(0).steps.get(2).duration);

        SceneSnapshot snapshot = SceneSnapshot.of(scene);
        scene.id = "demo:changed";
        // The snapshot was taken before scene.id changed and must still answer "demo:gears", and
        // changing what document() returns must not affect the next call.
        DslScene first = snapshot.document();
        first.id = "demo:other";
        assertEquals("demo:gears", snapshot.document().id);
        assertEquals("demo:gears", SceneCodec.snapshot(SceneCodec.decode(SCENE)).id);
    }

    @Test
    void anchorsGiveStepsWithoutIdsStableUniqueIds() {
        DslScene scene = SceneCodec.decode("""
                {"id": "demo:a", "scenes": [{"steps": [
                  {"id": "kept", "type": "idle"}, {"type": "idle", "duration": 5}, {"type": "idle", "duration": 5}]}]}
                """);
        // Only steps without an id get one; the second of two identical idle steps takes the first
        // one's id with "_2" appended, which keeps the ids unique.
        List<DslScene.DslStep> steps = SceneCodec.withAnchors(scene).scenes.get(0).steps;
        assertEquals("kept", steps.get(0).id);
        assertNotNull(steps.get(1).id);
        assertEquals(steps.get(1).id + "_2", steps.get(2).id);
        DslScene again = SceneCodec.decode(SceneCodec.encode(scene));
        // Anchoring after an encode and decode gives the same id again, so generated ids are
        // stable across a save.
        assertEquals(steps.get(1).id, SceneCodec.withAnchors(again).scenes.get(0).steps.get(1).id);
    }

    @Test
    void malformedDocumentFailsWithAParseError() {
        // Broken syntax and a "scenes" value that is a number, not an array, both end in Gson's
        // JsonParseException instead of a partly filled scene.
        assertThrows(JsonParseException.class, () -> SceneCodec.decode("{\"id\": \"demo:a\", \"scenes\": [}"));
        assertThrows(JsonParseException.class, () -> SceneCodec.decode("{\"scenes\": 5}"));
    }
}
