/*
 * Handle given to callers for one running AI generation, combining its run id, cancellation scope,
 * completion future and instruction queue. cancel closes the queue before cancelling, and steer
 * only passes text on while the future is not yet done.
 */
package com.cytadex.ponderer.ai;

import java.util.concurrent.CompletableFuture;

/** Public handle for cancelling or steering an in-progress AI generation. */
public final class AiGenerationTask {
    private final String runId;
    private final AiCancellationScope cancellation;
    private final CompletableFuture<?> completion;
    private final AiRunControl control;

    public AiGenerationTask(String runId, AiCancellationScope cancellation,
                            CompletableFuture<?> completion, AiRunControl control) {
        this.runId = runId;
        this.cancellation = cancellation;
        this.completion = completion;
        this.control = control;
    }

    public String runId() { return runId; }
    public boolean cancel() {
        // Closing the queue first means no new instruction is accepted, even if the scope has
        // already committed and refuses to cancel.
        control.close();
        return cancellation.cancel();
    }
    public boolean steer(String instruction) {
        // A finished run rejects steering without touching the queue.
        return !completion.isDone() && control.steer(instruction);
    }
    public boolean isCancellationRequested() { return cancellation.isCancellationRequested(); }
    public CompletableFuture<?> completion() { return completion; }
}
