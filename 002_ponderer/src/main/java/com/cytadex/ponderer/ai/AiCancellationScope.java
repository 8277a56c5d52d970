/*
 * Lets one AI run be stopped either by an explicit cancel or by a timed deadline. Pending futures
 * and closeable resources registered with track and trackResource are cancelled or closed when
 * either happens. throwIfCancelled tells the two cases apart by throwing CancellationException for
 * a cancel and AiRunStoppedException for an expired deadline.
 */
package com.cytadex.ponderer.ai;

import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AiCancellationScope {
    /**
     * One daemon timer thread is shared by every scope, so pending deadlines never keep the JVM
     * alive.
     */
    private static final java.util.concurrent.ScheduledExecutorService TIMER =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "ponderer-ai-deadline");
                thread.setDaemon(true);
                return thread;
            });

    private volatile boolean expired;
    private java.util.concurrent.ScheduledFuture<?> deadline;

    public void expireAfter(int seconds) {
        // Expiry sets only the expired flag, not cancelled. cancel() can still succeed afterwards,
        // and isCancellationRequested stays false.
        deadline = TIMER.schedule(() -> {
            expired = true;
            cancelPending();
        }, seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    public void closeDeadline() {
        if (deadline != null) deadline.cancel(false);
    }

    public boolean isDeadlineExceeded() { return expired; }

    private void cancelPending() {
        for (CompletableFuture<?> future : tracked) future.cancel(true);
        for (AutoCloseable resource : resources) closeResource(resource);
    }

    private final java.util.Set<AutoCloseable> resources = java.util.concurrent.ConcurrentHashMap.newKeySet();

    <T extends AutoCloseable> T trackResource(T resource) {
        resources.add(resource);
        // The resource is added before the check, so one registered during a concurrent stop is
        // closed either here or by cancelPending. If the scope has already stopped, it is closed
        // and the call throws.
        if (cancelled.get() || expired) {
            closeResource(resource);
            resources.remove(resource);
            throwIfCancelled();
        }
        return resource;
    }

    void releaseResource(AutoCloseable resource) { resources.remove(resource); }

    private static void closeResource(AutoCloseable resource) {
        try {
            // Close failures are swallowed, so one failing resource does not stop the rest from
            // closing.
            resource.close();
        } catch (Exception ignored) {
        }
    }


    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final Set<CompletableFuture<?>> tracked = ConcurrentHashMap.newKeySet();

    /** Cancels once and propagates cancellation to every tracked pending operation. */
    public boolean cancel() {
        // compareAndSet lets only the first caller run cancelPending. Later calls return false.
        if (!cancelled.compareAndSet(false, true)) return false;
        cancelPending();
        return true;
    }

    public boolean isCancellationRequested() { return cancelled.get(); }

    /** Throws if the run was cancelled or its deadline has expired. */
    public void throwIfCancelled() {
        // An explicit cancel wins over an expired deadline when both hold.
        if (isCancellationRequested()) {
            throw new CancellationException("AI generation cancelled");
        }
        if (expired) {
            throw new AiRunStoppedException("budget_exhausted",
                    "AI time budget exhausted; the draft is retained for recovery.");
        }
    }

    /** Registers one operation with this run. Operations registered after cancellation are cancelled immediately. */
    public <T> CompletableFuture<T> track(CompletableFuture<T> future) {
        if (future == null) throw new IllegalArgumentException("future must not be null");
        if (isCancellationRequested() || expired) {
            future.cancel(true);
            throwIfCancelled();
        }
        tracked.add(future);
        future.whenComplete((result, error) -> tracked.remove(future));
        // This re-check covers a stop that lands between the first check and the add, which
        // cancelPending might have missed.
        if (isCancellationRequested() || expired) future.cancel(true);
        return future;
    }
}
