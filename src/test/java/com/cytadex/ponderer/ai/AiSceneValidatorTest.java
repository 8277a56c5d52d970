/*
 * Checks that AiSceneValidator accepts a well-formed scene and reports every fault in a broken
 * one. Each case is JSON decoded by SceneCodec and validated against a single structure of size
 * 3×2×3 and the only known structure id "ponderer:floor". Each issue is reduced to "path message",
 * so one list comparison also fixes the order in which the faults are reported.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.support.structure.StructureDescriber;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The errors that keep a submitted scene out: identity, structures, step types, positions and registry ids. */
class AiSceneValidatorTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    /**
     * Validation is always against the same two lists, so positions are bounded by 3, 2 and 3, and
     * only ponderer:floor or its bare name "floor" counts as a known structure.
     */
    private static List<String> issues(String json) {
        return AiSceneValidator.validate(SceneCodec.decode(json), List.of(new StructureDescriber.StructureInfo(3, 2, 3)),
                List.of("ponderer:floor")).stream().map(issue -> issue.path() + " " + issue.message()).toList();
    }

    @Test
    void reportsWhatMakesASceneUnusable() {
        // blockPos [2, 1, 2] passes because each coordinate is below its size: 2 < 3, 1 < 2 and 2
        // < 3.
        assertEquals(List.of(), issues("""
                {"id": "ponderer:ok", "items": ["minecraft:stone"], "structure": "floor", "scenes": [{"steps": [
                  {"type": "show_structure"}, {"type": "set_block", "block": "minecraft:stone", "blockPos": [2, 1, 2]}]}]}
                """));
        List<String> found = issues("""
                {"id": "ponderer:bad", "items": ["minecraft:nothing"], "structure": "ponderer:other", "scenes": [{"structure": "floor", "steps": [
                  {"type": "fly"}, {"type": "set_block", "block": "minecraft:nothing", "blockPos": [3, 0, 0]},
                  {"type": "idle", "duration": -1}]}, {"steps": []}]}
                """);
        // [3, 0, 0] fails because x = 3 equals the width 3, so valid x runs 0..2. The position
        // issue comes before the block issue of the same step, and the segment's own "structure":
        // "floor" draws none.
        assertEquals(List.of(
                "$.items[0] unknown item: minecraft:nothing",
                "$.structure unknown structure ponderer:other; use one of [ponderer:floor]",
                "$.scenes[0].steps[0].type unknown step type: fly",
                "$.scenes[0].steps[1].blockPos position [3, 0, 0] is outside the structure of size [3, 2, 3]",
                "$.scenes[0].steps[1].block unknown block: minecraft:nothing",
                "$.scenes[0].steps[2].duration duration must be non-negative",
                "$.scenes[1].steps a segment needs at least one step"), found);
        // No block or item check is involved here; water's status comes straight from
        // ingredientStatus.
        assertEquals(AiSceneValidator.IngredientStatus.UNKNOWN_WITHOUT_JEI, AiSceneValidator.ingredientStatus("minecraft:water"));
    }
}
