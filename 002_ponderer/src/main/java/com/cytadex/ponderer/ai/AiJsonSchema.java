/*
 * Checks a JSON value against a small subset of JSON Schema (anyOf, type, enum, and object, array,
 * string and number limits) by recursing through the value alongside its schema. The first
 * violation throws an IllegalArgumentException whose text names the path of the offending value,
 * built by appending keys and indexes to the caller's path.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class AiJsonSchema {
    private AiJsonSchema() {}

    /**
     * Checks anyOf, then type, then enum on the same value, then stops for null or JSON null, so
     * only those three keywords apply to a missing value, and a null value with none of them
     * passes.
     */
    public static void validate(JsonObject schema, JsonElement value, String path) {
        if (schema.has("anyOf")) {
            boolean matches = false;
            // Branches are tried in order and the first that passes ends the search; a failing
            // branch's error is discarded, and the value still goes through this schema's other
            // keywords.
            for (JsonElement candidate : schema.getAsJsonArray("anyOf")) {
                try {
                    validate(candidate.getAsJsonObject(), value, path);
                    matches = true;
                    break;
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (!matches)
                fail(path, "does not match an allowed value shape");
        }
        if (schema.has("type")) {
            String type = schema.get("type").getAsString();
            boolean valid = switch (type) {
                case "object" -> value != null && value.isJsonObject();
                case "array" -> value != null && value.isJsonArray();
                case "string" -> value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
                case "boolean" -> value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean();
                // integer accepts any number with no fractional part after stripping trailing
                // zeros, so 3.0 and 1E+2 pass and 3.5 fails.
                case "number", "integer" -> value != null && value.isJsonPrimitive()
                        && value.getAsJsonPrimitive().isNumber()
                        && (!"integer".equals(type) || value.getAsBigDecimal().stripTrailingZeros().scale() <= 0);
                // An unknown type throws the same exception type, so inside anyOf it just counts
                // as a non-matching branch.
                default -> throw new IllegalArgumentException("Unsupported host schema type: " + type);
            };
            if (!valid)
                fail(path, "expected " + type);
        }
        if (schema.has("enum")) {
            boolean matches = false;
            // Each listed value is compared with Gson element equality.
            for (JsonElement candidate : schema.getAsJsonArray("enum"))
                if (candidate.equals(value))
                    matches = true;
            if (!matches)
                fail(path, "expected one of " + schema.get("enum"));
        }
        if (value == null || value.isJsonNull())
            return;
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            if (schema.has("minProperties") && object.size() < schema.get("minProperties").getAsInt())
                fail(path, "too few object fields");
            if (schema.has("required")) {
                // A missing field is reported at its own path, e.g. /args/name for a value at
                // /args.
                for (JsonElement required : schema.getAsJsonArray("required"))
                    if (!object.has(required.getAsString()))
                        fail(path + "/" + required.getAsString(), "required field missing");
            }
            JsonObject properties = schema.has("properties") ? schema.getAsJsonObject("properties") : new JsonObject();
            // Declared properties use their own schema. Other keys use an object
            // additionalProperties if given, and are rejected when properties is declared and
            // additionalProperties is absent or false. Otherwise they pass, for example when there
            // is no properties keyword at all.
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (properties.has(entry.getKey()))
                    validate(properties.getAsJsonObject(entry.getKey()), entry.getValue(),
                            path + "/" + entry.getKey());
                else if (schema.get("additionalProperties") instanceof JsonObject subschema)
                    validate(subschema, entry.getValue(), path + "/" + entry.getKey());
                else if (schema.has("properties") && (!schema.has("additionalProperties")
                        || !schema.get("additionalProperties").getAsBoolean()))
                    fail(path + "/" + entry.getKey(), "unknown field");
            }
        } else if (value.isJsonArray()) {
            JsonArray array = value.getAsJsonArray();
            if (schema.has("minItems") && array.size() < schema.get("minItems").getAsInt())
                fail(path, "too few array items");
            if (schema.has("maxItems") && array.size() > schema.get("maxItems").getAsInt())
                fail(path, "too many array items");
            if (schema.has("items")) {
                // Every element is checked against the one items object, with its index appended
                // to the path.
                for (int i = 0; i < array.size(); i++)
                    validate(schema.getAsJsonObject("items"), array.get(i), path + "/" + i);
            }
        } else if (value.getAsJsonPrimitive().isString()) {
            // Lengths are String.length(), counted in UTF-16 code units.
            if (schema.has("minLength") && value.getAsString().length() < schema.get("minLength").getAsInt())
                fail(path, "string is too short");
            if (schema.has("maxLength") && value.getAsString().length() > schema.get("maxLength").getAsInt())
                fail(path, "string is too long");
        } else if (value.getAsJsonPrimitive().isNumber()) {
            // Bounds are inclusive and compared as BigDecimal, so 10 and 10.0 both meet a maximum
            // of 10.
            if (schema.has("minimum")
                    && value.getAsBigDecimal().compareTo(schema.get("minimum").getAsBigDecimal()) < 0)
                fail(path, "below minimum");
            if (schema.has("maximum")
                    && value.getAsBigDecimal().compareTo(schema.get("maximum").getAsBigDecimal()) > 0)
                fail(path, "above maximum");
        }
    }

    private static void fail(String path, String message) {
        // Gives messages like "INVALID_TOOL_ARGUMENTS at /steps/0: expected string".
        throw new IllegalArgumentException("INVALID_TOOL_ARGUMENTS at " + path + ": " + message);
    }
}
