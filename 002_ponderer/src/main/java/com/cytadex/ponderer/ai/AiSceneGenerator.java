/*
 * Runs an AI scene-generation job off the calling thread and saves its result as a local scene.
 * Every public entry point funnels into the seven-argument startRequest. That method creates a run
 * id, a cancellation scope, a run control and per-run files, then runs config resolution, baseline
 * capture, the agent pipeline and saveResult inside a CompletableFuture. A second stage on the
 * class_310.method_1551() executor reloads local scenes and reports success, cancellation or
 * failure through the caller's callbacks. The snapshot in baseline.json is checked before the
 * pipeline and again under a lock on SceneStore.class before saving, so a change to the scene file
 * during the run stops the save.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ponder.LocalizedText;
import com.cytadex.ponderer.ponder.PondererClientCommands;
import com.cytadex.ponderer.ponder.SceneStore;
import com.cytadex.ponderer.ui.UIText;
import com.cytadex.ponderer.util.SafePaths;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_310;

import org.slf4j.Logger;

public class AiSceneGenerator {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Same as start with a no-op cancellation callback, so a cancelled run records its status but
     * notifies the caller of nothing, since onError is not called for cancellation either.
     */
    public static AiGenerationTask generate(List<Path> structurePaths, String carrierItemId,
                                            String userPrompt, List<String> referenceUrls,
                                            String existingJson, boolean buildTutorial,
                                            boolean includeImages,
                                            Consumer<String> onSuccess, Consumer<String> onError,
                                            Consumer<String> onStatus) {
        return start(structurePaths, carrierItemId, userPrompt, referenceUrls, existingJson,
                buildTutorial, includeImages, onSuccess, onError, () -> {}, onStatus);
    }

    /**
     * Null structure and reference lists become empty lists, and non-null ones are copied with
     * List.copyOf, so later changes by the caller don't reach the pipeline. Passing null recovery
     * starts a fresh run whose baseline is captured from existingJson.
     */
    public static AiGenerationTask start(List<Path> structurePaths, String carrierItemId,
                                         String userPrompt, List<String> referenceUrls,
                                         String existingJson, boolean buildTutorial,
                                         boolean includeImages,
                                         Consumer<String> onSuccess, Consumer<String> onError,
                                         Runnable onCancelled, Consumer<String> onStatus) {
        return startRequest(new AiSceneAgentPipeline.Request(
                        structurePaths == null ? List.of() : List.copyOf(structurePaths),
                        carrierItemId,
                        userPrompt,
                        referenceUrls == null ? List.of() : List.copyOf(referenceUrls),
                        existingJson,
                        buildTutorial, includeImages),
                null, onSuccess, onError, onCancelled, onStatus);
    }

    /**
     * Output updates are discarded by this overload.
     */
    public static AiGenerationTask startRequest(AiSceneAgentPipeline.Request request,
                                                AiRunFiles recovery,
                                                Consumer<String> onSuccess,
                                                Consumer<String> onError,
                                                Runnable onCancelled,
                                                Consumer<String> onStatus) {
        return startRequest(request, recovery, onSuccess, onError, onCancelled, onStatus, ignored -> {});
    }

    public static AiGenerationTask startRequest(AiSceneAgentPipeline.Request request,
                                                AiRunFiles recovery,
                                                Consumer<String> onSuccess,
                                                Consumer<String> onError,
                                                Runnable onCancelled,
                                                Consumer<String> onStatus, Consumer<AiOutputUpdate> onOutput) {
        // Each call gets a new random run id, even when resuming; the recovery run is only read
        // for its baseline and named in the started status.
        String runId = UUID.randomUUID().toString();
        var cancellation = new AiCancellationScope();
        var control = new AiRunControl();
        var files = new AiRunFiles(runId);
        var worker = CompletableFuture.supplyAsync(() -> {
            try {
                // Output updates are handed to the class_310.method_1551() executor rather than
                // called directly on the worker thread.
                files.events().onOutput(update -> class_310.method_1551()
                        .execute(() -> onOutput.accept(update)));
                files.status("started", recovery == null ? "Generation started" : "Resumed from " + recovery.id());
                cancellation.throwIfCancelled();
                var config = AiRuntimeConfigResolver.resolve();
                // Thrown before any provider is created; like every RuntimeException here it
                // passes through the deadline check below.
                if (!config.hasApiKey()) {
                    throw new IllegalStateException("API key not configured"
                            + ". Fill custom AI settings or choose Codex/Claude Code in Settings > AI Configuration.");
                }
                var runtime = new com.google.gson.JsonObject();
                runtime.addProperty("model", config.model());
                runtime.addProperty("provider", config.provider());
                runtime.addProperty("wire_api", config.wireApi());
                runtime.addProperty("tool_calling", config.toolCalling());
                runtime.addProperty("source", config.source());
                // The prompt version is stored as a fixed value next to the resolved settings in
                // configuration.json.
                runtime.addProperty("prompt_version", 9);
                files.write("configuration.json", runtime.toString());
                // A fresh run snapshots the scene named by existingJson, while a resumed run
                // reuses the earlier snapshot. So checkBaseline compares the file with its state
                // when the first run began, not when the resume began.
                JsonObject baseline = recovery == null ? captureBaseline(request.existingJson())
                        : recovery.read("baseline.json");
                files.write("baseline.json", baseline.toString());
                // Fails with SCENE_CHANGED before any provider call if the file no longer matches
                // the snapshot.
                checkBaseline(baseline);
                AiSceneAgentPipeline.Result result = AiSceneAgentPipeline.run(
                        runId, request, AiProviderFactory.create(config), config,
                        Config.AI_MAX_AGENT_TURNS.get(),
                        status -> notifyStatus(onStatus, status),
                        (name, content) -> {
                            files.write(name, content);
                            if ("last_agent_trace.log".equals(name)) {
                                writeLog(name, content);
                            }
                        }, cancellation, control, files.events());
                // A cancel requested after the pipeline returns still stops the run before
                // anything is saved.
                cancellation.throwIfCancelled();
                return saveResult(files, result.scene());
            } catch (RuntimeException e) {
                // Any runtime failure after the time budget ran out, whatever its real cause, is
                // replaced by a budget_exhausted stop, so the completion stage records that status
                // rather than failed.
                if (cancellation.isDeadlineExceeded()) {
                    throw new AiRunStoppedException("budget_exhausted",
                            "AI time budget exhausted; the draft is retained for recovery.");
                }
                throw e;
            } catch (Exception e) {
                // Checked exceptions are rewrapped so the supplier can throw them; the deadline
                // check above does not apply to them.
                throw new RuntimeException(e.getMessage(), e);
            }
        });
        // The callbacks run on the class_310.method_1551() executor whether the worker succeeded
        // or failed. Each branch returns null, so a run failure does not leave completion failed.
        var completion = worker.handleAsync((filePath, error) -> {
            if (error == null) {
                PondererClientCommands.reloadLocal();
                onSuccess.accept(filePath);
                return null;
            }
            // CompletableFuture wraps worker exceptions in CompletionException; unwrap walks to
            // the innermost cause, so a RuntimeException wrapping an IOException reports the
            // IOException's message.
            Throwable cause = unwrap(error);
            // A cancel request takes priority: even if the run failed for another reason after
            // cancel was asked, it is reported through onCancelled, not onError.
            if (cancellation.isCancellationRequested() || cause instanceof CancellationException) {
                recordStatus(files, "cancelled", "Generation cancelled; draft retained");
                onCancelled.run();
                return null;
            }
            // An AiRunStoppedException keeps its own status, such as budget_exhausted; everything
            // else is recorded as failed.
            String status = cause instanceof AiRunStoppedException stopped
                    ? stopped.status() : "failed";
            recordStatus(files, status, safeMessage(cause));
            LOGGER.error("AI scene generation stopped, run={}", runId, cause);
            onError.accept(safeMessage(cause));
            return null;
        }, class_310.method_1551());
        // Control is closed once the completion stage finishes, whichever callback branch ran.
        completion.whenComplete((ignored, error) -> control.close());
        return new AiGenerationTask(runId, cancellation, completion, control);
    }

    private static String saveResult(AiRunFiles files, DslScene scene) throws Exception {
        // Saves made through this method by concurrent runs are serialised by the lock. The
        // baseline is re-read from this run's files and rechecked, so the check and the write
        // happen under the same lock.
        synchronized (SceneStore.class) {
            JsonObject baseline = files.read("baseline.json");
            checkBaseline(baseline);
            Path target = SceneStore.resolveLocalScenePath(scene);
            if (target == null) {
                throw new IllegalStateException("Cannot resolve AI scene output path");
            }
            String before = Files.isRegularFile(target) ? Files.readString(target) : null;
            // The target counts as the edited scene only when its normalised absolute path equals
            // the baseline path. An edit whose scene ID was changed resolves to a different
            // target.
            boolean editingTarget = baseline.has("path") && !baseline.get("path").isJsonNull()
                    && target.toAbsolutePath().normalize().equals(
                            Path.of(baseline.get("path").getAsString()).toAbsolutePath().normalize());
            // A new scene, or an edit now pointing at another existing file, must not replace that
            // file; a target with no file yet is always allowed.
            if (before != null && !editingTarget) {
                throw new IllegalStateException("SCENE_EXISTS: a new AI scene cannot overwrite an existing scene; choose a different scene ID.");
            }
            // The prior file content, null for a new file, is handed to recordUndo before the save
            // is attempted.
            files.recordUndo(target, before, scene);
            SceneStore.LocalSaveResult saved = SceneStore.saveSceneToLocalDetailed(scene);
            if (!saved.isSuccess() || saved.path() == null) {
                throw new IllegalStateException(saved.englishMessage());
            }
            files.markSaved(saved.path());
            files.status("completed", saved.path().toString());
            return saved.path().toString();
        }
    }

    /**
     * Failures to persist the final status are logged and swallowed, so the caller's callback
     * still runs afterwards.
     */
    private static void recordStatus(AiRunFiles files, String status, String detail) {
        try {
            files.status(status, detail);
        } catch (RuntimeException e) {
            LOGGER.error("Cannot persist final status for AI run {}", files.id(), e);
        }
    }

    /**
     * Records the scene file that existingJson maps to, together with its current text. Both stay
     * JSON null when no existing scene is given or no path resolves, and content stays null when
     * the path has no file yet.
     */
    private static JsonObject captureBaseline(String existingJson) throws Exception {
        JsonObject baseline = new JsonObject();
        baseline.add("path", JsonNull.INSTANCE);
        baseline.add("content", JsonNull.INSTANCE);
        if (existingJson == null || existingJson.isBlank()) return baseline;
        DslScene original = new GsonBuilder()
                .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter())
                .create().fromJson(existingJson, DslScene.class);
        Path path = SceneStore.resolveLocalScenePath(original);
        if (path != null) {
            baseline.addProperty("path", path.toAbsolutePath().normalize().toString());
            if (Files.isRegularFile(path)) {
                baseline.addProperty("content", Files.readString(path));
            }
        }
        return baseline;
    }

    private static void checkBaseline(JsonObject baseline) throws Exception {
        // A null path means there is no existing file to protect.
        if (!baseline.has("path") || baseline.get("path").isJsonNull()) return;
        Path path = Path.of(baseline.get("path").getAsString());
        String current = Files.isRegularFile(path) ? Files.readString(path) : null;
        // Null on either side means "no file", so a file created since the snapshot, one deleted,
        // or any text change raises SCENE_CHANGED.
        String expected = baseline.has("content") && !baseline.get("content").isJsonNull()
                ? baseline.get("content").getAsString() : null;
        if (!Objects.equals(expected, current)) {
            throw new IllegalStateException("SCENE_CHANGED: the scene changed since this run began; the draft was retained. Start again from the current scene.");
        }
    }

    private static Throwable unwrap(Throwable error) {
        Throwable cause = error;
        // Stops at a self-referencing cause instead of looping on it.
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    private static String safeMessage(Throwable error) {
        String message = error.getMessage();
        // Falls back to the exception's simple class name when it has no message, e.g. a bare
        // NullPointerException shows as NullPointerException.
        return message == null || message.isBlank() ? error.getClass().getSimpleName() : message;
    }

    private static void notifyStatus(Consumer<String> onStatus, String message) {
        // Translation and the callback both happen on the class_310.method_1551() executor, not
        // the worker thread.
        class_310.method_1551().execute(() -> onStatus.accept(localizeAgentStatus(message)));
    }

    private static String localizeAgentStatus(String message) {
        // Messages with a dynamic suffix are matched by prefix: "Receiving AI response 42%" passes
        // "42%" as the argument.
        if (message != null && message.startsWith("Receiving AI response ")) {
            return UIText.of("ponderer.ui.ai_generate.status.receiving",
                    message.substring("Receiving AI response ".length()));
        }
        if (message != null && message.startsWith("Agent turn ")) {
            String value = message.substring("Agent turn ".length());
            // "Agent turn 3/20" gives arguments 3 and 20; a value without a slash falls through to
            // the fixed table and then comes back untranslated.
            String[] parts = value.split("/", 2);
            if (parts.length == 2) {
                return UIText.of("ponderer.ui.ai_generate.status.agent_turn", parts[0], parts[1]);
            }
        }
        // Fixed messages map to translation keys; any unknown message, including null, is returned
        // as given.
        String key = switch (message == null ? "" : message) {
            case "Inspecting existing scene" -> "ponderer.ui.ai_generate.status.inspect_existing";
            case "Inspecting scene draft" -> "ponderer.ui.ai_generate.status.draft";
            case "Reviewing scene draft" -> "ponderer.ui.ai_generate.status.review";
            case "Fixing scene draft" -> "ponderer.ui.ai_generate.status.fix";
            case "Querying structure" -> "ponderer.ui.ai_generate.status.query_structure";
            case "Loading scene step schema" -> "ponderer.ui.ai_generate.status.schema";
            case "Searching reference material" -> "ponderer.ui.ai_generate.status.search_references";
            case "Reading reference material" -> "ponderer.ui.ai_generate.status.read_reference";
            case "Fetching reference pages" -> "ponderer.ui.ai_generate.status.fetching_web";
            case "Resolving registry entries" -> "ponderer.ui.ai_generate.status.registry";
            case "Applying scoped scene patch" -> "ponderer.ui.ai_generate.status.patch";
            case "Validating scene submission" -> "ponderer.ui.ai_generate.status.submit";
            case "Retaining scene draft" -> "ponderer.ui.ai_generate.status.finish";
            default -> null;
        };
        return key == null ? message : UIText.of(key);
    }

    /** Write to a log file, overwriting existing content. */
    private static void writeLog(String fileName, String content) {
        try {
            // A null result from SafePaths.resolveFileName means the name was refused, and the
            // write is skipped with a warning.
            Path file = SafePaths.resolveFileName(getLogsDir(), fileName);
            if (file == null) {
                LOGGER.warn("Rejected unsafe log filename {}", fileName);
                return;
            }
            Files.createDirectories(file.getParent());
            // With no open options the file is created or truncated. Errors are only logged, so a
            // failed log write does not fail the run.
            Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Failed to write log file {}: {}", fileName, e.getMessage());
        }
    }

    /** Append content to a log file. */
    private static void appendLog(String fileName, String content) {
        try {
            Path file = SafePaths.resolveFileName(getLogsDir(), fileName);
            if (file == null) {
                LOGGER.warn("Rejected unsafe log filename {}", fileName);
                return;
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, content, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            LOGGER.warn("Failed to append log file {}: {}", fileName, e.getMessage());
        }
    }

    /**
     * Marks each text and shared_text step, matched case-insensitively after trimming, to be
     * placed near its target. Null segments, step lists, steps and types are skipped.
     */
    static void placeTextNearTarget(DslScene scene) {
        if (scene.scenes == null) {
            return;
        }

        for (DslScene.SceneSegment segment : scene.scenes) {
            if (segment == null || segment.steps == null) {
                continue;
            }

            for (DslScene.DslStep step : segment.steps) {
                if (step == null || step.type == null) {
                    continue;
                }

                String type = step.type.trim().toLowerCase(Locale.ROOT);
                if ("text".equals(type) || "shared_text".equals(type)) {
                    step.placeNearTarget = true;
                }
            }
        }
    }

    /**
     * Auto-add attachKeyFrame for the first action step after each text or idle step.
     * Groups adjacent action steps; only the first one gets attachKeyFrame=true.
     */
    static void autoAddKeyFrames(DslScene scene) {
        if (scene.scenes == null) return;
        for (DslScene.SceneSegment seg : scene.scenes) {
            if (seg.steps == null) continue;
            addKeyFramesToSteps(seg.steps);
        }
    }

    /**
     * Unlike placeTextNearTarget, the type is lowercased but not trimmed here.
     */
    private static void addKeyFramesToSteps(List<DslScene.DslStep> steps) {
        // Starts true so the first action step of each segment gets a key frame. Example: text,
        // move, rotate, idle, move marks the first and last move. Steps with a null type neither
        // set nor clear the flag.
        boolean needKeyFrame = true;
        for (DslScene.DslStep step : steps) {
            if (step.type == null) continue;
            String t = step.type.toLowerCase(Locale.ROOT);
            if ("text".equals(t) || "shared_text".equals(t) || "idle".equals(t)) {
                needKeyFrame = true;
            } else if (needKeyFrame) {
                step.attachKeyFrame = true;
                needKeyFrame = false;
            }
        }
    }

    /**
     * Build the agent system prompt from the prompt resources in Ponderer's config directory.
     */
    static String buildAgentSystemPrompt(boolean building, boolean adjusting, String tools) {
        // Prompt resources come from ponderer/prompts under the config directory, or under the
        // temp-dir fallback when the platform lookup fails.
        return AiPromptAssembler.build(
                getConfigDirFallback().resolve("ponderer/prompts"), building, adjusting, tools);
    }

    private static Path getLogsDir() {
        // Logs share the same config-or-fallback root as the prompts.
        return getConfigDirFallback().resolve("ponderer/logs");
    }

    private static Path getConfigDirFallback() {
        // Any Throwable from the platform lookup, including linkage errors, yields
        // java.io.tmpdir/ponderer-test-config, so prompt and log paths still resolve.
        try {
            return PondererServices.PLATFORM.getConfigDir();
        } catch (Throwable ignored) {
            return Path.of(System.getProperty("java.io.tmpdir"), "ponderer-test-config");
        }
    }

}
