/*
 * Runs AI scene generation on a background worker and delivers the outcome to the authoring UI on
 * Minecraft's client thread. Each run gets a random id, a cancellation scope, a run control and
 * its own run files. The worker resolves the runtime config, records a redacted configuration and
 * a baseline snapshot of the scene being edited, runs the agent pipeline and saves the resulting
 * scene. A static epoch and an accepting flag, both guarded by SCOPE_LOCK, let closeScope
 * invalidate every in-flight run. Callbacks and saves compare the epoch they captured at start and
 * drop their work once it has moved.
 */
package com.cytadex.ponderer.application.ai;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.ai.AiCancellationScope;
import com.cytadex.ponderer.ai.AiGenerationTask;
import com.cytadex.ponderer.ai.AiOutputUpdate;
import com.cytadex.ponderer.ai.AiProviderFactory;
import com.cytadex.ponderer.ai.AiRunControl;
import com.cytadex.ponderer.ai.AiRunFiles;
import com.cytadex.ponderer.ai.AiRunStoppedException;
import com.cytadex.ponderer.ai.AiRuntimeConfig;
import com.cytadex.ponderer.ai.AiRuntimeConfigResolver;
import com.cytadex.ponderer.ai.AiSceneAgentPipeline;
import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.cytadex.ponderer.bootstrap.ProductGeneration;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.util.SafePaths;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Client application service that starts AI generation and routes its result back to the open authoring UI.
 */
public class AiSceneGenerator {
    /** Advanced whenever the authoring scope closes; callbacks from an older epoch are dropped. */
    private static volatile long epoch;
    /**
     * Guards accepting, epoch increments and registration in activeTasks. A start that races with
     * closeScope therefore either sees the new epoch or is registered before closeScope copies the
     * task list.
     */
    private static final Object SCOPE_LOCK = new Object();
    /**
     * While false, startRequest throws. It starts true, only stopModule clears it, and startModule
     * sets it again.
     */
    private static boolean accepting = true;
    /**
     * Re-enables starting runs but leaves the epoch unchanged, so callbacks from runs begun before
     * the stop stay dropped.
     */
    public static void startModule() {
        synchronized (SCOPE_LOCK) {
            accepting = true;
        }
    }

    /**
     * Rejects new starts until startModule runs, and cancels every registered task.
     */
    public static void stopModule() {
        closeScope(true);
    }

    /**
     * Keyed by run id. A task is added only if it was not stale at registration, and it is removed
     * when its completion future finishes.
     */
    private static final Map<String, AiGenerationTask> activeTasks = new ConcurrentHashMap<>();
    /**
     * Cancels every registered run and silences their callbacks, but new runs may still start
     * afterwards.
     */
    public static void cancelAll() {
        closeScope(false);
    }

