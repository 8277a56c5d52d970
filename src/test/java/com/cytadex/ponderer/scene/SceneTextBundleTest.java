/*
 * Checks that inline texts are moved out of a scene into per-locale key tables, with references
 * left in their place, and that the edit baseline leaves texts inline. Keys come from the scene id
 * and the step's place, for example "intro.text_2" for the second text step of scene "intro".
 */
package com.cytadex.ponderer.scene;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class SceneTextBundleTest {
    @Test
    void extractsInlineTextsIntoKeysPerLocale() {
        DslScene source = SceneCodec.decode("""
                {"id": "demo:gears", "title": "Gears",
                 "scenes": [{"id": "intro", "title": {"en_us": "Intro", "zh_cn": "介绍"}, "steps": [
                   {"type": "text", "text": "Hello"}, {"type": "text", "text": {"en_us": "Bye", "de_de": "Tschüss"}}]}]}
                """);
        // A plain string counts as en_us only, while a localized map fills each locale it names,
        // so zh_cn and de_de each end up with a single key.
        SceneTextBundle bundle = SceneTextBundle.extract(source);

        assertEquals(Map.of("title", "Gears", "intro.title", "Intro", "intro.text_1", "Hello", "intro.text_2", "Bye"),
                bundle.locales().get("en_us"));
        assertEquals(Map.of("intro.title", "介绍"), bundle.locales().get("zh_cn"));
        assertEquals(Map.of("intro.text_2", "Tschüss"), bundle.locales().get("de_de"));
        DslScene.DslStep second = bundle.document().scenes.get(0).steps.get(1);
        assertTrue(second.text.isReference());
        assertEquals("demo:gears", second.text.resource());
        assertEquals("intro.text_2", second.text.key());
        assertFalse(source.title.isReference(), "the source document is left as it was");
    }

    @Test
    void editBaselineKeepsInlineTextAndReportsMissingReferences() {
        DslScene scene = SceneCodec.decode("""
                {"id": "demo:gears", "title": "Gears", "scenes": [{"steps": [
                  {"type": "text", "text": {"resource": "demo:gears", "key": "missing"}}]}]}
                """);
        // The edit baseline accepts a reference to a key that no bundle holds, while extract on
        // the same document throws IllegalArgumentException.
        SceneTextBundle baseline = SceneTextBundle.forEditBaseline(scene);
        assertTrue(baseline.document().title.isPlain());
        assertTrue(baseline.locales().isEmpty());
        assertThrows(IllegalArgumentException.class, () -> SceneTextBundle.extract(scene));
    }
}
