/*
 * Runs one AI scene-generation run. run loads the request's structures, reference pages and
 * existing scene into an AgentContext, then opens the conversation with the system prompt and a
 * JSON manifest. It then alternates model requests (exchange) with tool execution until a scene is
 * accepted or the run stops. Progress goes out as named artifacts through the files callback:
 * request.json at the start, draft.json and last_agent_trace.log after turns, diff.json on
 * acceptance, and metrics.json and checkpoint.json in the finally block whatever the outcome. One
 * AiRunBudget per run is shared by the turn loop, exchange and the cancellation deadline. The
 * AgentContext run state carries edit scope, evidence, clarifications and stop status from turn to
 * turn.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.support.structure.StructureDescriber;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

/**
 * The scene-authoring agent loop. The model gets the system prompt of AiPromptAssembler and the
 * tools of AgentToolRegistry; each turn its tool calls run through AiToolExecutor on the run's
 * AgentContext, and their results go back into the conversation. submit_scene with an accepted
 * scene ends the run with that scene, finish_task ends it without one; the budgets of AiRunBudget
 * and the turn limit stop it otherwise.
 */
public final class AiSceneAgentPipeline {
    /** What to generate; existingJson is the scene being edited, or blank for a new scene. */
    public record Request(List<Path> structurePaths, String carrierItemId, String userPrompt,
                          List<String> referenceUrls, String existingJson, boolean buildTutorial,
                          boolean includeImages, EditMode editMode) {
        /** SCOPED edits stay inside the paths the agent declares in edit_scope; REWRITE may change any. */
        public enum EditMode { SCOPED, REWRITE }

        /**
         * Shorter form for callers without an edit mode; it defaults to SCOPED.
         */
        public Request(List<Path> structurePaths, String carrierItemId, String userPrompt,
                       List<String> referenceUrls, String existingJson, boolean buildTutorial,
                       boolean includeImages) {
            this(structurePaths, carrierItemId, userPrompt, referenceUrls, existingJson, buildTutorial,
                    includeImages, EditMode.SCOPED);
        }
    }

    public record Result(DslScene scene) {
    }

    record ToolCall(String id, String name, JsonObject arguments) {
    }

    record ToolResult(String name, JsonObject result) {
    }

    /**
     * Carries the LocalizedText adapter so DslScene text fields map both ways. It is used to parse
     * the existing scene and to write the manifest, diff and checkpoint.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
    /** The built-in structure a new scene uses when the request names none. */
    private static final String DEFAULT_STRUCTURE = "basic";
    /** Attempts of one model request when the service fails in a way worth retrying. */
    private static final int MAX_ATTEMPTS = 3;

    private final GenerationResources resources;
    /**
     * Read once at the start of each run, so a changed limit applies to the next run, not the
     * current one.
     */
    private final IntSupplier turnLimit;

    public AiSceneAgentPipeline(GenerationResources resources, IntSupplier turnLimit) {
        this.resources = resources;
        this.turnLimit = turnLimit;
    }

    /** The progress message shown while a tool runs. */
    static String statusForTool(String tool) {
        // Tool names without a case, including unknown ones, all show the generic draft message.
        return switch (tool) {
            case "query_structure" -> "Querying structure";
            case "lookup_registry", "inspect_registry_entries" -> "Resolving registry entries";
            case "get_step_schema" -> "Loading scene step schema";
            case "search_references" -> "Searching reference material";
            case "read_reference" -> "Reading reference material";
            case "inspect_existing_scene" -> "Inspecting existing scene";
            case "apply_scene_patch" -> "Applying scoped scene patch";
            case "review_scene" -> "Reviewing scene draft";
            case "submit_scene" -> "Validating scene submission";
            case "finish_task" -> "Retaining scene draft";
            default -> "Inspecting scene draft";
        };
    }