    /**
     * The epoch bump and the copy of the task list happen under the lock, while task.cancel() runs
     * after it is released, so cancellation code does not execute while SCOPE_LOCK is held.
     */
    private static void closeScope(boolean stop) {
        final List<AiGenerationTask> tasks;
        synchronized (SCOPE_LOCK) {
            if (stop) accepting = false;
            // A run that captured the old value now fails every requestEpoch != epoch check. Its
            // status and output callbacks return early, saveResult throws CancellationException,
            // and completion handling at most records a cancelled status.
            epoch++;
            tasks = List.copyOf(activeTasks.values());
        }
        for (AiGenerationTask task : tasks) task.cancel();
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Starts generation without a cancellation callback. */
    public static AiGenerationTask generate(List<Path> structurePaths, String carrierItemId,
                                             String userPrompt, List<String> referenceUrls,
                                             String existingJson, boolean buildTutorial,
                                             boolean includeImages,
                                             Consumer<String> onSuccess, Consumer<String> onError,
                                             Consumer<String> onStatus) {
        // Supplies a no-op cancellation callback, so the caller hears nothing when the run is
        // cancelled.
        return start(structurePaths, carrierItemId, userPrompt, referenceUrls, existingJson, buildTutorial, includeImages, onSuccess, onError, () -> {}, onStatus);
    }

    /**
     * Null structure or reference lists become empty lists; non-null ones are copied with
     * List.copyOf, so later changes by the caller do not reach the request, and a null element
     * throws here.
     */
    public static AiGenerationTask start(List<Path> structurePaths, String carrierItemId,
                                          String userPrompt, List<String> referenceUrls,
                                          String existingJson, boolean buildTutorial,
                                          boolean includeImages,
                                          Consumer<String> onSuccess, Consumer<String> onError,
                                          Runnable onCancelled, Consumer<String> onStatus) {
        return startRequest(new AiSceneAgentPipeline.Request(
                structurePaths == null ? List.of() : List.copyOf(structurePaths),
                carrierItemId, userPrompt,
                referenceUrls == null ? List.of() : List.copyOf(referenceUrls),
                existingJson, buildTutorial, includeImages), null, onSuccess, onError,
                onCancelled, onStatus);
    }

    /** Starts a prepared request; when recovery is non-null, its baseline is reused. */
    public static AiGenerationTask startRequest(AiSceneAgentPipeline.Request request,
                                                AiRunFiles recovery,
                                                Consumer<String> onSuccess,
                                                Consumer<String> onError,
                                                Runnable onCancelled,
                                                Consumer<String> onStatus) {
        // Uses a no-op output consumer, so streamed agent output is discarded.
        return startRequest(request, recovery, onSuccess, onError, onCancelled, onStatus,
                ignored -> {});
    }

    /**
     * Returns the task at once; all outcomes arrive later through the callbacks, which run on the
     * client thread.
     */
    public static AiGenerationTask startRequest(AiSceneAgentPipeline.Request request,
                                                AiRunFiles recovery,
                                                Consumer<String> onSuccess,
                                                Consumer<String> onError,
                                                Runnable onCancelled,
                                                Consumer<String> onStatus,
                                                Consumer<AiOutputUpdate> onOutput) {
        final long requestEpoch;
        synchronized (SCOPE_LOCK) {
            // A start while the module is stopped fails on the calling thread rather than through
            // onError.
            if (!accepting) {
                throw new IllegalStateException("AI authoring is not installed");
            }
            // This captured epoch is the value every later callback and the save compare against.
            requestEpoch = epoch;
        }
        // The random id names this run's files, keys it in activeTasks and appears in failure
        // logs.
        final String runId = UUID.randomUUID().toString();
        final AiCancellationScope cancellation = new AiCancellationScope();
        final AiRunControl control = new AiRunControl();
        final AiRunFiles files = new AiRunFiles(runId);
        // supplyAsync without an executor runs on the common ForkJoinPool. The worker's value is
        // the saved scene file path.
        final CompletableFuture<String> worker = CompletableFuture.supplyAsync(() -> {
            try {
                // Output updates are moved onto the client thread and dropped if the scope closed
                // after this run began.
                files.events().onOutput(update -> Minecraft.getInstance().execute(() -> {
                    if (requestEpoch != epoch) return;
                    onOutput.accept(update);
                }));
                files.status("started", recovery == null ? "Generation started"
                        : "Resumed from " + recovery.id());
                // Checked again before config resolution so that a cancel issued right after start
                // skips provider setup entirely.
                cancellation.throwIfCancelled();
                final AiRuntimeConfig config = AiRuntimeConfigResolver.resolve();
                // A missing key fails the run through the normal error path, where it is recorded
                // with status "failed".
                if (!config.hasApiKey()) {
                    throw new IllegalStateException("API key not configured. Fill custom AI settings or " +
                        "choose Codex/Claude Code in Settings > AI Configuration.");
                }
                // Only these descriptive fields are written to configuration.json; the API key is
                // not copied into the run files.
                final JsonObject safeConfig = new JsonObject();
                safeConfig.addProperty("model", config.model());
                safeConfig.addProperty("provider", config.provider());
                safeConfig.addProperty("wire_api", config.wireApi());
                safeConfig.addProperty("tool_calling", config.toolCalling());
                safeConfig.addProperty("source", config.source());
                safeConfig.addProperty("prompt_version",
                        9);
                files.write("configuration.json", safeConfig.toString());
                // A fresh run snapshots the scene being edited. A recovered run reuses the earlier
                // run's baseline, so the conflict check compares against the state from when the
                // first run began. Writing it into this run's files lets saveCommittedResult read
                // it back.
                final JsonObject baseline = recovery == null
                        ? captureBaseline(request.existingJson()) : recovery.read("baseline.json");
                files.write("baseline.json", baseline.toString());
                // Fails early with SCENE_CHANGED if the target file already differs from the
                // baseline, before any agent turns are spent.
                checkBaseline(baseline);
                // Pipeline status strings are localized and posted to the client thread. Every
                // named artifact goes into the run files, and the agent trace is also copied into
                // the logs directory.
                final AiSceneAgentPipeline.Result result = ProductGeneration.pipeline().run(
                        runId, request, AiProviderFactory.create(config), config,
                        Config.AI_MAX_AGENT_TURNS.get(),
                        status -> ponderer$notifyStatus(message -> {
                            if (requestEpoch != epoch) return;
                            onStatus.accept(message);
                        }, status),
                        (name, content) -> {
                            files.write(name, content);
                            if ("last_agent_trace.log".equals(name)) {
                                AiSceneGenerator.writeLog(name, content);
                            }
                        }, cancellation, control, files.events());
                // A cancellation that arrives after the pipeline returns still prevents the save.
                cancellation.throwIfCancelled();
                return saveResult(files, result.scene(), requestEpoch, cancellation);
            } catch (RuntimeException runtimeFailure) {
                // Any runtime failure after the deadline has passed is reported as
                // budget_exhausted rather than as its own error; other runtime failures propagate
                // unchanged.
                if (cancellation.isDeadlineExceeded()) {
                    throw new AiRunStoppedException("budget_exhausted",
                            "AI time budget exhausted; the draft is retained for recovery.");
                }
                throw runtimeFailure;
            } catch (Exception e) {
                // Checked exceptions are wrapped with the same message, so the completion handler
                // finds the original as the root cause.
                throw new RuntimeException(e.getMessage(), e);
            }
        });

        // handleAsync uses the Minecraft instance as its executor, so UI callbacks, the reload and
        // the status records here run on the client thread.
        final CompletableFuture<Void> completion = worker.handleAsync((filePath, error) -> {
            // A stale run gets no callbacks. A run that saved before the scope closed already
            // recorded "completed" in saveResult, so only failures are given a status here.
            if (requestEpoch != epoch) {
                if (error != null) recordStatus(files, "cancelled",
                        "Authoring scope closed; draft retained");
                return null;
            }
            if (error == null) {
                try {
                    // The scene is already on disk at this point. If the reload fails, onError is
                    // called instead of onSuccess and the file stays saved.
                    PondererClientCommands.reloadLocalOrThrow();
                } catch (RuntimeException refreshError) {
                    LOGGER.error("AI scene saved, but Ponder refresh failed: {}",
                            filePath, refreshError);
                    onError.accept(UIText.of(
                            "ponderer.ui.save_error.refresh_after_save",
                            refreshError.getMessage()));
                    return null;
                }
                onSuccess.accept(filePath);
            } else {
                // Strips CompletionException and other wrappers so the checks and messages below
                // see the underlying error.
                final Throwable cause = ponderer$unwrap(error);
                if (cancellation.isCancellationRequested() || cause instanceof java.util.concurrent.CancellationException) {
                    recordStatus(files, "cancelled",
                            "Generation cancelled; draft retained");
                    onCancelled.run();
                    return null;
                }
                // An AiRunStoppedException supplies its own status, such as budget_exhausted;
                // anything else is recorded as "failed".
                final String status = cause instanceof AiRunStoppedException stopped
                        ? stopped.status() : "failed";
                recordStatus(files, status, ponderer$safeMessage(cause));
                LOGGER.error("AI scene generation stopped, run={}", runId, cause);
                onError.accept(ponderer$safeMessage(cause));
            }
            return null;
        }, Minecraft.getInstance());
        // The run control is closed whatever the outcome, including cancellation.
        completion.whenComplete((ignored, error) -> control.close());
        final AiGenerationTask task = new AiGenerationTask(runId, cancellation, completion, control);
        final boolean stale;
        // If closeScope ran between the epoch capture and here, its task snapshot could not
        // include this task, so the task is cancelled here instead of being registered.
        synchronized (SCOPE_LOCK) {
            stale = requestEpoch != epoch || !accepting;
            if (!stale) activeTasks.put(runId, task);
        }
        if (stale) task.cancel();
        // Registered after the put, so if the run has already finished the removal runs at once
        // and the map keeps no finished task.
        completion.whenComplete((ignored, error) -> activeTasks.remove(runId));
        return task;
    }

    /**
     * Takes the workspace scene-store monitor first and SCOPE_LOCK second. Because SCOPE_LOCK is
     * held through the save, closeScope's epoch bump waits until the save finishes, so a run is
     * either saved in full or rejected.
     */
    private static String saveResult(AiRunFiles files, DslScene scene, long requestEpoch,
                                     AiCancellationScope cancellation) throws Exception {
        final String path;
        synchronized (WorkspaceAccess.get().scenes()) {
            synchronized (SCOPE_LOCK) {
                if (!accepting || requestEpoch != epoch) {
                    throw new java.util.concurrent.CancellationException(
                            "Authoring scope closed");
                }
                // The baseline is re-checked inside the commit while both locks are held.
                path = cancellation.commit(() -> saveCommittedResult(files, scene));
                // Failures writing run metadata after the commit are only logged. The path is
                // still returned, so the run reports success with the scene saved.
                try {
                    files.markSaved(Path.of(path));
                    files.status("completed", path);
                } catch (RuntimeException metadataFailure) {
                    LOGGER.error("AI scene committed, but final run metadata could not be "
                            + "persisted: {}", path, metadataFailure);
                }
            }
        }
        return path;
    }

    /**
     * Runs inside the cancellation commit. It rechecks the baseline, resolves the target file,
     * refuses to overwrite an existing scene the run was not editing, records undo data, then
     * saves through the workspace.
     */
    private static String saveCommittedResult(AiRunFiles files, DslScene scene) throws Exception {
        final JsonObject baseline = files.read("baseline.json");
        AiSceneGenerator.checkBaseline(baseline);
        java.nio.file.Path target = WorkspaceAccess.get().layout().resolveLocalScenePath(scene);
        if (target == null) throw new IllegalStateException("Cannot resolve AI scene output path");
        // before is null when no regular file exists, and recordUndo receives that null for a
        // newly created scene.
        final String before = java.nio.file.Files.isRegularFile(target)
                ? java.nio.file.Files.readString(target) : null;
        // Both paths are made absolute and normalized before comparing. For example, if the
        // baseline path is scenes/a.json and the agent renamed the scene so it resolves to an
        // existing scenes/b.json, editingTarget is false and the save fails with SCENE_EXISTS.
        final boolean editingTarget = baseline.has("path") && !baseline.get("path").isJsonNull()
                && target.toAbsolutePath().normalize()
                .equals(Path.of(baseline.get("path").getAsString()).toAbsolutePath().normalize());
        if (before != null && !editingTarget) {
            throw new IllegalStateException(
                    "SCENE_EXISTS: a new AI scene cannot overwrite an existing scene; choose a different scene ID.");
        }
        files.recordUndo(target, before, scene);
        WorkspaceResults.LocalSaveResult saved = WorkspaceAccess.get().scenes().saveSceneToLocalDetailed(scene);
        // A save that fails or returns no path raises the workspace's English message as the run
        // error.
        if (saved.isSuccess() && saved.path() != null) return saved.path().toString();
        throw new IllegalStateException(saved.englishMessage());
    }

    /**
     * Status-write failures are logged and not thrown, so the completion handler still reaches the
     * user callbacks.
     */
    private static void recordStatus(AiRunFiles files, String status, String detail) {
        try {
            files.status(status, detail);
        } catch (RuntimeException error) {
            LOGGER.error("Cannot persist final status for AI run {}",
                    files.id(), error);
        }
    }

    /**
     * path and content start as JSON null. existingJson is parsed only to resolve the scene's
     * local path, and content is filled only when that file exists. A null or blank existingJson
     * leaves both null, and checkBaseline then skips the check.
     */
    private static JsonObject captureBaseline(String existingJson) throws Exception {
        final JsonObject baseline = new JsonObject();
        baseline.add("path", com.google.gson.JsonNull.INSTANCE);
        baseline.add("content", com.google.gson.JsonNull.INSTANCE);
        if (existingJson != null && !existingJson.isBlank()) {
            final DslScene original = new GsonBuilder()
                    .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter())
                    .create().fromJson(existingJson, DslScene.class);
            final java.nio.file.Path path = WorkspaceAccess.get().layout()
                    .resolveLocalScenePath(original);
            if (path != null) {
                baseline.addProperty("path", path.toAbsolutePath().normalize().toString());
                if (Files.isRegularFile(path)) {
                    baseline.addProperty("content", Files.readString(path));
                }
            }
        }
        return baseline;
    }

