/*
 * Rewrites a copy of a scene so that its localized texts become references keyed by their
 * position, and gathers their translations into per-locale maps sorted by key. A first walk
 * records the keys that existing references already use, so generated keys can avoid them. A
 * second walk assigns keys, merges the values for each locale and rejects any conflicts. One
 * walker visits the document title, custom tag texts, segment titles and nested step texts and
 * hints in a fixed order, which keeps the suggested keys stable from run to run.
 */
package com.cytadex.ponderer.scene;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;

/**
 * Splits inline DSL text into stable translation keys and one key-to-text map per locale.
 */
public record SceneTextBundle(DslScene document, Map<String, Map<String, String>> locales) {
    public static SceneTextBundle extract(DslScene source) {
        return extract(source, true);
    }

    /**
     * Leaves inline text untouched and only re-keys references that carry translations; a
     * reference with no values is passed through instead of failing.
     */
    public static SceneTextBundle forEditBaseline(DslScene source) {
        return extract(source, false);
    }

    private static SceneTextBundle extract(DslScene source, boolean exporting) {
        DslScene document = SceneCodec.copy(source);
        TreeMap<String, Map<String, String>> locales = new TreeMap<>();
        Set<String> reserved = new HashSet<>();
        // This pass only collects reference keys and hands back each text unchanged.
        visit(document, (text, suggested) -> {
            if (text != null && text.isReference()) {
                reserved.add(text.key());
            }
            return text;
        });
        Set<String> generated = new HashSet<>();
        Map<String, Map<String, String>> assigned = new HashMap<>();
        visit(document, (text, suggested) -> {
            if (text == null || !exporting && !text.isReference()) {
                return text;
            }
            Map<String, String> values = text.getAllTranslations();
            if (exporting && text.isReference() && values.isEmpty()) {
                throw new IllegalArgumentException("Missing text resource " + text.resource() + "#" + text.key());
            }
            if (values.isEmpty()) {
                return text;
            }
            String key;
            // Inline text, or a reference whose key already holds different values, gets a fresh generated key
            if (!text.isReference() || assigned.containsKey(text.key()) && !assigned.get(text.key()).equals(values)) {
                key = suggested;
                // Example: if "title" is reserved, the loop tries "title_2", then "title_3", and
                // so on until it finds a key that no reference or earlier generated key uses.
                for (int n = 2; reserved.contains(key) || generated.contains(key); n++) {
                    key = suggested + "_" + n;
                }
                generated.add(key);
            } else {
                key = text.key();
            }
            // Only the first value map seen for a key is kept, and later references to the same
            // key are compared against it.
            assigned.putIfAbsent(key, values);

            for (Map.Entry<String, String> entry : values.entrySet()) {
                // The "_plain" entry is filed under en_us.
                String locale = entry.getKey().equals("_plain") ? "en_us" : entry.getKey();
                if (!locale.matches("[a-z0-9_]+")) {
                    throw new IllegalArgumentException("Invalid text locale: " + locale);
                }
                String previous =
                        locales.computeIfAbsent(locale, ignored -> new TreeMap<>())
                                .putIfAbsent(key, entry.getValue());
                // An identical duplicate merges silently; the same key and locale with a different
                // string fails.
                if (previous != null && !previous.equals(entry.getValue())) {
                    throw new IllegalArgumentException("Conflicting text key " + document.id + "#" + key + " (" + locale + ")");
                }
            }
            // Each text that reaches here is replaced by a reference into this document's id, even
            // one that was already a reference.
            return LocalizedText.ref(document.id, key);
        });
        return new SceneTextBundle(document, locales);
    }

    public static void visit(DslScene document, BiFunction<LocalizedText, String, LocalizedText> visitor) {
        document.title = visitor.apply(document.title, "title");
        if (document.customTags != null) {
            document.customTags.forEach((id, tag) -> {
                if (tag == null) {
                    return;
                }
                // For example, tag id "mod:gear" gives the prefix "tags.mod.gear".
                String prefix = "tags." + id.replace(':', '.');
                tag.title = visitor.apply(tag.title, prefix + ".title");
                tag.description = visitor.apply(tag.description, prefix + ".description");
            });
        }
        if (document.scenes == null) {
            return;
        }
        for (int i = 0; i < document.scenes.size(); i++) {
            DslScene.SceneSegment segment = document.scenes.get(i);
            if (segment == null) {
                continue;
            }
            // A segment without an id at index 0 gets the prefix "scene_1".
            String prefix = segment.id == null ? "scene_" + (i + 1) : segment.id;
            segment.title = visitor.apply(segment.title, prefix + ".title");
            // One counter pair per segment, shared through all nesting depths: counts[0] numbers
            // texts and counts[1] numbers hints, both pre-incremented so the first is text_1.
            visitSteps(segment.steps, prefix, new int[]{0, 0}, visitor);
        }
    }

    private static void visitSteps(
            List<DslScene.DslStep> steps,
            String prefix,
            int[] counts,
            BiFunction<LocalizedText, String, LocalizedText> visitor
    ) {
        if (steps == null) {
            return;
        }
        for (DslScene.DslStep step : steps) {
            if (step == null) {
                continue;
            }
            if (step.text != null) {
                step.text = visitor.apply(step.text, prefix + ".text_" + (++counts[0]));
            }
            if (step.hint != null) {
                step.hint = visitor.apply(step.hint, prefix + ".hint_" + (++counts[1]));
            }
            // Recursing after the step's own text and hint numbers a parent before its children,
            // depth first.
            visitSteps(step.steps, prefix, counts, visitor);
        }
    }
}
