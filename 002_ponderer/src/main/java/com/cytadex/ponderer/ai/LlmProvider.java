/*
 * Defines the contract for talking to a language model, plus the value types that travel through
 * it. A caller builds an Exchange of system prompt, messages, tool definitions and runtime config.
 * It passes that to exchange with a cancellation scope and gets a Reply holding the assistant
 * message, token usage and finish reason. Implementations must supply only the plain-text
 * generate. The default exchange flattens every message into tagged text blocks and wraps the
 * returned text, so tool calls and real usage appear only when an implementation overrides
 * exchange.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public interface LlmProvider {
    record FunctionCall(String id, String name, JsonObject arguments){}
    record ToolDefinition(String name, String description, JsonObject schema){}
    record Message(String role, List<ContentBlock> content, List<FunctionCall> calls, String callId, String toolName, JsonElement replay) {
        public Message {
            // Copying makes both lists unmodifiable, and List.copyOf rejects a null list or null
            // element, which is why the factories pass List.of() instead of null.
            content = List.copyOf(content);
            calls = List.copyOf(calls);
        }
        public static Message user(String text) { return new Message("user", List.of(new ContentBlock.Text(text)), List.of(), "", "", null); }
        public static Message tool(String id, String name, JsonObject result, List<ContentBlock.Image> images) {
            var blocks = new ArrayList<ContentBlock>();
            // The tool result JSON is serialized as the first text block, and any images follow it
            // in order.
            blocks.add(new ContentBlock.Text(result.toString()));
            blocks.addAll(images);
            return new Message("tool", blocks, List.of(), id, name, null);
        }
    }
    record Usage(long inputTokens, long outputTokens, long cachedTokens) {
        /**
         * -1 in every field marks counts that were not reported, as the default exchange returns.
         */
        public static final Usage UNKNOWN = new Usage(-1L, -1L, -1L);
    }
    record Exchange(String systemPrompt, List<Message> messages, List<ToolDefinition> tools, AiRuntimeConfig config, boolean nativeTools, int maxOutputTokens, Consumer<StreamUpdate> onStream) {
        public Exchange(String system, List<Message> messages, List<ToolDefinition> tools, AiRuntimeConfig config, boolean nativeTools, int maxOutputTokens) {
            this(system, messages, tools, config, nativeTools, maxOutputTokens, null);
        }
    }
    record StreamUpdate(long receivedCharacters, String assistantText) {
        public StreamUpdate(long receivedCharacters) { this(receivedCharacters, ""); }
    }
    record Reply(Message message, Usage usage, String finishReason) {
        public boolean outputLimited() {
            // Any of these three finish reasons counts as truncated output; a null or "unknown"
            // reason does not.
            return List.of("max_output_tokens", "max_tokens", "length").contains(finishReason);
        }

        public String completeText() {
            if (outputLimited()) {
                // Truncated output is rejected here instead of being returned as a partial answer.
                throw AiApiSupport.outputLimitExceeded();
            }
            return protocolText();
        }

        public String protocolText() {
            // When the message has tool calls, its text content is ignored and the calls are
            // rendered as {"tool_calls":[{"id":…,"name":…,"arguments":{…}}]}.
            if (!message.calls().isEmpty()) {
                var root = new JsonObject();
                var calls = new JsonArray();
                for (var call : message.calls()) {
                    var item = new JsonObject();
                    item.addProperty("id", call.id());
                    item.addProperty("name", call.name());
                    item.add("arguments", call.arguments());
                    calls.add(item);
                }
                root.add("tool_calls", calls);
                return root.toString();
            }
            // Image blocks are dropped and text blocks are joined with newlines, so blocks "a" and
            // "b" give "a\nb", and a message with no text gives "".
            return message.content().stream().filter(ContentBlock.Text.class::isInstance).map(block -> ((ContentBlock.Text) block).text()).collect(Collectors.joining("\n"));
        }
    }

    sealed interface ContentBlock permits ContentBlock.Text, ContentBlock.Image {
        record Text(String text) implements ContentBlock {}
        record Image(String base64Data, String mediaType) implements ContentBlock {}
    }

    default boolean supportsNativeTools(AiRuntimeConfig config) { return false; }
    default CompletableFuture<Reply> exchange(Exchange request, AiCancellationScope cancellation) {
        var blocks = new ArrayList<ContentBlock>();
        for (var message : request.messages()) {
            // Each message is preceded by a header, e.g. "[tool search call_1]" for a tool result,
            // or "[user  ]" for a user message whose toolName and callId are empty.
            blocks.add(new ContentBlock.Text("[" + message.role() + " " + message.toolName() + " " + message.callId() + "]"));
            blocks.addAll(message.content());
        }
        var config = request.config();
        return generate(request.systemPrompt(), blocks, config.baseUrl(), config.apiKey(), config.model(), cancellation)
                .thenApply(text -> new Reply(new Message("assistant", List.of(new ContentBlock.Text(text)), List.of(), "", "", null), Usage.UNKNOWN, "unknown"));
    }
    /**
     * Send content blocks (text and/or images) to an LLM.
     * @param systemPrompt the system message
     * @param userContent  ordered list of text and image blocks
     * @param baseUrl API base URL
     * @param apiKey  API key
     * @param model   model name
     * @return the LLM's response text
     */
    CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> userContent,
                                                       String baseUrl, String apiKey, String model);

    default CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> userContent,
                                               String baseUrl, String apiKey, String model, AiCancellationScope cancellation) {
        // A scope that is already cancelled fails here, before any request is started.
        cancellation.throwIfCancelled();
        return cancellation.track(generate(systemPrompt, userContent, baseUrl, apiKey, model));
    }
}