    /**
     * A null baseline path means a new scene and skips the check. Otherwise the current text must
     * equal the recorded content: a file absent at start and still absent passes, while one
     * created, deleted or edited since then throws.
     */
    private static void checkBaseline(JsonObject baseline) throws Exception {
        if (!baseline.has("path") || baseline.get("path").isJsonNull()) return;
        final Path path = Path.of(baseline.get("path").getAsString());
        final String current = Files.isRegularFile(path) ? Files.readString(path) : null;
        final String expected = baseline.has("content") && !baseline.get("content").isJsonNull()
                ? baseline.get("content").getAsString() : null;
        if (!Objects.equals(expected, current)) {
            throw new IllegalStateException("SCENE_CHANGED: the scene changed since this run "
                    + "began; the draft was retained. Start again from the current scene.");
        }
    }

    /**
     * Follows the cause chain to its deepest link and stops on a self-referencing cause. For
     * example, a CompletionException wrapping a RuntimeException wrapping an IOException yields
     * the IOException.
     */
    private static Throwable ponderer$unwrap(Throwable error) {
        Throwable current = error;
        while (current.getCause() != null && current.getCause() != current) {
            current = current.getCause();
        }
        return current;
    }

    /**
     * Falls back to the simple class name, so a NullPointerException with no message is reported
     * as "NullPointerException".
     */
    private static String ponderer$safeMessage(Throwable error) {
        final String message = error.getMessage();
        return message == null || message.isBlank() ? error.getClass().getSimpleName() : message;
    }

