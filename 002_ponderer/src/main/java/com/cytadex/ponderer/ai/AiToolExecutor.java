/*
 * Runs a turn's tool calls and returns their results in the same order as the calls. A run of two
 * or more consecutive parallel-safe tools is submitted to a three-thread pool and joined in
 * submission order; every other call runs on the caller's thread. Each call emits tool_started and
 * tool_finished events, and ordinary tool exceptions become retryable failure results, while
 * cancellation or a stopped run propagates and ends the batch. The executor registers itself with
 * the cancellation scope when built and releases itself in close.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Executes requested tool calls, running consecutive parallel-safe calls on a bounded pool. */
final class AiToolExecutor implements AutoCloseable {
    record Completed(AiSceneAgentPipeline.ToolCall call, AgentTool.ToolExecution execution,
            long elapsedMillis) {
    }

    private final AgentToolRegistry registry;
    private final AgentContext context;
    private final AiCancellationScope cancellation;
    private final AiRunEvents events;
    /**
     * Daemon threads, so idle pool threads do not keep the JVM running.
     */
    private final ExecutorService reads = Executors.newFixedThreadPool(3, task -> {
        Thread thread = new Thread(task, "ponderer-ai-read");
        thread.setDaemon(true);
        return thread;
    });

    AiToolExecutor(AgentToolRegistry registry, AgentContext context,
                   AiCancellationScope cancellation, AiRunEvents events) {
        this.registry = registry;
        this.context = context;
        this.cancellation = cancellation;
        this.events = events;
        cancellation.trackResource(this);
    }

    List<Completed> execute(List<AiSceneAgentPipeline.ToolCall> calls, int turn) {
        List<Completed> completed = new ArrayList<>();
        int index = 0;
        while (index < calls.size()) {
            cancellation.throwIfCancelled();
            // Lookup is assumed non-null because the calls come from parsing that rejects unknown
            // tool names.
            if (!registry.get(calls.get(index).name()).parallelSafe()) {
                completed.add(executeOne(calls.get(index++), turn));
                continue;
            }
            int end = index + 1;
            while (end < calls.size() && registry.get(calls.get(end).name()).parallelSafe()) end++;
            // A lone parallel-safe call runs inline; for [read, read, write] indices 0 and 1 go to
            // the pool and index 2 runs inline.
            if (end == index + 1) {
                completed.add(executeOne(calls.get(index++), turn));
                continue;
            }
            List<CompletableFuture<Completed>> pending = new ArrayList<>();
            try {
                for (int i = index; i < end; i++) {
                    AiSceneAgentPipeline.ToolCall call = calls.get(i);
                    pending.add(cancellation.track(CompletableFuture.supplyAsync(
                            () -> executeOne(call, turn), reads)));
                }
                // Joining in submission order keeps results aligned with the call order even when
                // later reads finish first.
                for (CompletableFuture<Completed> future : pending) {
                    cancellation.throwIfCancelled();
                    try {
                        completed.add(future.join());
                    } catch (CompletionException error) {
                        // Unwrapping lets a cancellation or stop thrown inside executeOne reach
                        // the caller as its own type rather than as a CompletionException.
                        if (error.getCause() instanceof RuntimeException cause) throw cause;
                        throw error;
                    }
                }
            } finally {
                for (CompletableFuture<Completed> future : pending) {
                    // Cancel calls still running when the batch ends early.
                    if (!future.isDone()) future.cancel(true);
                }
            }
            index = end;
        }
        return List.copyOf(completed);
    }

    /**
     * Announces the call, validates arguments against the tool's input schema, runs it, and times
     * the run in milliseconds.
     */
    private Completed executeOne(AiSceneAgentPipeline.ToolCall call, int turn) {
        cancellation.throwIfCancelled();
        JsonObject start = new JsonObject();
        start.addProperty("tool", call.name());
        start.addProperty("call_id", call.id());
        start.add("arguments", call.arguments());
        start.addProperty("parallel_safe", registry.get(call.name()).parallelSafe());
        events.emit("tool_started", turn, start);
        events.progress(AiSceneAgentPipeline.statusForTool(call.name()));
        long started = System.nanoTime();
        AgentTool.ToolExecution execution;
        try {
            AgentTool tool = registry.get(call.name());
            AiJsonSchema.validate(tool.inputSchema(), call.arguments(), "$arguments");
            execution = tool.execute(context, call.arguments(), cancellation);
        } catch (CancellationException | AiRunStoppedException stopped) {
            throw stopped;
        } catch (RuntimeException error) {
            JsonObject failed = new JsonObject();
            failed.addProperty("ok", false);
            // A null message falls back to the exception's simple class name, so detail is never
            // null.
            String detail = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
            // Messages starting with an upper-case code prefix keep that code;
            // other failures get a generic one.
            String code = detail.matches("(?s)^[A-Z][A-Z_]+:.*")
                    ? detail.substring(0, detail.indexOf(':'))
                    : error instanceof IllegalArgumentException ? "INVALID_ARGUMENTS" : "TOOL_EXECUTION_ERROR";
            // For example the message "NOT_FOUND: block missing" gives code NOT_FOUND, while "bad
            // input" from an IllegalArgumentException gives INVALID_ARGUMENTS.
            failed.addProperty("code", code);
            failed.addProperty("error", detail);
            failed.addProperty("retryable", true);
            // The current draft descriptor goes along with the error so the model can see the
            // state it failed against.
            failed.add("draft", context.drafts().descriptor());
            execution = AgentTool.ToolExecution.result(failed);
        }
        // Checked again after the tool returns, so a run cancelled mid-call never emits
        // tool_finished.
        cancellation.throwIfCancelled();
        long elapsed = (System.nanoTime() - started) / 1_000_000L;
        // The same object as the start event is reused, so tool_finished repeats the start fields
        // plus elapsed_ms and result.
        start.addProperty("elapsed_ms", elapsed);
        start.add("result", execution.result());
        events.emit("tool_finished", turn, start);
        return new Completed(call, execution, elapsed);
    }

    /**
     * shutdownNow interrupts reads that are still running before the scope drops this resource.
     */
    @Override public void close() {
        reads.shutdownNow();
        cancellation.releaseResource(this);
    }
}
