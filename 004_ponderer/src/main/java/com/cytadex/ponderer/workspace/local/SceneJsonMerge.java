/*
 * Three-way merges an edited scene into the scene file's current JSON, correlating list entries by
 * id. prepare decodes and normalizes the current text, re-encodes it and copies back raw fields
 * the codec dropped. It then merges, with the encoded original as base and the encoded edit as
 * ours. merge recurses through objects key by key and through step and scene arrays id by id. It
 * throws IllegalArgumentException carrying a JSON path wherever both sides changed the same value
 * differently.
 */
package com.cytadex.ponderer.workspace.local;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/** Merges ID-correlated scene edits into the current file. */
final class SceneJsonMerge {

    private SceneJsonMerge() {
    }

    /**
     * Writes JSON null members, so a field merged to null stays in the saved text instead of
     * vanishing.
     */
    private static final Gson PRETTY = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls()
            .create();

    /**
     * The scene to hand back and the exact text to write.
     */
    record Document(DslScene scene, String json) {
    }

    /** Normalize for comparison; save only the merged raw tree so unknown/unedited fields survive. */
    static Document prepare(DslScene original, DslScene edited, String current, Consumer<DslScene> normalize) {
        // The raw parse keeps every field in the file, including ones the codec does not model.
        JsonElement currentDocument = JsonParser.parseString(current);
        DslScene currentScene = SceneCodec.decode(current);
        // The file must still hold the same scene id and pack and have no runtime source, or the
        // merge is refused.
        if (currentScene == null || !original.id.equals(currentScene.id)
                || !Objects.equals(original.pack, currentScene.pack) || currentScene.runtimeSource != null)
            throw conflict("/id or /pack");

        normalize.accept(currentScene);
        // Encoding the normalized scene gives the current side the same shape as the encoded
        // original and edit, so normalization alone does not read as a change.
        JsonElement rawCurrent = JsonParser.parseString(SceneCodec.encode(currentScene));
        // Adds raw fields that the encoding dropped back into the current tree.
        retainUnknown(rawCurrent, currentDocument);

        JsonElement editedDocument = JsonParser.parseString(SceneCodec.encode(edited));
        JsonElement merged = merge("", JsonParser.parseString(SceneCodec.encode(original)), editedDocument,
                rawCurrent, currentDocument);
        // When the merge added nothing beyond the edit, the edited scene is written with the
        // codec's own formatting.
        if (merged.equals(editedDocument))
            return new Document(edited, SceneCodec.pretty(edited));

        String json = PRETTY.toJson(merged);
        DslScene document = SceneCodec.decode(json);
        // Keeps the edited instance when decoding the merged text yields the same scene.
        if (JsonParser.parseString(SceneCodec.encode(document)).equals(editedDocument))
            document = edited;
        return new Document(document, json);
    }

    static JsonElement merge(String path, JsonElement base, JsonElement ours, JsonElement theirs, JsonElement original) {
        // An untouched ours, or one matching theirs, takes theirs; a null result drops the key
        // from its parent.
        if (Objects.equals(ours, base) || Objects.equals(ours, theirs))
            return theirs;
        // An untouched theirs takes ours, and an absent base next to a JSON null counts as
        // untouched.
        if (Objects.equals(theirs, base) || (base == null && theirs instanceof JsonNull))
            return ours;
        if (base instanceof JsonObject b && ours instanceof JsonObject o && theirs instanceof JsonObject t) {
            JsonObject result = new JsonObject();
            // Keys keep theirs' order, followed by keys that only ours added.
            LinkedHashSet<String> keys = new LinkedHashSet<>(t.keySet());
            keys.addAll(o.keySet());
            for (String key : keys) {
                JsonElement originalChild = original instanceof JsonObject object ? object.get(key) : null;
                JsonElement child = merge(path + "/" + key, b.get(key), o.get(key), t.get(key), originalChild);
                if (child != null)
                    result.add(key, child);
            }
            return result;
        }
        // Only step and scene lists are merged by id; other arrays changed on both sides conflict.
        if ((path.endsWith("/steps") || path.equals("/scenes")) && base instanceof JsonArray b
                && ours instanceof JsonArray o && theirs instanceof JsonArray t && original instanceof JsonArray r) {
            Map<String, JsonElement> bi = byId(b, path), oi = byId(o, path), ti = byId(t, path), ri = byId(r, path);
            // Normalization must not add, drop or rename ids in the current file.
            if (!ri.keySet().equals(ti.keySet()))
                throw conflict(path);
            LinkedHashMap<String, JsonElement> children = new LinkedHashMap<>();
            LinkedHashSet<String> ids = new LinkedHashSet<>(ti.keySet());
            ids.addAll(oi.keySet());
            for (String id : ids) {
                JsonElement child = merge(path + "[" + id + "]", bi.get(id), oi.get(id), ti.get(id), ri.get(id));
                if (child != null)
                    children.put(id, child);
            }
            List<String> bo = bi.keySet().stream().filter(children::containsKey).toList();
            List<String> oo = oi.keySet().stream().filter(children::containsKey).toList();
            List<String> to = ti.keySet().stream().filter(children::containsKey).toList();
            // Order comes from whichever side kept the base order of surviving ids. Example: base
            // [a, b], ours [a, b, d] and theirs [a, b, e] conflict, since neither kept [a, b].
            List<String> order = oo.equals(bo) || oo.equals(to) ? to : to.equals(bo) ? oo : null;
            if (order == null)
                throw conflict(path + " (order)");
            JsonArray result = new JsonArray();
            for (String id : order)
                result.add(children.get(id));
            return result;
        }
        // Any other value changed differently on both sides is a conflict at this path.
        throw conflict(path);
    }

    private static Map<String, JsonElement> byId(JsonArray array, String path) {
        LinkedHashMap<String, JsonElement> result = new LinkedHashMap<>();
        for (JsonElement element : array) {
            // Every element must be an object with a non-blank string id, and a non-null put
            // result marks a duplicate id.
            if (!(element instanceof JsonObject object) || !(object.get("id") instanceof JsonPrimitive id)
                    || !id.isString() || id.getAsString().isBlank() || result.put(id.getAsString(), element) != null)
                throw conflict(path);
        }
        return result;
    }

    /**
     * The message is the JSON path of the clash.
     */
    static IllegalArgumentException conflict(String path) {
        return new IllegalArgumentException(path);
    }

    /**
     * Copies members of source that are missing from target into target, recursing into shared
     * members; arrays are walked index by index only when both have the same length.
     */
    static void retainUnknown(JsonElement target, JsonElement source) {
        if (target instanceof JsonObject targetObject && source instanceof JsonObject sourceObject) {
            for (Map.Entry<String, JsonElement> entry : sourceObject.entrySet()) {
                if (targetObject.has(entry.getKey()))
                    retainUnknown(targetObject.get(entry.getKey()), entry.getValue());
                else
                    targetObject.add(entry.getKey(), entry.getValue());
            }
        } else if (target instanceof JsonArray targetArray && source instanceof JsonArray sourceArray
                && targetArray.size() == sourceArray.size()) {
            for (int i = 0; i < targetArray.size(); i++)
                retainUnknown(targetArray.get(i), sourceArray.get(i));
        }
    }
}