    /** Localizes an agent status message and posts it to Minecraft's thread. */
    private static void ponderer$notifyStatus(Consumer<String> onStatus, String message) {
        Minecraft.getInstance().execute(() -> onStatus.accept(ponderer$localizeAgentStatus(message)));
    }

    /**
     * "Agent turn 3/20" becomes the agent_turn text with arguments "3" and "20". "Agent turn 3",
     * which has no slash, falls through to the table and is returned unchanged. Unknown messages
     * are returned as they are, and null returns null.
     */
    private static String ponderer$localizeAgentStatus(String message) {
        if (message != null && message.startsWith("Receiving AI response ")) {
            return UIText.of("ponderer.ui.ai_generate.status.receiving",
                    message.substring("Receiving AI response ".length()));
        }
        if (message != null && message.startsWith("Agent turn ")) {
            final String value = message.substring("Agent turn ".length());
            final String[] parts = value.split("/", 2);
            if (parts.length == 2) {
                return UIText.of("ponderer.ui.ai_generate.status.agent_turn", parts[0], parts[1]);
            }
        }
        final String key = switch (message == null ? "" : message) {
            case "Fetching reference pages" -> "ponderer.ui.ai_generate.status.fetching_web";
            case "Querying structure" -> "ponderer.ui.ai_generate.status.query_structure";
            case "Resolving registry entries" -> "ponderer.ui.ai_generate.status.registry";
            case "Loading scene step schema" -> "ponderer.ui.ai_generate.status.schema";
            case "Searching reference material" -> "ponderer.ui.ai_generate.status.search_references";
            case "Reading reference material" -> "ponderer.ui.ai_generate.status.read_reference";
            case "Inspecting existing scene" -> "ponderer.ui.ai_generate.status.inspect_existing";
            case "Inspecting scene draft" -> "ponderer.ui.ai_generate.status.draft";
            case "Applying scoped scene patch" -> "ponderer.ui.ai_generate.status.patch";
            case "Reviewing scene draft" -> "ponderer.ui.ai_generate.status.review";
            case "Retaining scene draft" -> "ponderer.ui.ai_generate.status.finish";
            case "Validating scene submission" -> "ponderer.ui.ai_generate.status.submit";
            case "Fixing scene draft" -> "ponderer.ui.ai_generate.status.fix";
            default -> null;
        };
        return key == null ? message : UIText.of(key);
    }

