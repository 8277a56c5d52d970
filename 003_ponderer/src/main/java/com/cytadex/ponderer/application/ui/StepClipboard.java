/*
 * Holds, shared across the whole process, the last copied list of steps together with the object
 * that copied them. copy makes an independent step through a Gson round trip. detach then walks
 * the step and its nested steps, giving each a new random id and replacing reference texts with
 * plain maps of their translations.
 */
package com.cytadex.ponderer.application.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Static clipboard for copied steps. */
final class StepClipboard {
    private static final Gson JSON = new GsonBuilder()
        .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
    /**
     * Starts as an empty list; owner stays null until the first setContents.
     */
    private static List<DslScene.DslStep> contents = List.of();
    private static Object owner;
    private StepClipboard() {}

    static List<DslScene.DslStep> contents() { return contents; }
    /**
     * Compares by identity, not by equals.
     */
    static boolean isOwnedBy(Object source) { return owner == source; }

    static void setContents(Object source, List<DslScene.DslStep> steps) {
        owner = source;
        // Stores an unmodifiable copy, so later changes to the caller's list do not show here;
        // List.copyOf throws on null elements.
        contents = List.copyOf(steps);
    }

    /** Deep-copies a step with fresh ids and texts detached from shared translation references. */
    static DslScene.DslStep copy(DslScene.DslStep step) {
        // Serializing and parsing again gives fresh nested objects; LocalizedText needs the
        // registered adapter for this.
        DslScene.DslStep copy = JSON.fromJson(JSON.toJson(step), DslScene.DslStep.class);
        detach(copy);
        return copy;
    }

    private static void detach(DslScene.DslStep copy) {
        copy.id = UUID.randomUUID().toString();
        copy.text = detachText(copy.text);
        copy.hint = detachText(copy.hint);
        // Recurses into child steps, skipping null entries.
        if (copy.steps != null) copy.steps.stream().filter(Objects::nonNull)
            .forEach(StepClipboard::detach);
    }

    private static LocalizedText detachText(LocalizedText text) {
        // Null and non-reference texts are returned unchanged, and so is a reference with no
        // translations, which therefore stays a reference.
        if (text == null || !text.isReference()) return text;
        Map<String, String> translations = text.getAllTranslations();
        return translations.isEmpty() ? text : LocalizedText.ofMap(translations);
    }
}
