/*
 * Ties one AI generation's futures and closeable resources to a user cancel and an optional timer
 * deadline, and lets the final write happen atomically through commit. cancel, the deadline
 * callback and commit all take commitLock, so once commit succeeds neither a cancel nor the
 * deadline can stop the run, and once cancelled commit throws. Cancelling or expiring cancels
 * every tracked future and closes every tracked resource; throwIfCancelled reports a user cancel
 * as CancellationException and an expiry as AiRunStoppedException.
 */
package com.cytadex.ponderer.ai;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Cross-step cancellation boundary for one AI generation. */
public final class AiCancellationScope {
    /** Shared daemon timer that fires run deadlines. */
    private static final java.util.concurrent.ScheduledExecutorService TIMER =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(runnable -> {
                var thread = new Thread(runnable, "ponderer-ai-deadline");
                thread.setDaemon(true);
                return thread;
            });

    // Set when the deadline fires; kept separate from cancelled so a timeout
    // is reported as an exhausted budget rather than a user cancellation.
    private volatile boolean expired;
    /**
     * Holds only the latest schedule; a later expireAfter call replaces the reference, and
     * closeDeadline cancels only that one.
     */
    private java.util.concurrent.ScheduledFuture<?> deadline;
    private final Object commitLock = new Object();
    private boolean committed;

    /** Set an automatic deadline; on expiry pending work is cancelled unless already committed. */
    public void expireAfter(int seconds) {
        deadline = TIMER.schedule(() -> {
            synchronized (commitLock) {
                // Checking committed under the lock means a deadline that fires during or after
                // commit leaves the result intact.
                if (committed) return;
                expired = true;
            }
            // Runs outside the lock so closing resources cannot hold up commit or cancel.
            cancelPending();
        }, seconds, TimeUnit.SECONDS);
    }

    public void closeDeadline() {
        // false lets a callback that already started finish rather than interrupting the timer
        // thread.
        if (deadline != null) deadline.cancel(false);
    }

    public boolean isDeadlineExceeded() { return expired; }

    private void cancelPending() {
        for (var task : tracked) task.cancel(true);
        for (var resource : resources) closeResource(resource);
    }

    // Resources that must be CLOSED (not merely cancelled) on cancel/timeout,
    // so a blocked read is interrupted rather than waited out.
    private final java.util.Set<AutoCloseable> resources =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    <T extends AutoCloseable> T trackResource(T resource) {
        resources.add(resource);
        // Adding before checking closes the race with cancelPending: either that loop sees the
        // resource or this check does, so a resource added during cancellation is still closed.
        if (cancelled.get() || expired) {
            closeResource(resource);
            resources.remove(resource);
            // Always throws here, since one of the two flags was just seen set.
            throwIfCancelled();
        }
        return resource;
    }

    void releaseResource(AutoCloseable resource) {
        resources.remove(resource);
    }

    private static void closeResource(AutoCloseable resource) {
        try {
            resource.close();
        } catch (Exception ignored) {
        }
    }

    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final java.util.Set<CompletableFuture<?>> tracked =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    public boolean cancel() {
        synchronized (commitLock) {
            // Returns false after commit or when already cancelled, so only the first cancel runs
            // cancelPending.
            if (committed || !cancelled.compareAndSet(false, true)) return false;
        }
        cancelPending();
        return true;
    }

    public <T> T commit(java.util.concurrent.Callable<T> action) throws Exception {
        synchronized (commitLock) {
            // A cancelled or expired scope refuses to commit; if action throws, committed stays
            // false and cancellation remains possible.
            throwIfCancelled();
            T result = action.call();
            committed = true;
            // Once committed, the deadline is no longer needed.
            closeDeadline();
            return result;
        }
    }

    public boolean isCancellationRequested() { return cancelled.get(); }

    public void throwIfCancelled() {
        if (isCancellationRequested()) {
            throw new java.util.concurrent.CancellationException("AI generation cancelled");
        }
        // A user cancel is checked first, so when both happened the run reports cancellation
        // rather than an exhausted budget.
        if (expired) {
            throw new AiRunStoppedException("budget_exhausted",
                    "AI time budget exhausted; the draft is retained for recovery.");
        }
    }

    public <T> CompletableFuture<T> track(CompletableFuture<T> future) {
        if (future == null) throw new IllegalArgumentException("future must not be null");
        // Cancels the incoming future before rejecting it so its work is not left running.
        if (isCancellationRequested() || expired) {
            future.cancel(true);
            throwIfCancelled();
        }
        tracked.add(future);
        // Removal on completion keeps the set to futures still pending.
        future.whenComplete((value, error) -> tracked.remove(future));
        // Second check covers a cancel that ran between the first check and the add and so missed
        // this future.
        if (isCancellationRequested() || expired) future.cancel(true);
        return future;
    }
}
