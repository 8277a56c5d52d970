/*
 * Keeps the model's working notes, a JSON object of facts, decisions and next steps. Any value
 * stored must pass schema() and a 16,384-character limit. update also requires each fact's tool
 * and arguments to match a successful read recorded in the run state, while restore skips that
 * check so saved notes can be reloaded. Deep copies on snapshot, restore and update stop callers
 * from changing the stored object.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Compact, evidence-carrying model working memory. Raw tool payloads never enter this state. */
final class AiTaskMemory {
    /**
     * The empty starting object would fail the schema, so snapshot returns {} until the first
     * update or restore.
     */
    private JsonObject value = new JsonObject();

    static JsonObject schema() {
        // The schema is parsed anew on each call. It allows at most 12 facts and at most 8
        // decisions and 8 next steps.
        return JsonParser.parseString("""
                {"type":"object","required":["facts","decisions","next_steps"],"properties":{
                  "facts":{"type":"array","maxItems":12,"items":{"type":"object","required":["note","tool","arguments"],"properties":{
                    "note":{"type":"string","minLength":1,"maxLength":512},
                    "tool":{"type":"string","enum":["query_structure","lookup_registry","inspect_registry_entries","get_step_schema","search_references","read_reference","inspect_existing_scene","get_scene_draft"]},
                    "arguments":{"type":"object"}}}},
                  "decisions":{"type":"array","maxItems":8,"items":{"type":"string","minLength":1,"maxLength":512}},
                  "next_steps":{"type":"array","maxItems":8,"items":{"type":"string","minLength":1,"maxLength":256}}
                }}
                """).getAsJsonObject();
    }

    JsonObject snapshot() {
        return value.deepCopy();
    }

    void restore(JsonObject saved) {
        validate(saved);
        value = saved.deepCopy();
    }

    void update(JsonObject next, AgentContext.RunState state) {
        validate(next);
        for (JsonElement fact : next.getAsJsonArray("facts")) {
            JsonObject source = fact.getAsJsonObject();
            // One unmatched fact rejects the whole update. The previous notes stay in place
            // because the assignment comes after this loop.
            if (!state.hasEvidence(source.get("tool").getAsString(), source.getAsJsonObject("arguments"))) {
                throw new IllegalArgumentException("UNREAD_EVIDENCE: fact notes must point to a successful read in this run");
            }
        }
        value = next.deepCopy();
    }

    private static void validate(JsonObject notes) {
        // The length is measured on the compact serialization, before the schema check runs.
        if (notes.toString().length() > 16_384) {
            throw new IllegalArgumentException("Task notes exceed 16384 characters");
        }
        AiJsonSchema.validate(schema(), notes, "$task_state");
    }
}
