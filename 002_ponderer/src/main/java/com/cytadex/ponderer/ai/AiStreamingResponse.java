/*
 * Reads a server-sent-events stream from an AI provider and rebuilds a single JSON result from it.
 * The result is the final response object for the "responses" protocol, a message object with a
 * content array for "anthropic", and a choices array holding one assistant message for any other
 * protocol, treated as chat. read joins data: lines into events at blank lines and passes each
 * event to event. event rejects error events and dispatches on protocol, while text, content or
 * tool-call blocks, and argument fragments build up in this instance's builders and index-keyed
 * maps. finish assembles them once the protocol's end marker has set ended. Each instance serves
 * one stream and is created only by read.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

final class AiStreamingResponse {
    private final String protocol;
    private final Consumer<LlmProvider.StreamUpdate> progress;
    private final JsonObject result = new JsonObject();
    /**
     * This object is filled only by finish on the chat path, where it becomes choices[0].message.
     */
    private final JsonObject message = new JsonObject();
    /**
     * These are content blocks for anthropic or tool calls for chat, keyed by stream index. The
     * TreeMap makes finish emit them in index order, whatever order the events arrived in.
     */
    private final TreeMap<Integer, JsonObject> blocks = new TreeMap<>();
    /**
     * These are raw argument JSON fragments for the same indexes as blocks. They are concatenated
     * as they arrive and parsed only in finish, because a single fragment is usually not complete
     * JSON.
     */
    private final TreeMap<Integer, StringBuilder> arguments = new TreeMap<>();
    private final StringBuilder text = new StringBuilder();
    private final StringBuilder reasoning = new StringBuilder();
    private JsonObject completed;
    /**
     * This holds the last non-null chat finish_reason. Without it, finish rejects a chat stream.
     */
    private String finish;
    private boolean ended;
    /**
     * This counts characters of streamed delta content, and it is reported to the progress
     * consumer.
     */
    private long received;
    private long lastUpdate;

    private AiStreamingResponse(String protocol, Consumer<LlmProvider.StreamUpdate> progress) {
        this.protocol = protocol;
        this.progress = progress;
    }

    static JsonObject read(
            String protocol,
            Reader source,
            Consumer<LlmProvider.StreamUpdate> progress,
            AiCancellationScope cancellation
    ) throws IOException {
        AiStreamingResponse parser = new AiStreamingResponse(protocol, progress);
        BufferedReader reader = new BufferedReader(source);
        StringBuilder data = new StringBuilder();
        String line;
        long bytes = 0;
        // Cancellation is checked before each line, so a stalled server delays cancellation only
        // until the next line arrives.
        while ((line = reader.readLine()) != null) {
            cancellation.throwIfCancelled();
            // This sums line lengths in chars, without terminators, and the read aborts once the
            // total passes 32,000,000.
            bytes += line.length();
            if (bytes > 32_000_000L) {
                throw new IOException("AI response stream exceeds the local size limit");
            }
            // A blank line closes an event. After it is dispatched, reading stops as soon as the
            // end marker has been seen, so any trailing lines are ignored.
            if (line.isEmpty()) {
                if (!data.isEmpty()) {
                    parser.event(data.toString());
                    data.setLength(0);
                }
                if (parser.ended) break;
                continue;
            }
            // Other SSE fields such as event: and id: are dropped, so event types come only from
            // the JSON payload.
            if (!line.startsWith("data:")) continue;
            if (!data.isEmpty()) data.append('\n');
            // This strips "data:" plus at most one following space. Several data lines in one
            // event are joined with newlines.
            data.append(line.substring(line.startsWith("data: ") ? 6 : 5));
        }
        // This dispatches a final event even when the stream lacks the closing blank line.
        if (!data.isEmpty()) parser.event(data.toString());
        // A stream that closes without its end marker fails, even if all of its content arrived.
        if (!parser.ended) throw new IOException("AI response stream ended before its completion event");
        // This final update always fires, bypassing the 250 ms throttle, so the consumer sees the
        // complete totals.
        parser.notifyProgress();
        return parser.finish();
    }

    private void event(String raw) throws IOException {
        // The [DONE] sentinel ends only chat streams. The other protocols mark their end with
        // their own events and ignore it.
        if ("[DONE]".equals(raw)) {
            if ("chat".equals(protocol)) ended = true;
            return;
        }
        JsonObject object;
        try {
            object = JsonParser.parseString(raw).getAsJsonObject();
        } catch (RuntimeException invalid) {
            throw new IOException("Invalid AI stream event");
        }
        String type = string(object, "type");
        // For example, {"type":"error","error":{"type":"overloaded_error"}} has no code, so the
        // nested type is used, which gives status 503. Rate-limit codes give 429 and any other
        // code gives 400. For response.failed the nested response object is reported.
        if (object.has("error") || "error".equals(type) || "response.failed".equals(type)) {
            JsonObject error = "response.failed".equals(type) && object.get("response") instanceof JsonObject response
                    ? response : object;
            JsonObject detail = error.get("error") instanceof JsonObject nested ? nested : error;
            String code = string(detail, "code").isEmpty() ? string(detail, "type") : string(detail, "code");
            int status = Set.of("overloaded_error", "server_error").contains(code) ? 503
                    : Set.of("rate_limit_error", "rate_limit_exceeded").contains(code) ? 429 : 400;
            throw AiHttpException.rejected(status, "", error.toString());
        }

        if ("responses".equals(protocol)) {
            // This text is kept only for progress reporting. The completed response is returned
            // unchanged, and response.incomplete ends the stream just as completed does.
            if ("response.output_text.delta".equals(type)) text.append(string(object, "delta"));
            if ("response.completed".equals(type) || "response.incomplete".equals(type)) {
                completed = object.getAsJsonObject("response");
                ended = true;
            }
            // Any string delta whose type ends in .delta counts toward received, not only output
            // text.
            if (type.endsWith(".delta") && object.has("delta") && object.get("delta").isJsonPrimitive()) {
                received += object.get("delta").getAsString().length();
            }
        } else if ("anthropic".equals(protocol)) {
            anthropic(object, type);
        } else chat(object);

        // Progress is sent at most every 250 ms, and only after some content has arrived.
        if (progress != null && received > 0 && System.nanoTime() - lastUpdate > 250_000_000L) {
            lastUpdate = System.nanoTime();
            notifyProgress();
        }
    }

    private void chat(JsonObject object) {
        // A later chunk carrying usage replaces an earlier one.
        if (object.has("usage") && object.get("usage").isJsonObject()) result.add("usage", object.get("usage"));
        if (!(object.get("choices") instanceof JsonArray choices)) return;
        for (JsonElement choiceElement : choices) {
            JsonObject choice = choiceElement.getAsJsonObject();
            // Only choice 0 is rebuilt. A choice without an index field is treated as choice 0.
            if (choice.has("index") && choice.get("index").getAsInt() != 0) continue;
            if (choice.has("finish_reason") && !choice.get("finish_reason").isJsonNull()) {
                finish = choice.get("finish_reason").getAsString();
            }
            if (!(choice.get("delta") instanceof JsonObject delta)) continue;
            append(text, delta, "content");
            append(reasoning, delta, "reasoning_content");
            if (!(delta.get("tool_calls") instanceof JsonArray calls)) continue;
            for (JsonElement element : calls) {
                JsonObject call = element.getAsJsonObject();
                // Every tool-call fragment must carry an index. The id and the name may arrive in
                // pieces, so the id is overwritten while the name and the arguments are
                // concatenated per index.
                int index = call.get("index").getAsInt();
                JsonObject stored = blocks.computeIfAbsent(index, ignored -> {
                    JsonObject fresh = new JsonObject();
                    fresh.addProperty("type", "function");
                    fresh.add("function", new JsonObject());
                    return fresh;
                });
                if (call.has("id")) stored.add("id", call.get("id"));
                if (!(call.get("function") instanceof JsonObject function)) continue;
                JsonObject target = stored.getAsJsonObject("function");
                if (function.has("name")) {
                    target.addProperty("name", string(target, "name") + string(function, "name"));
                }
                append(arguments.computeIfAbsent(index, ignored -> new StringBuilder()), function, "arguments");
            }
        }
    }

    private void anthropic(JsonObject object, String type) {
        switch (type) {
            case "message_start" -> {
                // Fields of the initial message are deep-copied into result, so later
                // message_delta fields overwrite them by key.
                JsonObject message = object.getAsJsonObject("message");
                for (Map.Entry<String, JsonElement> field : message.entrySet()) {
                    result.add(field.getKey(), field.getValue().deepCopy());
                }
            }
            case "content_block_start" -> {
                JsonObject block = object.getAsJsonObject("content_block").deepCopy();
                blocks.put(object.get("index").getAsInt(), block);
                // A start block may already hold text, and that text counts toward the progress
                // text.
                if ("text".equals(string(block, "type"))) text.append(string(block, "text"));
            }
            case "content_block_delta" -> {
                int index = object.get("index").getAsInt();
                JsonObject block = blocks.get(index);
                // A delta for an index that has no content_block_start fails with an unchecked
                // exception rather than an IOException.
                if (block == null) throw new IllegalStateException("AI stream delta has no content block");
                JsonObject delta = object.getAsJsonObject("delta");
                switch (string(delta, "type")) {
                    case "text_delta", "thinking_delta", "signature_delta" -> {
                        String field = switch (string(delta, "type")) {
                            case "text_delta" -> "text";
                            case "thinking_delta" -> "thinking";
                            default -> "signature";
                        };
                        String value = string(delta, field);
                        // Each delta is appended to the same field of its block, for example
                        // "thinking" for thinking_delta. Only text_delta also feeds the progress
                        // text.
                        block.addProperty(field, string(block, field) + value);
                        received += value.length();
                        if ("text_delta".equals(string(delta, "type"))) text.append(value);
                    }
                    case "input_json_delta" -> append(
                            arguments.computeIfAbsent(index, ignored -> new StringBuilder()),
                            delta,
                            "partial_json"
                    );
                    case "citations_delta" -> {
                        if (!block.has("citations")) block.add("citations", new JsonArray());
                        block.getAsJsonArray("citations").add(delta.get("citation"));
                    }
                    default -> {
                    }
                }
            }
            case "message_delta" -> {
                // Delta fields such as stop_reason replace earlier top-level values. Usage is
                // merged field by field, so counts from message_start that are not repeated here
                // survive.
                if (object.get("delta") instanceof JsonObject delta) {
                    for (Map.Entry<String, JsonElement> field : delta.entrySet()) {
                        result.add(field.getKey(), field.getValue());
                    }
                }
                if (object.get("usage") instanceof JsonObject usage) {
                    if (!result.has("usage")) result.add("usage", new JsonObject());
                    for (Map.Entry<String, JsonElement> field : usage.entrySet()) {
                        result.getAsJsonObject("usage").add(field.getKey(), field.getValue());
                    }
                }
            }
            case "message_stop" -> ended = true;
            default -> {
            }
        }
    }

    /**
     * Non-responses blocks are emitted in index order with their arguments attached. Chat keeps
     * the arguments as a raw string. Anthropic parses them into input, but a parse failure is
     * tolerated only when stop_reason is max_tokens, and then the block stays without input.
     */
    private JsonObject finish() throws IOException {
        if ("responses".equals(protocol)) {
            if (completed == null) throw new IOException("AI stream has no final response");
            return completed;
        }
        JsonArray content = new JsonArray();
        for (Map.Entry<Integer, JsonObject> entry : blocks.entrySet()) {
            JsonObject block = entry.getValue();
            StringBuilder raw = arguments.get(entry.getKey());
            if (raw != null) {
                if ("chat".equals(protocol)) {
                    block.getAsJsonObject("function").addProperty("arguments", raw.toString());
                } else {
                    try {
                        block.add("input", JsonParser.parseString(raw.toString()));
                    } catch (RuntimeException invalid) {
                        boolean limited = "max_tokens".equals(string(result, "stop_reason"));
                        if (!limited) throw new IOException("AI stream contains incomplete tool arguments");
                    }
                }
            }
            content.add(block);
        }
        if ("anthropic".equals(protocol)) {
            result.add("content", content);
            return result;
        }
        // The chat message always has role and content, with content possibly an empty string.
        // reasoning_content and tool_calls are added only when present.
        if (finish == null) throw new IOException("AI stream has no finish reason");
        message.addProperty("role", "assistant");
        message.addProperty("content", text.toString());
        if (!reasoning.isEmpty()) message.addProperty("reasoning_content", reasoning.toString());
        if (!content.isEmpty()) message.add("tool_calls", content);
        JsonObject choice = new JsonObject();
        choice.add("message", message);
        choice.addProperty("finish_reason", finish);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        result.add("choices", choices);
        return result;
    }

    private void append(StringBuilder output, JsonObject object, String field) {
        // A missing or null field appends nothing and adds nothing to received.
        String value = string(object, field);
        output.append(value);
        received += value.length();
    }

    private void notifyProgress() {
        if (progress != null) {
            progress.accept(new LlmProvider.StreamUpdate(received, text.toString()));
        }
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
