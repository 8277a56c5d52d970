// Stand-in for an LLM service: a small HTTP server on the loopback address that answers the three wire
// formats the mod's AI providers send (chat completions, responses, messages), streamed when the request
// asks. It acts as a plain agent computed from the request: while no tool result is in the conversation it
// calls offered read tools; then it submits a scene built from the request's item and structure (or, for an
// edit, patches the existing scene), reacting to the errors the host's tools report.
package standin.llm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves one rule-driven agent over HTTP. handle sorts a POST by its path suffix into chat,
 * responses or anthropic, and rejects a missing key, a body that is not a JSON object or a blank
 * model. read then folds the messages into a Conversation, answer picks the next reply from the
 * tool results so far, and whole or stream writes it in that protocol's shape. The reply depends
 * only on the request, so each turn must resend the whole conversation with the host's tool
 * results for the agent to move on. The one counter ids numbers both call ids and response ids
 * across all requests and threads.
 */
public final class LlmService implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(LlmService.class);
    private static final Gson GSON = new Gson();
    private static final Pattern BASE_URL = Pattern.compile("apiBaseUrl\\s*=\\s*\"(http://[^\"]+)\"");
    private static final Pattern TOOL_RESULT = Pattern.compile("(?s)Host tool result for (\\S+) \\[([^\\]]*)\\] \\(data\\):\\n(.*)");
    private static final String MANIFEST = "Generation manifest (user instruction and host facts):\n";
    private static final String ADDITION = "Additional user instruction (same host edit mode):\n";

    private final HttpServer server;
    private final AtomicInteger ids = new AtomicInteger();

    private LlmService(HttpServer server) {
        this.server = server;
    }

    /** Serves on the loopback address; port 0 picks a free port. */
    public static LlmService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LlmService service = new LlmService(server);
        server.createContext("/", service::handle);
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "llm-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread takes the daemon state of the thread that starts it, so a
        // daemon thread starts it and the game still ends on quit.
        Thread starter = new Thread(server::start, "llm-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", interrupted);
        }
        return service;
    }

    /**
     * Starts the service on the loopback port of each AI base URL the game directory's mod configs name
     * (key apiBaseUrl); a port already taken is left alone.
     */
    public static void startFromConfigs(Path configDir) {
        if (!Files.isDirectory(configDir)) return;
        try (Stream<Path> files = Files.list(configDir)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".toml")).toList()) {
                Matcher matcher = BASE_URL.matcher(Files.readString(file));
                while (matcher.find()) {
                    URI uri = URI.create(matcher.group(1));
                    if (!InetAddress.getByName(uri.getHost()).isLoopbackAddress()) continue;
                    try {
                        start(uri.getPort());
                        LOGGER.info("Stand-in LLM service on {}", uri);
                    } catch (IOException taken) {
                        LOGGER.warn("Stand-in LLM service not started on {}: {}", uri, taken.getMessage());
                    }
                }
            }
        } catch (IOException error) {
            LOGGER.warn("Cannot read the mod configs for the stand-in LLM service", error);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String protocol = path.endsWith("/chat/completions") ? "chat" : path.endsWith("/responses") ? "responses"
                    : path.endsWith("/messages") ? "anthropic" : null;
            if (protocol == null || !"POST".equals(exchange.getRequestMethod())) {
                error(exchange, 404, "not_found_error", "Unknown endpoint " + path);
                return;
            }
            String key = "anthropic".equals(protocol) && exchange.getRequestHeaders().getFirst("x-api-key") != null
                    ? exchange.getRequestHeaders().getFirst("x-api-key")
                    : exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-blank key passes except a bare Bearer, whereas the real services also reject
            // a key they do not recognise with 401.
            if (key == null || key.isBlank() || key.trim().equalsIgnoreCase("Bearer")) {
                error(exchange, 401, "authentication_error", "Missing API key");
                return;
            }
            JsonObject body;
            try {
                body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException invalid) {
                error(exchange, 400, "invalid_request_error", "The body is not a JSON object");
                return;
            }
            // Any non-blank model name is accepted and echoed back in the reply, where the real
            // services refuse an unknown model.
            String model = body.has("model") ? body.get("model").getAsString() : "";
            if (model.isBlank()) {
                error(exchange, 400, "invalid_request_error", "model is required");
                return;
            }
            Answer answer = answer(read(protocol, body));
            // Usage is estimated at one token per four characters of the request JSON, unlike the
            // real services, which count with their tokenizer. For example, a 1,000-character body
            // reports 250 input tokens. whole and stream estimate output the same way, with a
            // floor of 1.
            int input = body.toString().length() / 4;
            if (body.has("stream") && body.get("stream").getAsBoolean()) {
                stream(exchange, protocol, model, answer, input);
            } else {
                send(exchange, 200, "application/json", whole(protocol, model, answer, input).toString());
            }
        } catch (RuntimeException failure) {
            LOGGER.error("Stand-in LLM service failed", failure);
            error(exchange, 500, "server_error", String.valueOf(failure.getMessage()));
        }
    }

    // --- Reading the request ---------------------------------------------------------------------------

    private record ToolResult(String name, JsonObject result) {
    }

    private record Conversation(boolean nativeTools, Set<String> tools, JsonObject manifest,
                                List<String> additions, List<ToolResult> results) {
    }

    private Conversation read(String protocol, JsonObject body) {
        Set<String> tools = new LinkedHashSet<>();
        boolean nativeTools = body.get("tools") instanceof JsonArray offered && !offered.isEmpty();
        if (nativeTools) {
            for (JsonElement tool : body.getAsJsonArray("tools")) {
                JsonObject object = tool.getAsJsonObject();
                tools.add((object.has("function") ? object.getAsJsonObject("function") : object).get("name").getAsString());
            }
        }
        List<String> texts = new ArrayList<>();
        List<ToolResult> results = new ArrayList<>();
        String system = "responses".equals(protocol) ? string(body, "instructions")
                : "anthropic".equals(protocol) ? string(body, "system") : "";
        JsonArray items = body.getAsJsonArray("responses".equals(protocol) ? "input" : "messages");
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            String role = string(item, "role");
            if ("function_call_output".equals(string(item, "type"))) {
                results.add(result(string(item, "call_id"), string(item, "output")));
            } else if ("tool".equals(role)) {
                results.add(result(string(item, "tool_call_id"), string(item, "content")));
            } else if ("system".equals(role)) {
                system = string(item, "content");
            } else if ("user".equals(role)) {
                JsonElement content = item.get("content");
                if (content.isJsonPrimitive()) {
                    texts.add(content.getAsString());
                    continue;
                }
                for (JsonElement blockElement : content.getAsJsonArray()) {
                    JsonObject block = blockElement.getAsJsonObject();
                    if ("tool_result".equals(string(block, "type"))) {
                        StringBuilder text = new StringBuilder();
                        for (JsonElement part : block.getAsJsonArray("content")) text.append(string(part.getAsJsonObject(), "text"));
                        results.add(result(string(block, "tool_use_id"), text.toString()));
                    } else if (block.has("text")) {
                        texts.add(string(block, "text"));
                    }
                }
            }
        }
        JsonObject manifest = new JsonObject();
        List<String> additions = new ArrayList<>();
        for (String text : texts) {
            Matcher flattened = TOOL_RESULT.matcher(text);
            if (flattened.matches()) {
                results.add(new ToolResult(flattened.group(1), JsonParser.parseString(flattened.group(3)).getAsJsonObject()));
            } else if (text.startsWith(MANIFEST)) {
                manifest = JsonParser.parseString(text.substring(MANIFEST.length())).getAsJsonObject();
            } else if (text.startsWith(ADDITION)) {
                additions.add(text.substring(ADDITION.length()).strip());
            }
        }
        if (!nativeTools) {
            // Without native tools the offered tools are the contracts in the system prompt.
            int start = system.indexOf("<tool_contracts>\n");
            int end = system.indexOf("\n</tool_contracts>");
            if (start >= 0 && end > start) {
                for (JsonElement tool : JsonParser.parseString(system.substring(start + 17, end)).getAsJsonArray()) {
                    tools.add(tool.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return new Conversation(nativeTools, tools, manifest, additions, results);
    }

    /** Call ids this service hands out end in the tool's name, so a result names its tool. */
    private static ToolResult result(String callId, String output) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(output);
        } catch (RuntimeException notJson) {
            parsed = new JsonObject();
        }
        // Real services hand out opaque call ids; here the tool name follows the first dot, so
        // call_7.submit_scene gives submit_scene and results are matched to tools by name alone.
        // An id without a dot keeps its whole text as the name, since indexOf gives -1 and the
        // substring starts at 0.
        return new ToolResult(callId.substring(callId.indexOf('.') + 1),
                parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
    }

    // --- Deciding the answer ---------------------------------------------------------------------------

    private record Call(String id, String name, JsonObject arguments) {
    }

    private record Answer(String message, List<Call> calls, boolean nativeTools) {
        /** The text the reply carries: the note, or the JSON envelope of the calls without native tools. */
        String text() {
            if (nativeTools || calls.isEmpty()) return message;
            JsonObject envelope = new JsonObject();
            envelope.addProperty("message", message);
            JsonArray array = new JsonArray();
            for (Call call : calls) {
                JsonObject item = new JsonObject();
                item.addProperty("id", call.id());
                item.addProperty("name", call.name());
                item.add("arguments", call.arguments());
                array.add(item);
            }
            envelope.add("tool_calls", array);
            return envelope.toString();
        }
    }

    /**
     * The next move comes from fixed rules rather than a model. A refused submit_scene ends the
     * task, and with no results yet it issues read calls. For a new scene it then submits one
     * built from the last query_structure result. An edit adds one text step by apply_scene_patch,
     * retries once with edit_scope after EDIT_OUT_OF_SCOPE, and submits the draft once a patch
     * succeeds. Calls to tools the request did not offer are dropped at the end, so the answer may
     * carry none.
     */
    private Answer answer(Conversation conversation) {
        JsonObject manifest = conversation.manifest();
        boolean edit = string(manifest, "mode").startsWith("edit");
        List<Call> calls = new ArrayList<>();
        String message;
        List<ToolResult> results = conversation.results();
        ToolResult last = results.isEmpty() ? null : results.get(results.size() - 1);
        if (conversation.tools().isEmpty()) {
            // Nothing to call: the answer is the scene document itself.
            return new Answer(GSON.toJson(newScene(manifest, null, conversation.additions())), List.of(), false);
        }
        if (last != null && "submit_scene".equals(last.name()) && !ok(last.result())) {
            message = "The host refused the scene; stopping.";
            calls.add(call("finish_task", object("status", "failed", "reason", "The host refused the scene: "
                    + last.result().get("errors"))));
        } else if (results.isEmpty() && edit) {
            message = "Reading the existing scene and the draft.";
            calls.add(call("inspect_existing_scene", object("include_steps", true)));
            calls.add(call("get_scene_draft", new JsonObject()));
        } else if (results.isEmpty()) {
            message = "Reading the structure and the step schema.";
            JsonObject query = object("mode", "summary");
            if (manifest.getAsJsonArray("structures").size() > 0) {
                query.add("structure", manifest.getAsJsonArray("structures").get(0).getAsJsonObject().get("id"));
            }
            calls.add(call("query_structure", query));
            calls.add(call("get_step_schema", object("types", GSON.toJsonTree(List.of("show_structure", "text", "idle")))));
            for (JsonElement reference : manifest.getAsJsonArray("references")) {
                if (reference.getAsJsonObject().get("available").getAsBoolean()) {
                    calls.add(call("search_references", object("query", "*")));
                    break;
                }
            }
        } else if (!edit) {
            message = "Submitting the scene.";
            calls.add(call("submit_scene", object("scene", newScene(manifest, find(results, "query_structure"),
                    conversation.additions()))));
        } else {
            ToolResult patch = find(results, "apply_scene_patch");
            JsonObject draft = null;
            for (ToolResult result : results) {
                if (result.result().get("draft") instanceof JsonObject descriptor) draft = descriptor;
            }
            if (patch != null && ok(patch.result())) {
                message = "Submitting the edited scene.";
                calls.add(call("submit_scene", object("draft_id", draft.get("draft_id"), "revision", draft.get("revision"))));
            } else if (patch != null && (!patch.result().toString().contains("EDIT_OUT_OF_SCOPE")
                    || results.stream().filter(result -> "apply_scene_patch".equals(result.name())).count() > 1)) {
                message = "The edit was refused; stopping.";
                calls.add(call("finish_task", object("status", "failed", "reason", "The host refused the edit: "
                        + patch.result().get("errors"))));
            } else {
                // The text step goes to the end of the first segment; a refused first try is repeated
                // with that step's path declared as the edit scope.
                JsonObject inspected = find(results, "inspect_existing_scene").result();
                int index = inspected.getAsJsonArray("selected_segments").get(0).getAsJsonObject()
                        .getAsJsonArray("steps").size();
                JsonObject operation = object("op", "add", "path", "/scenes/0/steps/-",
                        "value", textStep(prompt(manifest, conversation.additions()), null));
                JsonArray operations = new JsonArray();
                operations.add(operation);
                JsonObject arguments = object("draft_id", draft.get("draft_id"), "revision", draft.get("revision"),
                        "operations", operations);
                if (patch != null) arguments.add("edit_scope", object("paths", GSON.toJsonTree(List.of("/scenes/0/steps/" + index))));
                message = patch == null ? "Adding the text to the first segment." : "Declaring the edit scope and adding the text again.";
                calls.add(call("apply_scene_patch", arguments));
            }
        }
        calls.removeIf(call -> !conversation.tools().contains(call.name()));
        return new Answer(message, calls, conversation.nativeTools());
    }

    private Call call(String name, JsonObject arguments) {
        return new Call("call_" + ids.incrementAndGet() + "." + name, name, arguments);
    }

    /** A new scene for the request's item on its first structure, as the structure query describes it. */
    private static JsonObject newScene(JsonObject manifest, ToolResult query, List<String> additions) {
        String item = string(manifest, "carrier_item");
        String prompt = prompt(manifest, additions);
        JsonArray structures = manifest.getAsJsonArray("structures");
        String structure = structures == null || structures.isEmpty() ? null
                : structures.get(0).getAsJsonObject().get("id").getAsString();
        JsonArray size = query != null ? query.result().getAsJsonArray("size")
                : structures == null || structures.isEmpty() ? GSON.toJsonTree(List.of(1, 1, 1)).getAsJsonArray()
                : structures.get(0).getAsJsonObject().getAsJsonArray("size");
        int sizeX = size.get(0).getAsInt();
        int sizeY = size.get(1).getAsInt();
        int sizeZ = size.get(2).getAsInt();
        JsonArray steps = new JsonArray();
        JsonObject show = object("type", "show_structure");
        if (structure != null) show.addProperty("structure", structure);
        steps.add(show);
        steps.add(object("type", "idle", "duration", 20));
        List<Double> centre = List.of(sizeX / 2.0, sizeY / 2.0, sizeZ / 2.0);
        steps.add(textStep(prompt, centre));
        steps.add(object("type", "idle", "duration", 60));
        if (query != null && manifest.has("build_tutorial") && manifest.get("build_tutorial").getAsBoolean()) {
            for (Map.Entry<String, JsonElement> layer : query.result().getAsJsonObject("layer_counts").entrySet()) {
                int y = Integer.parseInt(layer.getKey());
                steps.add(object("type", "show_section_and_merge", "blockPos", GSON.toJsonTree(List.of(0, y, 0)),
                        "blockPos2", GSON.toJsonTree(List.of(sizeX - 1, y, sizeZ - 1)), "direction", "down"));
                steps.add(textStep("Layer " + y + ": " + layer.getValue().getAsInt() + " blocks",
                        List.of(sizeX / 2.0, y + 0.5, sizeZ / 2.0)));
                steps.add(object("type", "idle", "duration", 40));
            }
        }
        if (query != null) {
            StringBuilder blocks = new StringBuilder("Made of");
            for (Map.Entry<String, JsonElement> count : query.result().getAsJsonObject("block_counts").entrySet()) {
                blocks.append(' ').append(count.getValue().getAsInt()).append(" x ").append(count.getKey());
            }
            steps.add(textStep(blocks.toString(), centre));
            steps.add(object("type", "idle", "duration", 60));
        }
        JsonObject segment = object("id", "main", "title", object("en_us", "Overview", "zh_cn", "Overview"));
        segment.add("steps", steps);
        JsonArray segments = new JsonArray();
        segments.add(segment);
        String path = item.substring(item.indexOf(':') + 1).replaceAll("[^a-z0-9_]", "_");
        JsonObject scene = object("id", "ponderer:ai_" + path,
                "title", object("en_us", title(prompt), "zh_cn", title(prompt)), "scenes", segments);
        if (structure != null) scene.addProperty("structure", structure);
        return scene;
    }

    private static JsonObject textStep(String text, List<Double> point) {
        JsonObject step = object("type", "text", "text", object("en_us", text, "zh_cn", text), "duration", 60);
        if (point != null) step.add("point", GSON.toJsonTree(point));
        return step;
    }

    /** The user's request, with the instructions added during the run. */
    private static String prompt(JsonObject manifest, List<String> additions) {
        String prompt = string(manifest, "user_prompt").strip();
        for (String addition : additions) prompt = prompt + " " + addition;
        return prompt.isEmpty() ? "Overview" : prompt;
    }

    private static String title(String prompt) {
        return prompt.length() <= 48 ? prompt : prompt.substring(0, 48).strip();
    }

    private static ToolResult find(List<ToolResult> results, String name) {
        ToolResult found = null;
        for (ToolResult result : results) if (name.equals(result.name())) found = result;
        return found;
    }

    private static boolean ok(JsonObject result) {
        return !result.has("ok") || result.get("ok").getAsBoolean();
    }

    // --- Writing the reply -----------------------------------------------------------------------------

    private JsonObject whole(String protocol, String model, Answer answer, int input) {
        String text = answer.text();
        int output = Math.max(1, text.length() / 4);
        boolean calling = answer.nativeTools() && !answer.calls().isEmpty();
        String id = "resp_" + ids.incrementAndGet();
        if ("responses".equals(protocol)) {
            JsonArray outputs = new JsonArray();
            JsonArray content = new JsonArray();
            content.add(object("type", "output_text", "text", text));
            outputs.add(object("type", "message", "role", "assistant", "content", content));
            if (calling) for (Call call : answer.calls()) {
                outputs.add(object("type", "function_call", "call_id", call.id(), "name", call.name(),
                        "arguments", call.arguments().toString()));
            }
            return object("id", id, "object", "response", "status", "completed", "model", model, "output", outputs,
                    "usage", object("input_tokens", input, "output_tokens", output));
        }
        if ("anthropic".equals(protocol)) {
            JsonArray content = new JsonArray();
            content.add(object("type", "text", "text", text));
            if (calling) for (Call call : answer.calls()) {
                content.add(object("type", "tool_use", "id", call.id(), "name", call.name(), "input", call.arguments()));
            }
            return object("id", id, "type", "message", "role", "assistant", "model", model, "content", content,
                    "stop_reason", calling ? "tool_use" : "end_turn",
                    "usage", object("input_tokens", input, "output_tokens", output));
        }
        JsonObject message = object("role", "assistant", "content", text);
        if (calling) {
            JsonArray toolCalls = new JsonArray();
            for (Call call : answer.calls()) {
                toolCalls.add(object("id", call.id(), "type", "function", "function",
                        object("name", call.name(), "arguments", call.arguments().toString())));
            }
            message.add("tool_calls", toolCalls);
        }
        JsonArray choices = new JsonArray();
        choices.add(object("index", 0, "message", message, "finish_reason", calling ? "tool_calls" : "stop"));
        return object("id", id, "object", "chat.completion", "model", model, "choices", choices,
                "usage", object("prompt_tokens", input, "completion_tokens", output, "total_tokens", input + output));
    }

    /** The same reply as server-sent events, the text in small pieces a few milliseconds apart. */
    private void stream(HttpExchange exchange, String protocol, String model, Answer answer, int input) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        String text = answer.text();
        boolean calling = answer.nativeTools() && !answer.calls().isEmpty();
        int output = Math.max(1, text.length() / 4);
        List<String> pieces = new ArrayList<>();
        // The text is cut into 32-character pieces, so 70 characters give pieces of 32, 32 and 6,
        // each sent as its own event with a 3 ms pause. Real services instead stream deltas as
        // tokens are generated.
        for (int i = 0; i < text.length(); i += 32) pieces.add(text.substring(i, Math.min(text.length(), i + 32)));
        if ("responses".equals(protocol)) {
            for (String piece : pieces) event(out, object("type", "response.output_text.delta", "delta", piece));
            for (Call call : calling ? answer.calls() : List.<Call>of()) {
                event(out, object("type", "response.function_call_arguments.delta", "delta", call.arguments().toString()));
            }
            event(out, object("type", "response.completed", "response", whole(protocol, model, answer, input)));
        } else if ("anthropic".equals(protocol)) {
            JsonObject start = whole(protocol, model, answer, input);
            start.add("content", new JsonArray());
            start.add("stop_reason", null);
            event(out, object("type", "message_start", "message", start));
            event(out, object("type", "content_block_start", "index", 0, "content_block", object("type", "text", "text", "")));
            for (String piece : pieces) {
                event(out, object("type", "content_block_delta", "index", 0, "delta", object("type", "text_delta", "text", piece)));
            }
            int index = 1;
            for (Call call : calling ? answer.calls() : List.<Call>of()) {
                event(out, object("type", "content_block_start", "index", index,
                        "content_block", object("type", "tool_use", "id", call.id(), "name", call.name(), "input", new JsonObject())));
                event(out, object("type", "content_block_delta", "index", index,
                        "delta", object("type", "input_json_delta", "partial_json", call.arguments().toString())));
                event(out, object("type", "content_block_stop", "index", index++));
            }
            event(out, object("type", "message_delta", "delta", object("stop_reason", calling ? "tool_use" : "end_turn"),
                    "usage", object("output_tokens", output)));
            event(out, object("type", "message_stop"));
        } else {
            for (String piece : pieces) event(out, chunk(object("role", "assistant", "content", piece), null));
            int index = 0;
            for (Call call : calling ? answer.calls() : List.<Call>of()) {
                JsonArray toolCalls = new JsonArray();
                toolCalls.add(object("index", index++, "id", call.id(), "type", "function",
                        "function", object("name", call.name(), "arguments", call.arguments().toString())));
                event(out, chunk(object("tool_calls", toolCalls), null));
            }
            event(out, chunk(new JsonObject(), calling ? "tool_calls" : "stop"));
            // This usage chunk with an empty choices array is sent on every chat stream, whereas
            // OpenAI sends it only when the request sets stream_options.include_usage.
            event(out, object("choices", new JsonArray(), "usage",
                    object("prompt_tokens", input, "completion_tokens", output, "total_tokens", input + output)));
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
        out.flush();
    }

    private static JsonObject chunk(JsonObject delta, String finish) {
        JsonObject choice = object("index", 0, "delta", delta);
        choice.addProperty("finish_reason", finish);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        return object("object", "chat.completion.chunk", "choices", choices);
    }

    private static void event(OutputStream out, JsonObject data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        try {
            Thread.sleep(3);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted");
        }
    }

    private static void error(HttpExchange exchange, int status, String type, String message) throws IOException {
        send(exchange, status, "application/json", object("type", "error", "error",
                object("type", type, "message", message)).toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    // --- JSON helpers ----------------------------------------------------------------------------------

    /** An object of alternating keys and values (strings, numbers, booleans or JSON). */
    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement json) object.add(key, json);
            else if (value instanceof Number number) object.addProperty(key, number);
            else if (value instanceof Boolean bool) object.addProperty(key, bool);
            else object.addProperty(key, (String) value);
        }
        return object;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