    /**
     * Runs at most maxTurns agent turns, capped by the configured turn limit. Instructions steered
     * in during the run are passed on at the start of the next turn; an accepted scene is returned
     * only once all of them have been delivered.
     */
    public Result run(String runId, Request request, LlmProvider provider, AiRuntimeConfig config,
                      int maxTurns, Consumer<String> status, BiConsumer<String, String> files,
                      AiCancellationScope cancellation, AiRunControl control, AiRunEvents events) {
        // The caller's turn count is capped by the configured limit and floored at one. For
        // example, maxTurns 40 with a limit of 25 gives 25, and maxTurns 0 gives 1.
        int turns = Math.max(1, Math.min(maxTurns, turnLimit.getAsInt()));
        events.onProgress(status);
        AiRunBudget budget = new AiRunBudget();
        // The run's wall-clock deadline comes from the budget's seconds; after it the cancellation
        // scope reports the run as cancelled.
        cancellation.expireAfter(budget.seconds());
        // Written before context() runs, because context() throws when a structure cannot be read.
        files.accept("request.json", requestJson(request).toString());
        AgentContext context = context(request, cancellation, events);
        AgentToolRegistry registry = new AgentToolRegistry();
        // Decided once per run and passed to every conversation request and exchange, so the
        // protocol stays the same across turns.
        boolean nativeTools = provider.supportsNativeTools(config);
        List<LlmProvider.ToolDefinition> definitions = registry.all().stream()
                .map(tool -> new LlmProvider.ToolDefinition(tool.name(), tool.description(), tool.inputSchema()))
                .toList();
        String system = AiPromptAssembler.build(resources.promptDirectory(), request.buildTutorial(),
                context.existingScene().provided(), registry.promptSpecification());
        String manifest = manifest(request, context).toString();
        // The conversation starts from the system prompt and the manifest, and shares the budget
        // and context with the loop.
        AiConversation conversation = new AiConversation(system, manifest, definitions, budget, context, events, false);
        // The trace grows for the whole run and is rewritten in full each time it is saved, so the
        // file always holds every turn so far.
        StringBuilder trace = new StringBuilder("AI run ").append(runId).append("\n\n[system]\n")
                .append(system).append("\n\n[manifest]\n").append(manifest).append("\n\n");
        // Declared outside the loop so the finally block can report how far the run got.
        int turn = 0;
        int toolCalls = 0;
        boolean accepted = false;
        try (AiToolExecutor executor = new AiToolExecutor(registry, context, cancellation, events)) {
            for (turn = 1; turn <= turns; turn++) {
                cancellation.throwIfCancelled();
                // drain returns only the instructions added since the last drain. When there are
                // any, the full list from control.instructions() replaces the run state's
                // clarifications, so the checkpoint records every instruction, not just the new
                // ones.
                List<String> additions = control.drain();
                if (!additions.isEmpty()) context.runState().clarifications(control.instructions());
                conversation.beginTurn(turn, additions);
                events.progress("Agent turn " + turn + "/" + turns);
                LlmProvider.Reply reply = exchange(provider, config, system, conversation, definitions,
                        nativeTools, budget, turn, turns, status, cancellation, events);
                // The reply is appended before parsing so that, on a protocol error, the model
                // sees its own malformed message next to the host's feedback.
                conversation.messages().add(reply.message());
                trace.append("[assistant, turn ").append(turn).append("]\n").append(reply.protocolText()).append("\n\n");
                AiToolCalls.Parsed parsed = AiToolCalls.parse(reply, registry);
                // A reply that cannot be parsed into tool calls still uses up a turn. The budget
                // sees an empty result list and the model is asked to retry with offered tools.
                if (parsed.error() != null) {
                    events.progress("Fixing scene draft");
                    String feedback = "Host protocol error: " + parsed.error() + ". Call 1 to 4 of the offered tools.";
                    conversation.messages().add(LlmProvider.Message.user(feedback));
                    trace.append("[host]\n").append(feedback).append("\n\n");
                    files.accept("last_agent_trace.log", trace.toString());
                    budget.progress(context, List.of());
                    continue;
                }
                // A scope declared in this reply replaces the previous one; a reply without one
                // keeps the old scope.
                if (parsed.editScope() != null) context.runState().setEditScope(parsed.editScope());
                List<ToolResult> results = new ArrayList<>();
                DslScene submitted = null;
                for (AiToolExecutor.Completed done : executor.execute(parsed.calls(), turn)) {
                    JsonObject result = done.execution().result();
                    // A result with no "ok" field counts as success. Only results that explicitly
                    // say ok:false are kept out of the evidence.
                    if (!result.has("ok") || result.get("ok").getAsBoolean()) {
                        context.runState().evidence(done.call().name(), done.call().arguments());
                    }
                    results.add(new ToolResult(done.call().name(), result));
                    conversation.messages().add(LlmProvider.Message.tool(done.call().id(), done.call().name(),
                            result, done.execution().images()));
                    trace.append("[tool ").append(done.call().name()).append(' ').append(done.call().arguments())
                            .append("]\n").append(result).append("\n\n");
                    // If several calls in one turn submit a scene, the last one in executor order
                    // wins.
                    if (done.execution().submittedScene() != null) submitted = done.execution().submittedScene();
                }
                toolCalls += results.size();
                // The draft is saved after every parsed turn, with or without a submission, so an
                // interrupted run keeps its latest draft.
                files.accept("draft.json", context.drafts().scene().toString());
                files.accept("last_agent_trace.log", trace.toString());
                if (submitted != null) {
                    // Instructions that arrived during this turn are delivered on the next one.
                    if (control.settle()) {
                        // Setting accepted makes the finally block skip closeDeadline for this
                        // run.
                        files.accept("diff.json", diff(context, submitted).toString());
                        accepted = true;
                        return new Result(submitted);
                    }
                    // The submitted scene is dropped. continue skips the stop-status check and
                    // budget.progress for this turn, and the pending instructions reach the model
                    // at the next turn start.
                    conversation.messages().add(LlmProvider.Message.user("The submission was accepted, but "
                            + "the user added instructions during the run: apply them and submit again."));
                    continue;
                }
                // A stop status recorded in the run state by this turn's tools ends the run with
                // that status and reason instead of failing it.
                if (context.runState().stopStatus() != null) {
                    throw new AiRunStoppedException(context.runState().stopStatus(), context.runState().stopReason());
                }
                // submit_scene was called but produced no accepted scene, so the submission was
                // rejected and the draft needs fixing.
                if (results.stream().anyMatch(result -> "submit_scene".equals(result.name()))) {
                    events.progress("Fixing scene draft");
                }
                budget.progress(context, results);
            }
            // A loop that runs to completion leaves turn one past the limit; resetting it makes
            // metrics report, for example, 25 turns rather than 26.
            turn = turns;
            throw new AiRunStoppedException("budget_exhausted", "AI reached the limit of " + turns
                    + " agent turns without an accepted scene; the draft is retained.");
        } finally {
            // Runs on acceptance, on a stop and on any other exception alike. Metrics, checkpoint
            // and trace are always written; on an early exit, turn is the turn that was in
            // progress.
            if (!accepted) cancellation.closeDeadline();
            JsonObject metrics = budget.summary();
            metrics.addProperty("turns", turn);
            metrics.addProperty("tool_calls", toolCalls);
            files.accept("metrics.json", metrics.toString());
            files.accept("checkpoint.json", checkpoint(context).toString());
            files.accept("last_agent_trace.log", trace.toString());
        }
    }

