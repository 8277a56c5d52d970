/*
 * Turns an LLM reply into a validated list of tool calls, taking the provider's native function
 * calls when there are any and otherwise parsing a JSON envelope with a tool_calls array and an
 * optional edit_scope from the reply's protocol text. Each call is checked in order for a
 * non-blank id and name, a unique id, a known tool, object arguments and exclusivity. Accepted
 * calls are deep-copied. The first failure, including any runtime exception while parsing, is
 * returned as a Parsed that carries only an error message.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Normalizes provider-specific function calls into validated calls. */
final class AiToolCalls {
    private AiToolCalls() {}

    /**
     * On success error is null and calls is non-empty and immutable; on error calls is empty and
     * editScope is null.
     */
    record Parsed(List<AiSceneAgentPipeline.ToolCall> calls, String error, JsonObject editScope) {
        static Parsed error(String message) {
            return new Parsed(List.of(), message, null);
        }
    }

    static Parsed parse(LlmProvider.Reply reply, AgentToolRegistry registry) {
        try {
            List<LlmProvider.FunctionCall> raw = reply.message().calls();
        JsonObject editScope = null;
        // The envelope is read only when no native calls came back, so replies with native calls
        // always yield a null editScope.
        if (raw.isEmpty()) {
            JsonObject envelope = JsonParser.parseString(LlmJsonSupport.cleanJson(
                    LlmJsonSupport.extractJson(reply.protocolText()))).getAsJsonObject();
            if (!(envelope.get("tool_calls") instanceof JsonArray array)) {
                return Parsed.error("Response must contain a tool_calls array");
            }
            raw = new ArrayList<>();
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                // A missing arguments member gives null here, which the loop below rejects; a
                // non-string id or name throws from text and ends in the generic protocol error.
                raw.add(new LlmProvider.FunctionCall(text(object, "id"), text(object, "name"),
                        object.getAsJsonObject("arguments")));
            }
            editScope = envelope.get("edit_scope") instanceof JsonObject candidate
                    ? candidate : null;
        }
        // The count is checked before any call, so five well-formed calls are still rejected as a
        // whole.
        if (raw.isEmpty() || raw.size() > 4) {
            return Parsed.error("Use 1 to 4 tool calls per turn");
        }
        Set<String> ids = new HashSet<>();
        List<AiSceneAgentPipeline.ToolCall> calls = new ArrayList<>();
        for (LlmProvider.FunctionCall entry : raw) {
            if (entry.id() == null || entry.id().isBlank()
                    || entry.name() == null || entry.name().isBlank()) {
                return Parsed.error("Each call requires a non-empty id and name");
            }
            // Only the name is trimmed and lower-cased for registry lookup; ids are compared
            // exactly as given.
            String name = entry.name().trim().toLowerCase(Locale.ROOT);
            if (!ids.add(entry.id())) {
                return Parsed.error("Duplicate tool call id: " + entry.id());
            }
            AgentTool tool = registry.get(name);
            if (tool == null) return Parsed.error("Unknown tool: " + name);
            if (entry.arguments() == null) {
                return Parsed.error("Tool arguments must be an object for " + name);
            }
            // With two or more calls, an exclusive tool anywhere in the list rejects the whole
            // turn, for example a mutation paired with a read.
            if (tool.exclusive() && raw.size() != 1) {
                return Parsed.error("Mutations and terminal tools must be the only call in their turn");
            }
            calls.add(new AiSceneAgentPipeline.ToolCall(
                    entry.id(), name, entry.arguments().deepCopy()));
        }
        return new Parsed(List.copyOf(calls), null,
                editScope == null ? null : editScope.deepCopy());
        } catch (RuntimeException invalid) {
            return Parsed.error("Invalid tool protocol: expected call objects with string id/name and object arguments");
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value != null && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isString()) return value.getAsString();
        throw new IllegalArgumentException(key + " must be a string");
    }
}
