package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.SceneStepTypes;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

/**
 * Asks the model for a whole scene document, turn by turn, and feeds the problems of each reply
 * back until a reply decodes to a usable scene.
 */
public final class AiSceneAgentPipeline {
    /** What to generate; existingJson is the scene being edited, or blank for a new scene. */
    public record Request(List<Path> structurePaths, String carrierItemId, String userPrompt,
                          List<String> referenceUrls, String existingJson, boolean buildTutorial,
                          boolean includeImages) {
    }

    public record Result(DslScene scene) {
    }

    private static final String SYSTEM_PROMPT = """
            You write tutorial scenes for a Minecraft mod as one JSON scene document.
            Reply with the JSON document only: no prose, no code fence.
            The document has "id" (a lowercase resource path), "title", "items" (item ids the scene \
            belongs to), "structure" (a structure id) and "scenes": a list of segments, each with \
            "id", "title" and "steps". Every step has a "type" and that type's fields; durations are \
            in ticks (20 per second), block positions are [x, y, z] lists.
            Step types: %s.
            """.formatted(String.join(", ", new TreeSet<>(SceneStepTypes.BUILTIN)));

    private final GenerationResources resources;
    private final IntSupplier turnLimit;

    public AiSceneAgentPipeline(GenerationResources resources, IntSupplier turnLimit) {
        this.resources = resources;
        this.turnLimit = turnLimit;
    }

    /**
     * Runs at most maxTurns exchanges, capped by the configured turn limit. Instructions steered in
     * during the run are passed on as user messages; a valid scene is accepted only once all of
     * them have been delivered.
     */
    public Result run(String runId, Request request, LlmProvider provider, AiRuntimeConfig config,
                      int maxTurns, Consumer<String> status, BiConsumer<String, String> files,
                      AiCancellationScope cancellation, AiRunControl control, AiRunEvents events) {
        int turns = Math.max(1, Math.min(maxTurns, turnLimit.getAsInt()));
        DslScene existing = request.existingJson() == null || request.existingJson().isBlank()
                ? null : SceneCodec.decode(request.existingJson());
        String first = userMessage(request, existing);
        List<LlmProvider.Message> messages = new ArrayList<>();
        messages.add(LlmProvider.Message.user(first));
        StringBuilder trace = new StringBuilder("AI run ").append(runId).append("\n\n[user]\n")
                .append(first).append("\n\n");
        for (int turn = 1; turn <= turns; turn++) {
            cancellation.throwIfCancelled();
            for (String instruction : control.drain()) {
                messages.add(LlmProvider.Message.user("Instruction from the user during generation: "
                        + instruction));
                trace.append("[user instruction]\n").append(instruction).append("\n\n");
            }
            progress(status, events, "Agent turn " + turn + "/" + turns);
            final int current = turn;
            LlmProvider.Reply reply = provider.exchange(new LlmProvider.Exchange(SYSTEM_PROMPT, messages,
                    List.of(), config, false, config.maxTokens(), update -> {
                        events.output(current, 1, update.assistantText(), false);
                        status.accept("Receiving AI response " + update.receivedCharacters() + " characters");
                    }), cancellation).join();
            cancellation.throwIfCancelled();
            String text = reply.completeText();
            messages.add(reply.message());
            trace.append("[assistant, turn ").append(turn).append("]\n").append(text).append("\n\n");
            files.accept("last_agent_trace.log", trace.toString());

            progress(status, events, "Validating scene submission");
            List<String> problems = new ArrayList<>();
            DslScene scene = decode(text, problems);
            if (scene != null) {
                applyHostFields(scene, request, existing);
                problems.addAll(problems(scene, existing));
            }
            if (problems.isEmpty()) {
                AiDraftPostprocessor.placeTextNearTarget(scene);
                if (existing == null) AiDraftPostprocessor.autoAddKeyFrames(scene);
                files.accept("draft.json", SceneCodec.pretty(scene));
                // Instructions that arrived during this turn are delivered on the next one.
                if (control.settle()) return new Result(scene);
                continue;
            }
            progress(status, events, "Fixing scene draft");
            String feedback = "The scene document is not usable yet. Reply with the whole corrected "
                    + "document.\n- " + String.join("\n- ", problems);
            messages.add(LlmProvider.Message.user(feedback));
            trace.append("[user]\n").append(feedback).append("\n\n");
        }
        files.accept("last_agent_trace.log", trace.toString());
        throw new AiRunStoppedException("budget_exhausted",
                "AI gave no usable scene within " + turns + " turns; the draft is retained.");
    }