    /**
     * One model request of a turn. A context overflow compacts the conversation and tries again;
     * a timeout or a retryable HTTP status (408, 429, 5xx) waits and tries again; other failures
     * end the run with the provider's message.
     */
    private static LlmProvider.Reply exchange(LlmProvider provider, AiRuntimeConfig config, String system,
                                              AiConversation conversation,
                                              List<LlmProvider.ToolDefinition> definitions, boolean nativeTools,
                                              AiRunBudget budget, int turn, int turns, Consumer<String> status,
                                              AiCancellationScope cancellation, AiRunEvents events) {
        // Unbounded loop: it leaves only by returning a reply or throwing, and the attempt <
        // MAX_ATTEMPTS test bounds the retries.
        for (int attempt = 1; ; attempt++) {
            // The messages are rebuilt on every attempt, so a compaction made after an overflow
            // takes effect in the next request.
            List<LlmProvider.Message> messages = conversation.request(turn, turns, nativeTools);
            long estimate = budget.estimateRequest(system, messages, definitions);
            // The output token allowance is derived from the request estimate and the configured
            // maxTokens, and it is recomputed per attempt since compaction changes the estimate.
            int allowance = budget.outputAllowance(estimate, config.maxTokens());
            // A copy of attempt, which the streaming callback can capture because attempt itself
            // changes.
            int current = attempt;
            try {
                LlmProvider.Reply reply = provider.exchange(new LlmProvider.Exchange(system, messages,
                        definitions, config, nativeTools, allowance, update -> {
                            events.output(turn, current, update.assistantText(), nativeTools);
                            status.accept("Receiving AI response " + update.receivedCharacters() + " characters");
                        }), cancellation).join();
                budget.account(reply, estimate);
                return reply;
            } catch (CompletionException | CancellationException failure) {
                // A cancelled run ends here with the cancellation rather than being classified as
                // a provider failure.
                cancellation.throwIfCancelled();
                Throwable cause = failure;
                while (cause instanceof CompletionException && cause.getCause() != null) cause = cause.getCause();
                AiHttpException http = cause instanceof AiHttpException rejected ? rejected : null;
                boolean overflow = http != null && http.contextOverflow();
                // The third attempt never retries, so one model request is sent at most three
                // times. A context overflow, a retryable HTTP status and an HTTP timeout are the
                // only retried failures.
                boolean retry = attempt < MAX_ATTEMPTS && (overflow || http != null && http.retryable()
                        || cause instanceof java.net.http.HttpTimeoutException);
                // The budget is told of every failed attempt, retried or not, so the failure is
                // accounted for.
                budget.failedAttempt(estimate, allowance, retry);
                if (!retry) {
                    // An unchecked cause is rethrown as is; a checked one is wrapped in
                    // IllegalStateException with the same message.
                    throw cause instanceof RuntimeException runtime ? runtime
                            : new IllegalStateException(cause.getMessage(), cause);
                }
                if (overflow) {
                    budget.contextRetried();
                    conversation.compact(true, turn);
                } else {
                    // The wait grows with the attempt and honours Retry-After up to 30 s. A
                    // timeout on attempt 1 waits 1 s; an HTTP failure on attempt 2 with
                    // Retry-After 60 waits max(2, min(30, 60)) = 30 s; with Retry-After 0 it waits
                    // 2 s.
                    pause(http == null ? attempt : Math.max(attempt, Math.min(30, http.retryAfterSeconds)),
                            cancellation);
                }
            }
        }
    }

