package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.util.SafePaths;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

/** The files of one AI run: status, configuration, baseline, events, trace and undo record. */
public final class AiRunFiles {
    private final String id;
    private final Path directory;
    private AiRunEvents events;

    public AiRunFiles(String id) {
        this.id = id;
        Path root = PondererServices.PLATFORM.getConfigDir().resolve("ponderer/ai_runs");
        this.directory = SafePaths.resolveFileName(root, id);
        if (directory == null) throw new IllegalArgumentException("Invalid AI run id: " + id);
    }

    public String id() {
        return id;
    }

    public Path directory() {
        return directory;
    }

    /** Statuses after which a run can be resumed from its request and retained draft. */
    private static final java.util.Set<String> RESUMABLE = java.util.Set.of("failed", "cancelled",
            "budget_exhausted", "no_progress", "context_exhausted", "partial", "needs_input");

    /** The runs on disk, newest first (by the time of their last status). */
    public static java.util.List<AiRunFiles> recent() {
        Path root = PondererServices.PLATFORM.getConfigDir().resolve("ponderer/ai_runs");
        if (!Files.isDirectory(root)) return java.util.List.of();
        try (java.util.stream.Stream<Path> runs = Files.list(root)) {
            return runs.filter(run -> Files.isRegularFile(run.resolve("status.json")))
                    .sorted(java.util.Comparator.comparing((Path run) -> {
                        try {
                            return Files.getLastModifiedTime(run.resolve("status.json"));
                        } catch (IOException error) {
                            return java.nio.file.attribute.FileTime.fromMillis(0);
                        }
                    }).reversed())
                    .map(run -> new AiRunFiles(run.getFileName().toString())).toList();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public synchronized boolean hasArtifact(String name) {
        return Files.isRegularFile(file(name));
    }

    /** A stopped run with its request on disk can be resumed. */
    public boolean canResume() {
        return hasArtifact("request.json") && hasArtifact("status.json")
                && RESUMABLE.contains(read("status.json").get("status").getAsString());
    }

    /** A saved run can be undone once, while the scene file still holds what the run saved. */
    public boolean canUndo() {
        return savedNotUndone() && holdsSave();
    }

    /** The run saved a scene and was not undone, but the scene file has changed since (a later save or edit). */
    public boolean changedSinceSave() {
        return savedNotUndone() && !holdsSave();
    }

    private boolean savedNotUndone() {
        return hasArtifact("undo.json") && hasArtifact("saved.json")
                && !"undone".equals(read("status.json").get("status").getAsString());
    }

    private boolean holdsSave() {
        JsonObject saved = read("saved.json");
        Path path = Path.of(saved.get("path").getAsString());
        try {
            return saved.has("content") && Files.isRegularFile(path)
                    && saved.get("content").getAsString().equals(Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Puts the scene file back as it was before the run saved: the earlier text, or no file. */
    public void undo() throws IOException {
        if (!canUndo()) throw new IllegalStateException(changedSinceSave()
                ? "The scene changed since this run saved it; undoing would discard the later changes"
                : "This run has no saved scene to undo");
        JsonObject undo = read("undo.json");
        Path target = Path.of(undo.get("path").getAsString());
        if (undo.has("before") && !undo.get("before").isJsonNull()) {
            Files.writeString(target, undo.get("before").getAsString(), StandardCharsets.UTF_8);
        } else {
            Files.deleteIfExists(target);
        }
        status("undone", target.toString());
    }

    /** The run's event stream; each event is appended as one line of events.jsonl. */
    public synchronized AiRunEvents events() {
        if (events == null) {
            events = new AiRunEvents(id, 0, event -> append("events.jsonl", event.toString() + "\n"));
        }
        return events;
    }

    public void status(String status, String detail) {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("detail", detail);
        json.addProperty("updated_at", Instant.now().toString());
        write("status.json", json.toString());
    }

    public synchronized void write(String name, String content) {
        Path file = file(name);
        try {
            Files.createDirectories(directory);
            Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public synchronized JsonObject read(String name) {
        try {
            return JsonParser.parseString(Files.readString(file(name), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /** Records the scene file as it was before the run saved over it; before is null for a new file. */
    public void recordUndo(Path target, String before, DslScene scene) {
        JsonObject undo = new JsonObject();
        undo.addProperty("path", target.toAbsolutePath().normalize().toString());
        undo.addProperty("before", before);
        undo.add("scene", JsonParser.parseString(SceneCodec.encode(scene)));
        write("undo.json", undo.toString());
    }

    public void markSaved(Path path) {
        JsonObject saved = new JsonObject();
        saved.addProperty("path", path.toAbsolutePath().normalize().toString());
        saved.addProperty("saved_at", Instant.now().toString());
        // What the file holds after the save: the run can be undone while it still holds it.
        try {
            saved.addProperty("content", Files.readString(path, StandardCharsets.UTF_8));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        write("saved.json", saved.toString());
    }

    private synchronized void append(String name, String content) {
        try {
            Files.createDirectories(directory);
            Files.writeString(file(name), content, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private Path file(String name) {
        Path file = SafePaths.resolveFileName(directory, name);
        if (file == null) throw new IllegalArgumentException("Invalid AI run file name: " + name);
        return file;
    }
}
