/*
 * Holds one JSON scene draft behind a random draft id and a revision counter, copying trees on the
 * way in and out so callers do not share the stored one. scene and descriptor expose the current
 * state, and requireRevision checks that a caller's arguments name this draft's id and current
 * revision. patch only computes a patched copy and leaves the stored scene alone; the stored scene
 * changes only through replace. The revision grows only when replace gets a tree that differs, so
 * any id and revision read before a real change then fail requireRevision.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;

final class AiDraftStore {
    /**
     * Random per instance, so a draft_id taken from another store will not match this one.
     */
    private final String id = UUID.randomUUID().toString();
    private JsonObject scene;
    /**
     * Starts at 0 and only increases, once per effective replace.
     */
    private int revision;

    AiDraftStore(JsonObject initial) {
        scene = initial.deepCopy();
    }

    JsonObject scene() {
        return scene.deepCopy();
    }

    int revision() {
        return revision;
    }

    JsonObject descriptor() {
        JsonObject descriptor = new JsonObject();
        descriptor.addProperty("draft_id", id);
        descriptor.addProperty("revision", revision);
        return descriptor;
    }

    /**
     * Both fields must be present and equal this store's current id and revision; a missing field
     * counts as stale just like a wrong value.
     */
    void requireRevision(JsonObject arguments) {
        if (!arguments.has("draft_id") || !id.equals(arguments.get("draft_id").getAsString())
                || !arguments.has("revision") || arguments.get("revision").getAsInt() != revision) {
            throw new IllegalArgumentException("STALE_DRAFT: get_scene_draft and use its exact draft_id and revision");
        }
    }

    /**
     * Equal content leaves the revision unchanged, so re-submitting the same scene does not
     * invalidate descriptors already handed out.
     */
    void replace(JsonObject value) {
        if (!scene.equals(value)) {
            scene = value.deepCopy();
            revision++;
        }
    }

    /**
     * Applies 1 to 32 operations in order to one copy, so each operation sees the results of the
     * ones before it. Any failure throws before returning, and because the work is on a copy the
     * stored scene and revision stay as they were.
     */
    JsonObject patch(JsonArray operations) {
        if (operations.isEmpty() || operations.size() > 32) {
            throw new IllegalArgumentException("Use 1 to 32 patch operations");
        }
        JsonObject patched = scene.deepCopy();
        for (JsonElement entry : operations) {
            JsonObject operation = entry.getAsJsonObject();
            String operationName = operation.get("op").getAsString();
            String path = operation.get("path").getAsString();
            // Refusing the root and pointers without a leading slash means a patch cannot swap out
            // the whole scene.
            if (!path.startsWith("/") || path.equals("/")) {
                throw new IllegalArgumentException("A non-root JSON pointer is required");
            }
            // Unescape JSON pointer tokens (RFC 6901)
            String[] tokens = path.substring(1).split("/", -1);
            for (int index = 0; index < tokens.length; index++) {
                // ~1 is replaced before ~0, so an escaped "~01" becomes "~1" rather than "/".
                tokens[index] = tokens[index].replace("~1", "/").replace("~0", "~");
            }
            // Only the first token is checked: these names are locked as top-level fields, while
            // same-named fields deeper in the tree stay patchable.
            if (Set.of("id", "pack", "editable", "items", "nbtFilter", "itemNbtFilters").contains(tokens[0])) {
                throw new IllegalArgumentException("HOST_FIELD: carrier and scene identity fields cannot be patched");
            }
            JsonElement parent = patched;
            // Walks every token except the last; array tokens must be existing indexes ("-" is
            // refused here), and a missing or null member aborts the operation.
            for (int token = 0; token < tokens.length - 1; token++) {
                parent = parent.isJsonArray()
                        ? parent.getAsJsonArray().get(index(tokens[token], parent.getAsJsonArray().size(), false))
                        : parent.getAsJsonObject().get(tokens[token]);
                if (parent == null || parent.isJsonNull()) {
                    throw new IllegalArgumentException("PATCH_PATH: parent does not exist: " + path);
                }
            }
            String name = tokens[tokens.length - 1];
            int index = -1;
            JsonElement current;
            if (parent.isJsonArray()) {
                // For add the index may equal the size, meaning append, and current is then null;
                // otherwise it must name an existing element.
                index = index(name, parent.getAsJsonArray().size(), "add".equals(operationName));
                current = index < parent.getAsJsonArray().size() ? parent.getAsJsonArray().get(index) : null;
            } else {
                current = parent.getAsJsonObject().get(name);
            }
            // The op name is checked only after the path resolves, so a bad path is reported
            // before an unknown op.
            if (!Set.of("add", "replace", "remove").contains(operationName)) {
                throw new IllegalArgumentException("Unsupported patch op: " + operationName);
            }
            // add on an object key that already exists is refused, while add into an array always
            // inserts, even at an occupied index.
            if (!"add".equals(operationName)) {
                // replace and remove act as compare-and-set: the target must exist and equal the
                // supplied expected value exactly.
                if (current == null || !operation.has("expected") || !current.equals(operation.get("expected"))) {
                    throw new IllegalArgumentException(
                            "PATCH_CONFLICT: replace/remove needs the exact expected old value at " + path);
                }
            } else if (parent.isJsonObject() && current != null) {
                throw new IllegalArgumentException(
                        "PATCH_CONFLICT: use replace with expected for an existing field: " + path);
            }
            // remove needs no value; add and replace without a value reach the error below.
            if ("remove".equals(operationName) || operation.has("value")) {
                if (parent.isJsonArray()) {
                    JsonArray array = parent.getAsJsonArray();
                    if ("remove".equals(operationName)) {
                        array.remove(index);
                    } else if ("replace".equals(operationName)) {
                        array.set(index, operation.get("value").deepCopy());
                    } else {
                        // Rebuilds the array with the value spliced in at index: for [a, b] and
                        // index 1 the loop yields [a, x, b], and for index 2 (append) x is added
                        // at position 2 after b.
                        JsonArray inserted = new JsonArray();
                        for (int position = 0; position <= array.size(); position++) {
                            if (position == index) {
                                inserted.add(operation.get("value").deepCopy());
                            }
                            if (position < array.size()) {
                                inserted.add(array.get(position));
                            }
                        }
                        // Empties and refills the same array object so the parent still points at
                        // the updated array.
                        while (!array.isEmpty()) {
                            array.remove(array.size() - 1);
                        }
                        array.addAll(inserted);
                    }
                } else if ("remove".equals(operationName)) {
                    parent.getAsJsonObject().remove(name);
                } else {
                    parent.getAsJsonObject().add(name, operation.get("value").deepCopy());
                }
            } else {
                throw new IllegalArgumentException("value is required");
            }
        }
        return patched;
    }

    // "-" addresses the end of the array, only valid when inserting
    private static int index(String token, int size, boolean addition) {
        // Any other non-numeric token makes Integer.parseInt throw NumberFormatException, which is
        // itself an IllegalArgumentException.
        int index = "-".equals(token) && addition ? size : Integer.parseInt(token);
        // Allowed range is 0 to size-1 for existing elements and 0 to size for add; with size 3,
        // index 3 passes only when adding.
        if (index < 0 || index > size || !addition && index == size) {
            throw new IllegalArgumentException("PATCH_PATH: array index out of range");
        }
        return index;
    }
}
