/*
 * Queues instructions sent mid-run and hands them to the run in order. drain returns only
 * instructions added since the last drain, and settle closes the queue only when nothing is left
 * undelivered, so a late instruction makes the run take another pass instead of being lost.
 */
package com.cytadex.ponderer.ai;

import java.util.ArrayList;
import java.util.List;

/** Thread-safe mid-run user instruction queue. */
public final class AiRunControl {
    private final List<String> instructions = new ArrayList<>();
    private int delivered;
    private boolean closed;

    public synchronized boolean steer(String instruction) {
        // Rejects text after close, blank or over 2048 characters, and any ninth instruction,
        // since the list is never shortened.
        if (closed || instruction == null || instruction.isBlank()
                || instruction.length() > 2048 || instructions.size() >= 8) return false;
        instructions.add(instruction.trim());
        return true;
    }

    synchronized List<String> drain() {
        // delivered marks how far the run has read; for example with 3 queued and 1 delivered,
        // this returns the last 2 and sets delivered to 3.
        List<String> pending = List.copyOf(instructions.subList(delivered, instructions.size()));
        delivered = instructions.size();
        return pending;
    }

    synchronized List<String> instructions() {
        return List.copyOf(instructions);
    }

    /**
     * Returns false while undelivered instructions remain, leaving the queue open.
     */
    synchronized boolean settle() {
        if (delivered != instructions.size()) return false;
        closed = true;
        return true;
    }

    public synchronized void close() { closed = true; }
}
