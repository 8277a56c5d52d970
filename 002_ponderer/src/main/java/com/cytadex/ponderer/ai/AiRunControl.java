/*
 * Queues steering instructions for a running AI job, and every method is synchronized on the
 * instance. steer accepts at most 8 non-blank instructions of up to 2048 characters until the
 * control is closed. drain returns only the instructions not yet delivered, and settle closes the
 * control only once all of them have been drained.
 */
package com.cytadex.ponderer.ai;

import java.util.ArrayList;
import java.util.List;

public final class AiRunControl {
    private final List<String> instructions = new ArrayList<>();
    private int delivered;
    private boolean closed;

    public synchronized boolean steer(String instruction) {
        if (closed || instruction == null || instruction.isBlank() || instruction.length() > 2048 || instructions.size() >= 8) {
            return false;
        }
        instructions.add(instruction.trim());
        return true;
    }

    synchronized List<String> drain() {
        List<String> pending = List.copyOf(instructions.subList(delivered, instructions.size()));
        delivered = instructions.size();
        return pending;
    }

    synchronized List<String> instructions() {
        return List.copyOf(instructions);
    }

    synchronized boolean settle() {
        if (delivered != instructions.size()) {
            return false;
        }
        closed = true;
        return true;
    }

    synchronized void close() {
        closed = true;
    }
}