    /**
     * An interrupted sleep restores the interrupt flag and ends the run as cancelled. After a full
     * sleep the scope is checked again so a cancel during the wait is honoured.
     */
    private static void pause(long seconds, AiCancellationScope cancellation) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
            throw new CancellationException("AI generation interrupted");
        }
        cancellation.throwIfCancelled();
    }

    /** Loads the run's structures, reference pages and existing scene. */
    private AgentContext context(Request request, AiCancellationScope cancellation, AiRunEvents events) {
        DslScene existing = null;
        JsonObject existingJson = null;
        String existingError = null;
        // A null or blank existing scene means a new scene: nothing is parsed and no error is
        // recorded.
        if (request.existingJson() != null && !request.existingJson().isBlank()) {
            try {
                existingJson = JsonParser.parseString(request.existingJson()).getAsJsonObject();
                existing = GSON.fromJson(existingJson, DslScene.class);
            } catch (RuntimeException invalid) {
                existingJson = null;
                existingError = "The existing scene does not parse: " + invalid.getMessage();
            }
        }
        List<AgentContext.StructureDocument> structures = new ArrayList<>();
        for (Path path : request.structurePaths()) structures.add(structure(structureId(path), path));
        // Without explicit structure paths, an edited scene's own structure and structures are
        // looked up through the resources, and ids whose files are missing are skipped. The
        // built-in structure is used only when there is no existing scene, so an edited scene
        // whose structures are all missing gets an empty list.
        if (structures.isEmpty() && existing != null) {
            List<String> named = new ArrayList<>();
            if (existing.structure != null) named.add(existing.structure);
            if (existing.structures != null) named.addAll(existing.structures);
            // distinct drops an id that appears both as structure and in structures.
            for (String id : named.stream().distinct().toList()) {
                Path file = resources.resolve(id, existing.pack);
                if (file != null && Files.isRegularFile(file)) structures.add(structure(id, file));
            }
        } else if (structures.isEmpty()) {
            structures.add(builtinStructure());
        }
        List<AgentContext.ReferenceDocument> references = new ArrayList<>();
        if (!request.referenceUrls().isEmpty()) events.progress("Fetching reference pages");
        for (String url : request.referenceUrls()) {
            cancellation.throwIfCancelled();
            // Ids follow list position (ref_1, ref_2, ...), and failed pages are added too, so
            // each URL keeps its number.
            String id = "ref_" + (references.size() + 1);
            try {
                WebPageFetcher.Page page = WebPageFetcher.fetch(url, request.includeImages(), cancellation);
                references.add(new AgentContext.ReferenceDocument(id, url, page.text(), page.images(), null));
            } catch (IOException | RuntimeException unreadable) {
                cancellation.throwIfCancelled();
                references.add(new AgentContext.ReferenceDocument(id, url, null, List.of(),
                        unreadable.getMessage() == null ? unreadable.toString() : unreadable.getMessage()));
            }
        }
        // A null carrier item or prompt becomes "", so later code never sees null for these.
        return new AgentContext(structures, references,
                new AgentContext.ExistingSceneDocument(existingJson, existing, existingError),
                request.carrierItemId() == null ? "" : request.carrierItemId(),
                request.userPrompt() == null ? "" : request.userPrompt(), request.buildTutorial(),
                request.includeImages(), request.editMode());
    }

    /**
     * Any read failure aborts context() with an IllegalStateException naming the structure id.
     */
    private static AgentContext.StructureDocument structure(String id, Path path) {
        try (InputStream input = Files.newInputStream(path)) {
            return new AgentContext.StructureDocument(id, StructureDescriber.read(input));
        } catch (IOException | RuntimeException unreadable) {
            throw new IllegalStateException("Cannot read structure " + id + ": " + unreadable.getMessage(), unreadable);
        }
    }

    /**
     * The default structure, copied into the structure folder when it is not there yet, so that
     * the saved scene finds it.
     */
    private AgentContext.StructureDocument builtinStructure() {
        // The built-in structure is copied only when the target is not already a regular file, so
        // a file already in the folder is kept and never overwritten.
        Path target = resources.structureRoot().resolve(DEFAULT_STRUCTURE + ".nbt");
        try {
            if (!Files.isRegularFile(target)) {
                try (InputStream input = resources.builtin(DEFAULT_STRUCTURE)) {
                    if (input == null) throw new IOException("missing built-in structure " + DEFAULT_STRUCTURE);
                    Files.createDirectories(target.getParent());
                    Files.copy(input, target);
                }
            }
        } catch (IOException error) {
            throw new IllegalStateException("Cannot provide the default structure: " + error.getMessage(), error);
        }
        // The id is "ponderer:basic", matching the pattern structureId produces for files in the
        // structure root.
        return structure("ponderer:" + DEFAULT_STRUCTURE, target);
    }

    /** A structure file below the structure root is "ponderer:" and its relative path without ".nbt". */
    private String structureId(Path path) {
        // With root /s, the path /s/sub/tower.nbt gives "ponderer:sub/tower", and /x/mill.nbt
        // outside the root gives "ponderer:mill". Backslashes become slashes so Windows paths give
        // the same id.
        Path root = resources.structureRoot().toAbsolutePath().normalize();
        Path file = path.toAbsolutePath().normalize();
        String name = (file.startsWith(root) ? root.relativize(file) : file.getFileName()).toString()
                .replace('\\', '/');
        return "ponderer:" + (name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name);
    }

    /** The first user message: what the user asked and what the host holds for this run. */
    private static JsonObject manifest(Request request, AgentContext context) {
        JsonObject manifest = new JsonObject();
        manifest.addProperty("user_prompt", context.userPrompt());
        manifest.addProperty("carrier_item", context.carrierItemId());
        // create when no existing scene was provided, otherwise edit_rewrite or edit_scoped
        // depending on the edit mode.
        manifest.addProperty("mode", !context.existingScene().provided() ? "create"
                : context.editMode() == Request.EditMode.REWRITE ? "edit_rewrite" : "edit_scoped");
        manifest.addProperty("build_tutorial", request.buildTutorial());
        manifest.addProperty("include_images", request.includeImages());
        JsonArray structures = new JsonArray();
        for (AgentContext.StructureDocument document : context.structures()) {
            JsonObject structure = new JsonObject();
            structure.addProperty("id", document.id());
            StructureDescriber.StructureInfo info = document.snapshot().info();
            // Size is written as an [x, y, z] array.
            structure.add("size", GSON.toJsonTree(List.of(info.sizeX(), info.sizeY(), info.sizeZ())));
            structure.addProperty("block_count", document.snapshot().blocks().size());
            structures.add(structure);
        }
        manifest.add("structures", structures);
        JsonArray references = new JsonArray();
        for (AgentContext.ReferenceDocument document : context.references()) {
            JsonObject reference = new JsonObject();
            reference.addProperty("id", document.id());
            reference.addProperty("url", document.url());
            reference.addProperty("available", document.available());
            if (document.error() != null) reference.addProperty("error", document.error());
            references.add(reference);
        }
        manifest.add("references", references);
        AgentContext.ExistingSceneDocument existing = context.existingScene();
        // Written only when an existing scene was provided. An unavailable one reports its parse
        // error instead of its id and segment count.
        if (existing.provided()) {
            JsonObject scene = new JsonObject();
            scene.addProperty("available", existing.available());
            if (existing.available()) {
                scene.addProperty("id", existing.scene().id);
                scene.addProperty("segments", existing.scene().scenes == null ? 0 : existing.scene().scenes.size());
            } else {
                scene.addProperty("error", existing.error());
            }
            manifest.add("existing_scene", scene);
        }
        return manifest;
    }

    /** The request as the run history resumes it. */
    private static JsonObject requestJson(Request request) {
        JsonObject json = new JsonObject();
        // Paths are stored as strings so the request can be written and read back as plain JSON.
        json.add("structure_paths", GSON.toJsonTree(request.structurePaths().stream().map(Path::toString).toList()));
        json.addProperty("carrier_item", request.carrierItemId());
        json.addProperty("user_prompt", request.userPrompt());
        json.add("reference_urls", GSON.toJsonTree(request.referenceUrls()));
        json.addProperty("existing_json", request.existingJson());
        json.addProperty("build_tutorial", request.buildTutorial());
        json.addProperty("include_images", request.includeImages());
        json.addProperty("edit_mode", request.editMode().name());
        return json;
    }

    /**
     * Starts from the drafts' descriptor and adds the run state, so the saved checkpoint shows
     * where the run left off.
     */
    private static JsonObject checkpoint(AgentContext context) {
        JsonObject checkpoint = context.drafts().descriptor();
        checkpoint.add("edit_scope", context.runState().editScope());
        checkpoint.add("last_errors", GSON.toJsonTree(context.runState().lastErrors()));
        checkpoint.add("warnings", AiEditGuard.warnings(context, context.drafts().scene(),
                context.runState().lastWarnings()));
        checkpoint.add("task_state", context.runState().taskMemory().snapshot());
        checkpoint.add("user_additions", GSON.toJsonTree(context.runState().clarifications()));
        return checkpoint;
    }

    /** The changed paths of the accepted scene against the scene edited (or nothing, for a new one). */
    private static JsonObject diff(AgentContext context, DslScene scene) {
        // A new scene, or an existing one that did not parse, is compared against an empty object.
        JsonObject before = context.existingScene().available() ? context.existingScene().json() : new JsonObject();
        JsonObject after = GSON.toJsonTree(scene).getAsJsonObject();
        JsonObject diff = new JsonObject();
        diff.add("changed_paths", GSON.toJsonTree(AiEditGuard.changedPaths(before, after)));
        diff.add("before", before);
        diff.add("after", after);
        return diff;
    }
}
