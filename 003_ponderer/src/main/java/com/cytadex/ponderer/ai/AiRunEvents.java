/*
 * Turns run milestones into numbered JSON events sent to a sink, and forwards progress messages
 * and model output to callbacks set by the caller. Each event carries the run id, a sequence
 * number, the type, turn, a timestamp and a copy of its data. All emitting and callback changes
 * take the object's lock, so events from several threads get distinct, increasing sequence
 * numbers.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.function.Consumer;

/** Structured event stream for an AI run and a thread-safe progress bridge. */
public final class AiRunEvents {
    private final String runId;
    private final java.util.function.Consumer<JsonObject> sink;
    private Consumer<String> onProgress = ignored -> {};
    private Consumer<AiOutputUpdate> onOutput = ignored -> {};
    private long sequence;

    AiRunEvents(String runId, long nextSequence, java.util.function.Consumer<JsonObject> sink) {
        this.runId = runId;
        // Starts from nextSequence so a continued run can keep numbering; the first event emitted
        // gets nextSequence + 1.
        this.sequence = nextSequence;
        this.sink = sink;
    }

    synchronized void onProgress(Consumer<String> callback) { onProgress = callback; }
    public synchronized void onOutput(Consumer<AiOutputUpdate> callback) { onOutput = callback; }

    synchronized void output(int turn, int attempt, String raw, boolean nativeTools) {
        onOutput.accept(new AiOutputUpdate(turn, attempt,
                AiOutputUpdate.visibleText(raw, nativeTools)));
    }

    synchronized void emit(String type, int turn, JsonObject data) {
        JsonObject event = new JsonObject();
        event.addProperty("version", 1);
        event.addProperty("run_id", runId);
        event.addProperty("sequence", sequence + 1);
        event.addProperty("type", type);
        event.addProperty("turn", turn);
        event.addProperty("at", Instant.now().toString());
        // A deep copy keeps later changes by the caller out of the event already handed to the
        // sink.
        event.add("data", data.deepCopy());
        sink.accept(event);
        // The counter advances only after the sink accepts, so if the sink throws the next event
        // reuses the same number.
        sequence++;
        // Progress events must carry a string "message" in data, which progress always supplies.
        if ("progress".equals(type)) onProgress.accept(data.get("message").getAsString());
    }

    void progress(String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        // Progress is reported as turn 0 regardless of the agent's current turn.
        emit("progress", 0, data);
    }
}
