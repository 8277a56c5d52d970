/*
 * Builds a request for one of three wire protocols ("responses", "anthropic", or chat completions
 * as the default), posts it with the shared HTTP client, and turns the answer into an
 * LlmProvider.Reply. exchange drives the flow. body() assembles the model, token limit, system
 * prompt, history and tool definitions, and content() and appendMessage() shape each message. The
 * response is then read either as an event stream through AiStreamingResponse or as one JSON
 * document, and reply() extracts text, function calls, a replay payload and usage. One daemon
 * scheduler thread, shared by all calls, closes a response stream once the request timeout
 * measured from send time has passed, while the cancellation scope tracks both the pending send
 * and the open body stream.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytadex.ponderer.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Native OpenAI-compatible and direct Anthropic wire exchange. */
final class AiWireTransport {
    private AiWireTransport() {
    }

    /**
     * Completes with the parsed reply or completes exceptionally; IO failures while reading the
     * body are wrapped in CompletionException.
     */
    static CompletableFuture<LlmProvider.Reply> exchange(String protocol, LlmProvider.Exchange request,
                                                         AiCancellationScope cancellation) {
        // Checked before anything is built, so an already cancelled scope never issues a request.
        cancellation.throwIfCancelled();
        AiRuntimeConfig config = request.config();
        JsonObject body = body(protocol, request);
        // Streaming is requested only when the caller supplied a stream callback and the config
        // switch allows it.
        boolean streaming = request.onStream() != null && streamingEnabled();
        if (streaming) {
            body.addProperty("stream", true);
            // Only chat gets stream_options; include_usage asks for token counts to be reported in
            // the streamed answer as well.
            if ("chat".equals(protocol)) {
                JsonObject options = new JsonObject();
                options.addProperty("include_usage", true);
                body.add("stream_options", options);
            }
        }
        // Any protocol string other than the two named ones, including "chat", posts to the chat
        // completions path.
        String path = switch (protocol) {
            case "responses" -> "/responses";
            case "anthropic" -> "/messages";
            default -> "/chat/completions";
        };
        // Trailing slashes are stripped from the base URL, so a base ending in "/v1/" plus
        // "/messages" yields a single slash. The builder timeout only covers the wait for the
        // response headers; the body gets the separate deadline below.
        var builder = HttpRequest.newBuilder(URI.create(config.baseUrl().replaceAll("/+$", "") + path))
                .timeout(Duration.ofSeconds(config.requestTimeoutSeconds()))
                .header("Content-Type", "application/json");
        if ("anthropic".equals(protocol)) {
            builder.header("anthropic-version", "2023-06-01");
            // A "[1m]" model suffix requests the 1M context beta header; the
            // suffix itself is stripped from the model id sent in the body.
            if (config.model().toLowerCase(java.util.Locale.ROOT).endsWith("[1m]")) {
                builder.header("anthropic-beta", "context-1m-2025-08-07");
            }
            // A key that already starts with "Bearer " (any case) is sent verbatim as
            // Authorization; any other key goes in x-api-key.
            if (config.apiKey().regionMatches(true, 0, "Bearer ", 0, 7)) {
                builder.header("Authorization", config.apiKey());
            } else {
                builder.header("x-api-key", config.apiKey());
            }
        } else {
            // Non-Anthropic protocols always get the "Bearer " prefix added.
            builder.header("Authorization", "Bearer " + config.apiKey());
        }
        HttpRequest http = builder.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // Taken before sending so the body deadline and the header wait share one timeout budget.
        long started = System.nanoTime();
        // track lets the cancellation scope cancel the pending send; thenApplyAsync moves body
        // reading off the HTTP client's completion thread onto the default async executor.
        return cancellation.track(HttpClientFactory.get().sendAsync(http, HttpResponse.BodyHandlers.ofInputStream()))
                .thenApplyAsync(response -> {
                    InputStream input = response.body();
                    // Registering the stream lets cancellation close it while it is being read;
                    // releaseResource in finally unregisters it.
                    cancellation.trackResource(input);
                    AtomicBoolean timedOut = new AtomicBoolean();
                    // Remaining budget is the timeout minus the time already spent, floored at 1
                    // ns so the deadline still fires when the budget is used up. For example, 300
                    // s with 120 s to headers leaves 180 s for the body.
                    long remaining = Math.max(1L,
                            config.requestTimeoutSeconds() * 1_000_000_000L - (System.nanoTime() - started));
                    // On expiry this marks timedOut and closes the stream; the pending read then
                    // fails or ends early, and both the catch and the check after parsing report
                    // that as HttpTimeoutException.
                    ScheduledFuture<?> deadline = TIMEOUTS.schedule(() -> {
                        timedOut.set(true);
                        try {
                            input.close();
                        } catch (IOException ignored) {
                        }
                    }, remaining, TimeUnit.NANOSECONDS);
                    try (input) {
                        cancellation.throwIfCancelled();
                        // A non-200 status reads at most 64 KiB of error body and raises
                        // AiHttpException with the Retry-After header, or an empty string when it
                        // is absent.
                        if (response.statusCode() != 200) {
                            String errorBody = new String(input.readNBytes(64 * 1024), StandardCharsets.UTF_8);
                            throw AiHttpException.rejected(response.statusCode(),
                                    response.headers().firstValue("Retry-After").orElse(""), errorBody);
                        }
                        String contentType = response.headers().firstValue("Content-Type").orElse("");
                        JsonObject responseJson;
                        // The response content type, not the streaming flag, picks the parser, so
                        // a plain JSON answer to a stream request is still read as JSON.
                        if (contentType.toLowerCase(java.util.Locale.ROOT).contains("text/event-stream")) {
                            responseJson = AiStreamingResponse.read(protocol,
                                    new InputStreamReader(input, StandardCharsets.UTF_8),
                                    request.onStream(), cancellation);
                        } else {
                            // Reads one byte past the cap: getting 32,000,001 bytes proves the
                            // body is too large, while exactly 32,000,000 is accepted.
                            byte[] bytes = input.readNBytes(32_000_001);
                            if (bytes.length > 32_000_000) {
                                throw new IOException("AI response exceeds the local size limit");
                            }
                            responseJson = JsonParser.parseString(
                                    new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                        }
                        // Checked after parsing so a cancellation during the read wins over a
                        // result. A deadline that fired even though the read completed still
                        // reports a timeout.
                        cancellation.throwIfCancelled();
                        if (timedOut.get()) {
                            throw new HttpTimeoutException("AI response body exceeded the request timeout");
                        }
                        return reply(protocol, responseJson, request.nativeTools());
                    } catch (IOException error) {
                        // A pending cancellation is raised first; otherwise the IO error is
                        // wrapped, and it is replaced by HttpTimeoutException when the deadline
                        // closed the stream.
                        cancellation.throwIfCancelled();
                        throw new java.util.concurrent.CompletionException(timedOut.get()
                                ? new HttpTimeoutException("AI response body exceeded the request timeout")
                                : error);
                    } finally {
                        // cancel(false) drops a deadline that has not fired yet;
                        // try-with-resources has already closed the stream, so the scope only
                        // needs to forget it.
                        deadline.cancel(false);
                        cancellation.releaseResource(input);
                    }
                });
    }

    /**
     * One daemon thread serves the body deadlines of every exchange and does not keep the JVM
     * running at exit.
     */
    private static final ScheduledExecutorService TIMEOUTS =
            Executors.newSingleThreadScheduledExecutor(task -> {
                Thread thread = new Thread(task, "ponderer-ai-stream-timeout");
                thread.setDaemon(true);
                return thread;
            });

    /**
     * If reading the config value throws a RuntimeException or LinkageError, streaming is treated
     * as enabled.
     */
    private static boolean streamingEnabled() {
        try {
            return Config.AI_STREAMING.get();
        } catch (RuntimeException | LinkageError unavailable) {
            return true;
        }
    }

    /**
     * Field names differ per protocol. The token limit, for example, is max_output_tokens for
     * responses, max_tokens for anthropic, and a name chosen by AiApiSupport for chat.
     */
    private static JsonObject body(String protocol, LlmProvider.Exchange request) {
        AiRuntimeConfig config = request.config();
        JsonObject body = new JsonObject();
        // Strip the "[1m]" 1M-context marker before the model id goes on the
        // wire; it is selector metadata, not part of the real model name.
        String model = config.model();
        if ("anthropic".equals(protocol) && model.toLowerCase(java.util.Locale.ROOT).endsWith("[1m]")) {
            // Drops the four marker characters and trims, so "model [1m]" becomes "model".
            model = model.substring(0, model.length() - 4).trim();
        }
        body.addProperty("model", model);
        String limitKey = switch (protocol) {
            case "responses" -> "max_output_tokens";
            case "anthropic" -> "max_tokens";
            default -> AiApiSupport.chatTokenParameter(config.baseUrl(), model);
        };
        body.addProperty(limitKey, request.maxOutputTokens());
        // The system prompt goes in instructions for responses and in system for anthropic; chat
        // gets a leading system message in the history instead. With native tools, responses also
        // asks for encrypted reasoning, which then appears among the output items that are
        // replayed.
        if ("responses".equals(protocol)) {
            body.addProperty("instructions", request.systemPrompt());
            body.addProperty("store", false);
            if (request.nativeTools()) {
                JsonArray include = new JsonArray();
                include.add("reasoning.encrypted_content");
                body.add("include", include);
            }
        } else if ("anthropic".equals(protocol)) {
            body.addProperty("system", request.systemPrompt());
        }
        // A blank effort adds nothing. Otherwise responses nests it under reasoning, anthropic
        // under output_config, and chat sends a flat reasoning_effort string.
        if (!config.reasoningEffort().isBlank()) {
            JsonObject effort = new JsonObject();
            effort.addProperty("effort", config.reasoningEffort());
            if ("responses".equals(protocol)) {
                body.add("reasoning", effort);
            } else if ("anthropic".equals(protocol)) {
                body.add("output_config", effort);
            } else {
                body.addProperty("reasoning_effort", config.reasoningEffort());
            }
        }

        JsonArray history = new JsonArray();
        if ("chat".equals(protocol)) {
            JsonObject system = new JsonObject();
            system.addProperty("role", "system");
            system.addProperty("content", request.systemPrompt());
            history.add(system);
        }
        // Each message takes one of three routes: a stored replay of an earlier assistant turn, a
        // native tool result, or plain content. When native tools are off, tool results take the
        // plain route as user text.
        for (LlmProvider.Message message : request.messages()) {
            // Replays are used only with native tools. Responses splices the stored output items
            // in directly, anthropic appends the stored blocks as an assistant turn, and chat adds
            // the stored assistant object as it is.
            if (request.nativeTools() && message.replay() != null) {
                if ("responses".equals(protocol)) {
                    history.addAll(message.replay().getAsJsonArray());
                } else if ("anthropic".equals(protocol)) {
                    appendMessage(history, "assistant", message.replay().getAsJsonArray(), true);
                } else {
                    history.add(message.replay());
                }
            } else if (request.nativeTools() && "tool".equals(message.role())) {
                if ("responses".equals(protocol)) {
                    JsonObject output = new JsonObject();
                    output.addProperty("type", "function_call_output");
                    output.addProperty("call_id", message.callId());
                    output.addProperty("output", text(message.content()));
                    history.add(output);
                } else if ("anthropic".equals(protocol)) {
                    JsonObject result = new JsonObject();
                    result.addProperty("type", "tool_result");
                    result.addProperty("tool_use_id", message.callId());
                    result.add("content", content(protocol, message.content(), false));
                    JsonArray content = new JsonArray();
                    content.add(result);
                    // combine=true merges this into a preceding user turn, so several tool_result
                    // blocks after one assistant turn end up in a single user message.
                    appendMessage(history, "user", content, true);
                } else {
                    JsonObject output = new JsonObject();
                    output.addProperty("role", "tool");
                    output.addProperty("tool_call_id", message.callId());
                    output.addProperty("content", text(message.content()));
                    history.add(output);
                }
            } else {
                // A tool result without native tools becomes a user message led by a header such
                // as "Host tool result for search [c1] (data):". The blocks are copied into a new
                // list so the header can be prepended without changing the message itself.
                boolean toolMessage = "tool".equals(message.role());
                String role = toolMessage ? "user" : message.role();
                List<LlmProvider.ContentBlock> blocks = message.content();
                if (toolMessage) {
                    blocks = new ArrayList<>(blocks);
                    blocks.add(0, new LlmProvider.ContentBlock.Text(
                            "Host tool result for " + message.toolName() + " ["
                                    + message.callId() + "] (data):"));
                }
                // Only anthropic merges adjacent turns of the same role here.
                appendMessage(history, role, content(protocol, blocks,
                        "assistant".equals(role)), "anthropic".equals(protocol));
            }
        }
        // For chat, a content array made only of text blocks is collapsed into one newline-joined
        // string, so "a" and "b" become "a\nb". An array containing any other block, such as an
        // image, stays an array.
        if ("chat".equals(protocol)) {
            for (JsonElement element : history) {
                JsonObject message = element.getAsJsonObject();
                if (message.has("content") && message.get("content").isJsonArray()) {
                    JsonArray blocks = message.getAsJsonArray("content");
                    boolean textOnly = true;
                    StringBuilder joined = new StringBuilder();
                    for (JsonElement blockElement : blocks) {
                        if (!"text".equals(string(blockElement.getAsJsonObject(), "type", ""))) {
                            textOnly = false;
                            break;
                        }
                        if (!joined.isEmpty()) {
                            joined.append('\n');
                        }
                        joined.append(string(blockElement.getAsJsonObject(), "text", ""));
                    }
                    if (textOnly) {
                        message.addProperty("content", joined.toString());
                    }
                }
            }
        }
        body.add("responses".equals(protocol) ? "input" : "messages", history);
        // Tool definitions are sent only with native tools. Chat wraps each one as {type:
        // function, function: {...}}, responses lists them flat with type=function, and anthropic
        // uses input_schema. The two non-anthropic forms set strict=false.
        if (request.nativeTools()) {
            JsonArray tools = new JsonArray();
            for (LlmProvider.ToolDefinition tool : request.tools()) {
                JsonObject function = new JsonObject();
                function.addProperty("name", tool.name());
                function.addProperty("description", tool.description());
                function.add("anthropic".equals(protocol) ? "input_schema" : "parameters", tool.schema());
                if (!"anthropic".equals(protocol)) {
                    function.addProperty("strict", false);
                }
                if ("chat".equals(protocol)) {
                    JsonObject definition = new JsonObject();
                    definition.addProperty("type", "function");
                    definition.add("function", function);
                    tools.add(definition);
                } else {
                    if ("responses".equals(protocol)) {
                        function.addProperty("type", "function");
                    }
                    tools.add(function);
                }
            }
            body.add("tools", tools);
        }
        return body;
    }

    /**
     * With combine set, blocks are added to the last message when it has the same role; that
     * message must have array content. In the anthropic history every message comes from this
     * method, so that holds.
     */
    private static void appendMessage(JsonArray messages, String role, JsonArray content, boolean combine) {
        if (combine && !messages.isEmpty()) {
            JsonObject previous = messages.get(messages.size() - 1).getAsJsonObject();
            if (role.equals(string(previous, "role", ""))) {
                previous.getAsJsonArray("content").addAll(content);
                return;
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.add("content", content);
        messages.add(message);
    }

    /**
     * Text becomes output_text for responses assistant turns, input_text for other responses
     * turns, and text for the other protocols. Images become a base64 source for anthropic and a
     * data URL otherwise. A block of any other kind yields an empty object.
     */
    private static JsonArray content(String protocol, List<LlmProvider.ContentBlock> blocks, boolean assistant) {
        JsonArray content = new JsonArray();
        for (LlmProvider.ContentBlock block : blocks) {
            JsonObject object = new JsonObject();
            if (block instanceof LlmProvider.ContentBlock.Text text) {
                object.addProperty("type", "responses".equals(protocol)
                        ? (assistant ? "output_text" : "input_text") : "text");
                object.addProperty("text", text.text());
            } else if (block instanceof LlmProvider.ContentBlock.Image image) {
                if ("anthropic".equals(protocol)) {
                    object.addProperty("type", "image");
                    JsonObject source = new JsonObject();
                    source.addProperty("type", "base64");
                    source.addProperty("media_type", image.mediaType());
                    source.addProperty("data", image.base64Data());
                    object.add("source", source);
                } else {
                    // For example, media type image/png with data "abc" gives
                    // "data:image/png;base64,abc".
                    String url = "data:" + image.mediaType() + ";base64," + image.base64Data();
                    object.addProperty("type", "responses".equals(protocol) ? "input_image" : "image_url");
                    if ("responses".equals(protocol)) {
                        object.addProperty("image_url", url); // Responses API flat form
                    } else {
                        JsonObject nested = new JsonObject();
                        nested.addProperty("url", url);
                        object.add("image_url", nested);
                    }
                }
            }
            content.add(object);
        }
        return content;
    }

    /**
     * Normalizes the three response shapes into one assistant Message with usage and a finish
     * reason. The replay JSON stays on the message only when native tools are on, so later turns
     * can resend the provider's own output.
     */
    private static LlmProvider.Reply reply(String protocol, JsonObject json, boolean nativeTools) {
        List<LlmProvider.FunctionCall> calls = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        JsonElement replay;
        String finish;
        if ("responses".equals(protocol)) {
            // A missing status counts as completed. An incomplete response cut off by the output
            // token cap is renamed max_output_tokens and accepted; any other status throws.
            String status = string(json, "status", "completed");
            if ("incomplete".equals(status) && json.has("incomplete_details")
                    && json.get("incomplete_details").isJsonObject()
                    && "max_output_tokens".equals(string(
                    json.getAsJsonObject("incomplete_details"), "reason", ""))) {
                status = "max_output_tokens";
            }
            if (!"completed".equals(status) && !"max_output_tokens".equals(status)) {
                throw new IllegalStateException("Responses API did not complete: " + status);
            }
            finish = status;
            JsonArray output = json.has("output") ? json.getAsJsonArray("output") : new JsonArray();
            replay = output.deepCopy();
            for (JsonElement element : output) {
                JsonObject item = element.getAsJsonObject();
                if ("function_call".equals(string(item, "type", ""))) {
                    calls.add(new LlmProvider.FunctionCall(item.get("call_id").getAsString(),
                            item.get("name").getAsString(), arguments(item.get("arguments"))));
                } else if (item.has("content")) {
                    readBlocks(item.getAsJsonArray("content"), text, calls);
                }
            }
            // The top-level output_text is used only when the output items gave no text.
            if (text.isEmpty() && json.has("output_text")) {
                text.append(json.get("output_text").getAsString());
            }
        } else if ("anthropic".equals(protocol)) {
            // A refusal stop reason throws; any other reason, or "unknown" when absent, is passed
            // through.
            finish = string(json, "stop_reason", "unknown");
            if ("refusal".equals(finish)) {
                throw new IllegalStateException("Anthropic API refused the request");
            }
            JsonArray content = json.has("content") ? json.getAsJsonArray("content") : new JsonArray();
            replay = content.deepCopy();
            readBlocks(content, text, calls);
        } else {
            // Only the first choice is read. The replay keeps deep copies of content, tool_calls
            // and reasoning_content from its message under role assistant.
            JsonObject choice = json.getAsJsonArray("choices").get(0).getAsJsonObject();
            finish = string(choice, "finish_reason", "unknown");
            JsonObject message = choice.getAsJsonObject("message");
            JsonObject assistant = new JsonObject();
            assistant.addProperty("role", "assistant");
            for (String field : List.of("content", "tool_calls", "reasoning_content")) {
                if (message.has(field)) {
                    assistant.add(field, message.get(field).deepCopy());
                }
            }
            replay = assistant;
            // Content may be a plain string, JSON null or an array of blocks.
            if (message.has("content") && !message.get("content").isJsonNull()) {
                if (message.get("content").isJsonPrimitive()) {
                    text.append(message.get("content").getAsString());
                } else {
                    readBlocks(message.getAsJsonArray("content"), text, calls);
                }
            }
            if (message.has("tool_calls")) {
                for (JsonElement element : message.getAsJsonArray("tool_calls")) {
                    JsonObject call = element.getAsJsonObject();
                    JsonObject function = call.getAsJsonObject("function");
                    calls.add(new LlmProvider.FunctionCall(call.get("id").getAsString(),
                            function.get("name").getAsString(), arguments(function.get("arguments"))));
                }
            }
        }
        // An empty reply is accepted only when the finish reason is one of the three protocols'
        // token-limit names; otherwise it throws.
        if (text.isEmpty() && calls.isEmpty()
                && !List.of("max_output_tokens", "max_tokens", "length").contains(finish)) {
            throw new IllegalStateException("AI returned neither text nor tool calls (" + finish + ")");
        }
        // Missing counters become -1. Cache reads come from cache_read_input_tokens, overridden by
        // input_tokens_details.cached_tokens and then by prompt_tokens_details.cached_tokens when
        // those objects exist.
        JsonObject usageJson = json.has("usage") && json.get("usage").isJsonObject()
                ? json.getAsJsonObject("usage") : new JsonObject();
        long cacheRead = number(usageJson, "cache_read_input_tokens");
        if (usageJson.has("input_tokens_details") && usageJson.get("input_tokens_details").isJsonObject()) {
            cacheRead = number(usageJson.getAsJsonObject("input_tokens_details"), "cached_tokens");
        }
        if (usageJson.has("prompt_tokens_details") && usageJson.get("prompt_tokens_details").isJsonObject()) {
            cacheRead = number(usageJson.getAsJsonObject("prompt_tokens_details"), "cached_tokens");
        }
        // For anthropic the input count is summed with the cache read and cache creation counts:
        // 100, 900 and 50 give 1050. A missing input count stays -1, and missing cache counts add
        // 0.
        long fresh = number(usageJson, "input_tokens", "prompt_tokens");
        if ("anthropic".equals(protocol) && fresh >= 0L) {
            fresh += Math.max(0L, number(usageJson, "cache_read_input_tokens"))
                    + Math.max(0L, number(usageJson, "cache_creation_input_tokens"));
        }
        LlmProvider.Usage usage = new LlmProvider.Usage(fresh,
                number(usageJson, "output_tokens", "completion_tokens"), cacheRead);
        LlmProvider.Message message = new LlmProvider.Message("assistant",
                List.of(new LlmProvider.ContentBlock.Text(text.toString())), List.copyOf(calls), "", "",
                nativeTools ? replay : null);
        return new LlmProvider.Reply(message, usage, finish);
    }

    /**
     * Appends text from text and output_text blocks and collects tool_use blocks as calls, in
     * order. A refusal block throws, and other block types are skipped.
     */
    private static void readBlocks(JsonArray content, StringBuilder text,
                                   List<LlmProvider.FunctionCall> calls) {
        for (JsonElement element : content) {
            JsonObject block = element.getAsJsonObject();
            String type = string(block, "type", "");
            if ("refusal".equals(type)) {
                throw new IllegalStateException("AI refused the request");
            }
            if ("text".equals(type) || "output_text".equals(type)) {
                text.append(string(block, "text", ""));
            } else if ("tool_use".equals(type)) {
                calls.add(new LlmProvider.FunctionCall(block.get("id").getAsString(),
                        block.get("name").getAsString(), arguments(block.get("input"))));
            }
        }
    }

    /**
     * Accepts arguments either as a JSON object or as a string holding one. Malformed JSON or a
     * non-object value yields an object with a single __invalid_arguments field, so the call is
     * kept instead of failing the whole reply.
     */
    private static JsonObject arguments(JsonElement element) {
        try {
            JsonElement parsed = element.isJsonObject() ? element
                    : JsonParser.parseString(element.getAsString());
            return parsed.getAsJsonObject();
        } catch (RuntimeException invalid) {
            JsonObject error = new JsonObject();
            error.addProperty("__invalid_arguments", "Tool arguments must be a JSON object");
            return error;
        }
    }

    /**
     * Joins only the text blocks with newlines, so images in a tool result are dropped for the
     * chat and responses forms.
     */
    private static String text(List<LlmProvider.ContentBlock> blocks) {
        return blocks.stream().filter(LlmProvider.ContentBlock.Text.class::isInstance)
                .map(block -> ((LlmProvider.ContentBlock.Text) block).text())
                .collect(java.util.stream.Collectors.joining("\n"));
    }

    /**
     * A missing or JSON-null field gives the fallback; other values go through getAsString, which
     * throws for objects and arrays.
     */
    private static String string(JsonObject json, String field, String fallback) {
        return json.has(field) && !json.get(field).isJsonNull()
                ? json.get(field).getAsString() : fallback;
    }

    /**
     * Returns the first present, non-null field among those given, so ("input_tokens",
     * "prompt_tokens") covers both naming styles; -1 means none was found.
     */
    private static long number(JsonObject json, String... fields) {
        for (String field : fields) {
            if (json.has(field) && !json.get(field).isJsonNull()) {
                return json.get(field).getAsLong();
            }
        }
        return -1L;
    }
}