    private String userMessage(Request request, DslScene existing) {
        StringBuilder message = new StringBuilder();
        message.append(existing == null ? "Write a new scene.\n" : "Edit the existing scene below.\n");
        if (request.userPrompt() != null && !request.userPrompt().isBlank()) {
            message.append("Request: ").append(request.userPrompt().strip()).append('\n');
        }
        if (existing == null && request.carrierItemId() != null && !request.carrierItemId().isBlank()) {
            message.append("The scene belongs to the item ").append(request.carrierItemId()).append(".\n");
        }
        if (!request.structurePaths().isEmpty()) {
            message.append("Structures to use (ids for \"structure\"):");
            for (Path path : request.structurePaths()) message.append(' ').append(structureId(path));
            message.append('\n');
        }
        if (request.buildTutorial() && existing == null) {
            message.append("Show the structure being built step by step, part by part, with a text for each part.\n");
        }
        if (!request.referenceUrls().isEmpty()) {
            message.append("Reference pages named by the user (not fetched): ")
                    .append(String.join(", ", request.referenceUrls())).append('\n');
        }
        if (existing != null) {
            message.append("Keep its id, pack and items. The existing scene:\n")
                    .append(SceneCodec.encode(existing)).append('\n');
        }
        return message.toString();
    }

    /** The id of a structure file below the structure root: its relative path without ".nbt". */
    private String structureId(Path path) {
        Path root = resources.structureRoot().toAbsolutePath().normalize();
        Path file = path.toAbsolutePath().normalize();
        String name = (file.startsWith(root) ? root.relativize(file) : file.getFileName()).toString()
                .replace('\\', '/');
        return name.endsWith(".nbt") ? name.substring(0, name.length() - 4) : name;
    }

    /** The JSON object in the reply, from its first "{" to its last "}", decoded. */
    private static DslScene decode(String text, List<String> problems) {
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        if (start < 0 || end < start) {
            problems.add("The reply holds no JSON object.");
            return null;
        }
        try {
            DslScene scene = SceneCodec.decode(text.substring(start, end + 1));
            if (scene == null) problems.add("The reply holds no scene document.");
            return scene;
        } catch (RuntimeException invalid) {
            problems.add("The JSON does not decode as a scene document: " + invalid.getMessage());
            return null;
        }
    }

    /** The scene's identity and item bindings come from the host, not from the model. */
    private static void applyHostFields(DslScene scene, Request request, DslScene existing) {
        if (existing != null) {
            scene.id = existing.id;
            scene.pack = existing.pack;
            scene.editable = existing.editable;
            scene.items = existing.items;
            scene.nbtFilter = existing.nbtFilter;
            scene.itemNbtFilters = existing.itemNbtFilters;
        } else if (request.carrierItemId() != null && !request.carrierItemId().isBlank()) {
            scene.items = List.of(request.carrierItemId());
        }
    }

    private static List<String> problems(DslScene scene, DslScene existing) {
        List<String> problems = new ArrayList<>();
        if (scene.id == null || scene.id.isBlank()) problems.add("id: missing");
        if (scene.scenes == null || scene.scenes.isEmpty()) {
            problems.add("scenes: at least one segment is needed");
            return problems;
        }
        // Step types of the edited scene stay allowed, as they may come from a step registry.
        Set<String> known = new HashSet<>(SceneStepTypes.BUILTIN);
        if (existing != null && existing.scenes != null) {
            for (DslScene.SceneSegment segment : existing.scenes) {
                if (segment == null || segment.steps == null) continue;
                for (DslScene.DslStep step : segment.steps) {
                    if (step != null && step.type != null) known.add(step.type.trim());
                }
            }
        }
        for (int i = 0; i < scene.scenes.size(); i++) {
            DslScene.SceneSegment segment = scene.scenes.get(i);
            if (segment == null || segment.steps == null || segment.steps.isEmpty()) {
                problems.add("scenes[" + i + "].steps: no steps");
                continue;
            }
            for (int j = 0; j < segment.steps.size(); j++) {
                DslScene.DslStep step = segment.steps.get(j);
                String path = "scenes[" + i + "].steps[" + j + "]";
                if (step == null || step.type == null || step.type.isBlank()) {
                    problems.add(path + ".type: missing");
                } else if (!known.contains(step.type.trim())) {
                    problems.add(path + ".type: unknown step type " + step.type);
                }
            }
        }
        return problems;
    }

    private static void progress(Consumer<String> status, AiRunEvents events, String message) {
        events.progress(message);
        status.accept(message);
    }
}
