/*
 * Publishes numbered run events to a sink and forwards progress messages and visible assistant
 * output to listeners that can be replaced. Each event carries a version, the run id, the next
 * sequence number, its type, its turn, a timestamp and a copy of its data.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.function.Consumer;

final class AiRunEvents {
    private final String runId;
    private final Consumer<JsonObject> sink;
    private Consumer<String> onProgress = message -> {};
    private Consumer<AiOutputUpdate> onOutput = output -> {};
    private long sequence;

    /**
     * The sequence passed in is the last number already used, so the first event gets sequence +
     * 1.
     */
    AiRunEvents(String runId, long sequence, Consumer<JsonObject> sink) {
        this.runId = runId;
        this.sequence = sequence;
        this.sink = sink;
    }

    synchronized void onProgress(Consumer<String> listener) {
        onProgress = listener;
    }

    synchronized void onOutput(Consumer<AiOutputUpdate> listener) {
        onOutput = listener;
    }

    synchronized void output(int turn, int attempt, String text, boolean nativeTools) {
        onOutput.accept(new AiOutputUpdate(turn, attempt, AiOutputUpdate.visibleText(text, nativeTools)));
    }

    /**
     * The sequence is advanced only after the sink accepts the event, so if the sink throws, the
     * next event reuses the same number. A progress event must carry a string "message" field.
     */
    synchronized void emit(String type, int turn, JsonObject data) {
        JsonObject event = new JsonObject();
        event.addProperty("version", 1);
        event.addProperty("run_id", runId);
        event.addProperty("sequence", sequence + 1);
        event.addProperty("type", type);
        event.addProperty("turn", turn);
        event.addProperty("at", Instant.now().toString());
        // The deep copy keeps later changes to the caller's object out of the emitted event.
        event.add("data", data.deepCopy());
        sink.accept(event);
        ++sequence;
        if ("progress".equals(type)) {
            onProgress.accept(data.get("message").getAsString());
        }
    }

    /**
     * Standalone progress messages are always emitted with turn 0.
     */
    void progress(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        emit("progress", 0, data);
    }
}
