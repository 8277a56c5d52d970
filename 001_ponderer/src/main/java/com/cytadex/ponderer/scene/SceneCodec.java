package com.cytadex.ponderer.scene;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * JSON codec for scene documents. Members the document model does not know are dropped, except on
 * steps, which keep them as extension data. Malformed JSON throws Gson's JsonParseException; empty
 * input decodes to null.
 */
public final class SceneCodec {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();

    private SceneCodec() {
    }

    public static DslScene decode(BufferedReader reader) {
        return GSON.fromJson(reader, DslScene.class);
    }

    public static DslScene decode(String json) {
        return GSON.fromJson(json, DslScene.class);
    }

    /** Compact JSON; null fields are left out. */
    public static String encode(DslScene scene) {
        return GSON.toJson(scene);
    }

    /** The same JSON as encode, indented for files. */
    public static String pretty(DslScene scene) {
        return PRETTY.toJson(scene);
    }

    /**
     * A deep copy that shares nothing with the source. The fields kept out of the JSON (sourceFile
     * and javaSourceRevision) are carried over too.
     */
    public static DslScene copy(DslScene scene) {
        if (scene == null) return null;
        DslScene copy = GSON.fromJson(GSON.toJsonTree(scene), DslScene.class);
        copy.sourceFile = scene.sourceFile;
        copy.javaSourceRevision = scene.javaSourceRevision;
        return copy;
    }

    /** The document as a snapshot of it would hand it out: a detached copy. */
    public static DslScene snapshot(DslScene scene) {
        return SceneSnapshot.of(scene).document();
    }

    /**
     * Gives every step without an id its anchor, in place, and returns the same document. Ids
     * already set are kept and reserved first, so a derived anchor never takes one. An anchor is
     * "step_" plus the 32 hex digits of a name-based UUID of the step's canonical JSON without id
     * and attachKeyFrame; a repeat within the same step list gets "_2", "_3", ... Nested steps are
     * anchored within their own list, before their parent.
     */
    public static DslScene withAnchors(DslScene document) {
        if (document == null || document.scenes == null) return document;
        for (DslScene.SceneSegment segment : document.scenes) {
            if (segment != null) anchor(segment.steps);
        }
        return document;
    }

    private static void anchor(List<DslScene.DslStep> steps) {
        if (steps == null) return;
        Set<String> used = new HashSet<>();
        for (DslScene.DslStep step : steps) {
            if (step != null && step.id != null) used.add(step.id);
        }
        for (DslScene.DslStep step : steps) {
            if (step == null) continue;
            anchor(step.steps);
            if (step.id != null) continue;
            JsonObject fields = GSON.toJsonTree(step).getAsJsonObject();
            fields.remove("id");
            fields.remove("attachKeyFrame");
            String base = "step_" + UUID.nameUUIDFromBytes(canonical(fields).toString().getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
            String id = base;
            for (int occurrence = 2; !used.add(id); occurrence++) id = base + "_" + occurrence;
            step.id = id;
        }
    }

    /** Object keys sorted at every level; array order is kept. */
    private static JsonElement canonical(JsonElement value) {
        if (value.isJsonObject()) {
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            value.getAsJsonObject().entrySet().forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
            JsonObject result = new JsonObject();
            sorted.forEach((key, child) -> result.add(key, canonical(child)));
            return result;
        }
        if (value.isJsonArray()) {
            JsonArray result = new JsonArray();
            value.getAsJsonArray().forEach(child -> result.add(canonical(child)));
            return result;
        }
        return value;
    }
}