    // --- Logging helpers ---

    /** Writes content to a log file in the ponderer/logs directory. */
    private static void writeLog(String fileName, String content) {
        // SafePaths.resolveFileName returns null for a rejected name. The file is overwritten on
        // each call, and any I/O failure is only logged, so trace copying never fails a run.
        try {
            java.nio.file.Path file = SafePaths.resolveFileName(getLogsDir(),
                    fileName);
            if (file == null) {
                LOGGER.warn("Rejected unsafe log filename {}", fileName);
                return;
            }
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file, content, java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Failed to write log file {}: {}", fileName, e.getMessage());
        }
    }

    /** Appends content to a log file, creating it if needed. */
    private static void appendLog(String fileName, String content) {
        // Same name check as writeLog, but CREATE with APPEND adds to the end of an existing file
        // instead of replacing it.
        try {
            java.nio.file.Path file = SafePaths.resolveFileName(getLogsDir(),
                    fileName);
            if (file == null) {
                LOGGER.warn("Rejected unsafe log filename {}", fileName);
                return;
            }
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file, content,
                    java.nio.charset.StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (Exception e) {
            LOGGER.warn("Failed to append log file {}: {}", fileName, e.getMessage());
        }
    }

    /**
     * Logs go to ponderer/logs under the platform config directory, or under the temp fallback.
     */
    private static java.nio.file.Path getLogsDir() {
        return getConfigDirFallback().resolve("ponderer/logs");
    }

    /**
     * Catching Throwable means errors raised while reaching the platform service also fall back to
     * the temp directory.
     */
    private static java.nio.file.Path getConfigDirFallback() {
        try {
            return PondererServices.PLATFORM.getConfigDir();
        } catch (Throwable ignored) {
            // Without a game platform (e.g. in unit tests) logs go to a temp directory instead.
            return Path.of(System.getProperty("java.io.tmpdir"), "ponderer-test-config");
        }
    }
}
