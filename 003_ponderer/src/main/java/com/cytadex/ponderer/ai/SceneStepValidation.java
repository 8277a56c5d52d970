/*
 * Checks raw JSON steps against the per-type input schema held by SceneStepCatalog, collecting
 * STEP_CONTRACT issues instead of throwing. validateSceneFields walks each segment's steps array
 * and passes every object step to validateFields with a path like $.scenes[0].steps[2]. Malformed
 * segments, non-object steps and missing arrays are skipped without any issue. validateFields
 * first checks required fields, then validates each present declared property through
 * AiJsonSchema.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cytadex.ponderer.scene.step.SceneStepCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SceneStepValidation {
    private SceneStepValidation() {}

    /** Validates a step's fields against its input schema from SceneStepCatalog. */
    static List<AiSceneValidator.Issue> validateFields(JsonObject step, String base) {
        List<AiSceneValidator.Issue> issues = new ArrayList<>();
        // A missing or non-string type, or a type with no catalog schema, yields no issues here.
        if (!step.has("type") || !step.get("type").isJsonPrimitive()
                || !step.getAsJsonPrimitive("type").isString()) return issues;
        SceneStepCatalog.StepSchema schema = SceneStepCatalog.get(step.get("type").getAsString());
        if (schema == null) return issues;
        for (JsonElement required : schema.inputSchema().getAsJsonArray("required")) {
            String field = required.getAsString();
            // A field set to JSON null counts as missing.
            if (!step.has(field) || step.get(field).isJsonNull())
                issues.add(new AiSceneValidator.Issue(base + "." + field,
                        "STEP_CONTRACT: required field missing"));
        }
        JsonObject properties = schema.inputSchema().getAsJsonObject("properties");
        // Only properties declared in the schema are checked; extra fields on the step are not
        // reported here.
        for (Map.Entry<String, JsonElement> entry : properties.entrySet()) {
            JsonElement value = step.get(entry.getKey());
            if (value == null || value.isJsonNull()) continue;
            try {
                AiJsonSchema.validate(entry.getValue().getAsJsonObject(), value,
                        base + "." + entry.getKey());
            } catch (IllegalArgumentException e) {
                issues.add(new AiSceneValidator.Issue(base + "." + entry.getKey(),
                        "STEP_CONTRACT: " + e.getMessage()));
            }
        }
        return issues;
    }

    static List<AiSceneValidator.Issue> validateSceneFields(JsonObject scene) {
        List<AiSceneValidator.Issue> issues = new ArrayList<>();
        if (!(scene.get("scenes") instanceof JsonArray segments)) return issues;
        for (int s = 0; s < segments.size(); s++) {
            if (!(segments.get(s) instanceof JsonObject segment)
                    || !(segment.get("steps") instanceof JsonArray steps)) continue;
            for (int i = 0; i < steps.size(); i++) {
                if (steps.get(i) instanceof JsonObject step)
                    issues.addAll(validateFields(step, "$.scenes[" + s + "].steps[" + i + "]"));
            }
        }
        return issues;
    }
}
