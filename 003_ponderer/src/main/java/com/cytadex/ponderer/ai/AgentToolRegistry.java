/*
 * Builds a fixed, name-keyed set of tools that an agent calls with JSON arguments while writing or
 * adjusting a scene, and turns each call into a JSON result. Every tool works on the shared
 * AgentContext: the selected structures, fetched references, an optional existing scene, the draft
 * store and the run state. The read tools set run-state flags (structure queried, references
 * searched, existing scene inspected) that appendPreconditionErrors checks, so those calls must
 * come before a successful submit_scene. The draft changes only through apply_scene_patch,
 * review_scene and submit_scene, and only after AiEditGuard finds no scope errors. The small
 * argument helpers at the end enforce required keys, defaults, array caps and value ranges for
 * every tool.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytadex.ponderer.compat.jei.JeiCompat;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.scene.step.SceneStepCatalog;
import com.cytadex.ponderer.support.structure.StructureDescriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/** Registry of the fixed tools available to the scene-authoring agent. */
public final class AgentToolRegistry {
    /**
     * One Gson is shared by every tool so that result trees and the DslScene parse in
     * sceneReviewTool all convert LocalizedText through the same adapter; it is not
     * pretty-printed.
     */
    private static final Gson GSON = new GsonBuilder()
        .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter())
        .create();
    /**
     * Equals the maxItems of 64 in the lookup_registry and inspect_registry_entries schemas;
     * optionalStringArray enforces it again on the distinct, trimmed, non-empty names.
     */
    private static final int MAX_BATCH_NAMES = 64;
    /**
     * Upper bound for the query_structure limit; a missing limit defaults to 100 before it is
     * clamped.
     */
    private static final int MAX_STRUCTURE_RESULTS = 200;
    /**
     * Caps both the hits returned by search_references and the chunks returned by one
     * read_reference call, matching the schema maximum of 8.
     */
    private static final int MAX_REFERENCE_RESULTS = 8;
    /**
     * A single budget shared across all selected references in one search, not a budget per
     * reference.
     */
    private static final int MAX_REFERENCE_IMAGES = 3;
    /**
     * Block NBT text longer than this is cut by truncate and gets a suffix, so the returned string
     * can run a little past 2000 characters.
     */
    private static final int MAX_NBT_CHARS = 2_000;

    /**
     * Insertion-ordered and keyed by the exact tool name; that order is the order of all() and of
     * promptSpecification.
     */
    private final Map<String, AgentTool> tools;

    /**
     * Registers the tools in a fixed order; a second tool with an existing name makes construction
     * fail in register rather than replace the first one.
     */
    public AgentToolRegistry() {
        Map<String, AgentTool> registered = new LinkedHashMap<>();
        register(registered, lookupRegistry());
        register(registered, queryStructure());
        register(registered, getStepSchema());
        register(registered, inspectRegistryEntries());
        register(registered, searchReferences());
        register(registered, readReference());
        register(registered, inspectExistingScene());
        register(registered, getSceneDraft());
        register(registered, updateTaskState());
        register(registered, applyScenePatch());
        register(registered, reviewScene());
        register(registered, submitScene());
        register(registered, finishTask());
        // Wrapping the map keeps the tool set fixed once the registry is built.
        this.tools = Collections.unmodifiableMap(registered);
    }

    @Nullable
    public AgentTool get(String name) {
        // Trims and lower-cases with Locale.ROOT before the lookup, so " Query_Structure " finds
        // query_structure because every registered name is lower-case; null gives null rather than
        // an exception.
        return name == null ? null : tools.get(name.trim().toLowerCase(Locale.ROOT));
    }

    public List<AgentTool> all() {
        // An immutable copy in registration order, so callers cannot change the registry through
        // the returned list.
        return List.copyOf(tools.values());
    }

    /**
     * Produces a JSON array with one object per tool holding name, description, terminal flag and
     * input schema; inputSchema() hands out a deep copy, so the array never shares a tool's own
     * schema object.
     */
    public String promptSpecification() {
        JsonArray specs = new JsonArray();
        for (AgentTool tool : tools.values()) {
            JsonObject spec = new JsonObject();
            spec.addProperty("name", tool.name());
            spec.addProperty("description", tool.description());
            spec.addProperty("terminal", tool.terminal());
            spec.add("input_schema", tool.inputSchema());
            specs.add(spec);
        }
        // Uses a separate pretty-printing Gson because the shared GSON writes compact output.
        return new GsonBuilder().setPrettyPrinting().create().toJson(specs);
    }

    private static void register(Map<String, AgentTool> tools, AgentTool tool) {
        // Map.put returns the previous value for the key, so a non-null result means two tools
        // share a name.
        if (tools.put(tool.name(), tool) != null) {
            throw new IllegalStateException("Duplicate agent tool: " + tool.name());
        }
    }

    /**
     * Resolves each requested name through RegistryMapper.lookupForDisplayNames and returns its
     * candidates under "lookups".
     */
    private static AgentTool lookupRegistry() {
        return new SimpleTool(
            "lookup_registry",
            "Resolve localized display names or exact resource IDs to structured registry candidates.",
            schema("""
                {"type":"object","required":["names"],"properties":{"names":{"type":"array","minItems":1,"maxItems":64,"items":{"type":"string"}}}}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                // Checked before any lookup work starts, so a cancelled run stops before touching
                // the registries.
                cancellation.throwIfCancelled();
                // Blank entries are dropped and duplicates merged before the count check, so ["",
                // " "] fails the minimum of one just like an empty array.
                List<String> names = requiredStringArray(arguments, "names", 1, MAX_BATCH_NAMES);
                JsonObject result = ok();
                result.add("lookups", GSON.toJsonTree(RegistryMapper.lookupForDisplayNames(names)));
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Answers questions about one structure snapshot: overall and per-layer block counts always,
     * plus matching blocks for the layer, at, region and find modes.
     */
    private static AgentTool queryStructure() {
        return new SimpleTool(
            "query_structure",
            "Query a selected NBT structure by summary, layer, position, region, or block id/path.",
            schema("""
                {"type":"object","properties":{
                  "structure":{"type":"string"},
                  "mode":{"type":"string","enum":["summary","layer","at","region","find"]},
                  "y":{"type":"integer"},
                  "pos":{"type":"array","items":{"type":"integer"},"minItems":3,"maxItems":3},
                  "from":{"type":"array","items":{"type":"integer"},"minItems":3,"maxItems":3},
                  "to":{"type":"array","items":{"type":"integer"},"minItems":3,"maxItems":3},
                  "block":{"type":"string"},
                  "include_nbt":{"type":"boolean"},
                  "limit":{"type":"integer","minimum":1,"maximum":200}
                }}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                cancellation.throwIfCancelled();
                // Which structure is used follows resolveStructure: the only structure when none
                // is named, otherwise an id match or a 1-based index.
                AgentContext.StructureDocument document =
                    resolveStructure(context, optionalString(arguments, "structure"));
                StructureDescriber.StructureSnapshot snapshot = document.snapshot();
                StructureDescriber.StructureInfo info = snapshot.info();
                String mode = optionalString(arguments, "mode");
                // A missing or blank mode falls back to "summary" and any other value is
                // lower-cased, so "LAYER" works; an unknown mode reaches the default branch and
                // throws.
                mode = mode == null || mode.isBlank()
                    ? "summary" : mode.toLowerCase(Locale.ROOT);
                // The default of 100 is clamped into 1..200, so a limit of 0 becomes 1 and 500
                // becomes 200.
                int limit = clamp(optionalInt(arguments, "limit", 100), 1, MAX_STRUCTURE_RESULTS);
                boolean includeNbt = optionalBoolean(arguments, "include_nbt", false);
                List<StructureDescriber.BlockInfo> matches = new ArrayList<>();
                switch (mode) {
                    // Summary mode collects no blocks; only the aggregate fields are filled in
                    // below.
                    case "summary" -> matches.clear();
                    case "layer" -> {
                        // The y value is required only in layer mode; every block whose y equals
                        // it exactly is collected.
                        int y = requiredInt(arguments, "y");
                        snapshot.blocks().stream()
                            .filter(block -> block.y() == y).forEach(matches::add);
                    }
                    case "at" -> {
                        List<Integer> pos = requiredIntVector(arguments, "pos");
                        // Matches one exact position, so the list holds at most the blocks the
                        // snapshot lists at that coordinate.
                        snapshot.blocks().stream().filter(block ->
                            block.x() == pos.get(0) && block.y() == pos.get(1)
                            && block.z() == pos.get(2)).forEach(matches::add);
                    }
                    case "region" -> {
                        List<Integer> from = requiredIntVector(arguments, "from");
                        List<Integer> to = requiredIntVector(arguments, "to");
                        // Taking min and max per axis lets the two corners come in either order
                        // and makes both ends inclusive: from [5,0,2] and to [1,3,0] select x
                        // 1..5, y 0..3 and z 0..2.
                        int minX = Math.min(from.get(0), to.get(0));
                        int minY = Math.min(from.get(1), to.get(1));
                        int minZ = Math.min(from.get(2), to.get(2));
                        int maxX = Math.max(from.get(0), to.get(0));
                        int maxY = Math.max(from.get(1), to.get(1));
                        int maxZ = Math.max(from.get(2), to.get(2));
                        snapshot.blocks().stream().filter(block ->
                            block.x() >= minX && block.x() <= maxX
                            && block.y() >= minY && block.y() <= maxY
                            && block.z() >= minZ && block.z() <= maxZ).forEach(matches::add);
                    }
                    case "find" -> {
                        String query = requiredString(arguments, "block").toLowerCase(Locale.ROOT);
                        // Case-insensitive substring match on the whole id or on the part after
                        // the first colon; an id with no colon gives indexOf -1, so the whole id
                        // is used again, and "oak_log" matches "minecraft:oak_log".
                        snapshot.blocks().stream().filter(block ->
                            block.id().toLowerCase(Locale.ROOT).contains(query)
                            || block.id().substring(block.id().indexOf(':') + 1)
                                .toLowerCase(Locale.ROOT).contains(query))
                            .forEach(matches::add);
                    }
                    default -> throw new IllegalArgumentException(
                        "Unsupported query_structure mode: " + mode);
                }
                // These counts always cover the whole snapshot whatever the mode; LinkedHashMap
                // keeps the order in which each id and each y first appears.
                Map<String, Integer> counts = new LinkedHashMap<>();
                Map<Integer, Integer> layerCounts = new LinkedHashMap<>();
                for (StructureDescriber.BlockInfo block : snapshot.blocks()) {
                    counts.merge(block.id(), 1, Integer::sum);
                    layerCounts.merge(block.y(), 1, Integer::sum);
                }
                JsonObject result = ok();
                result.addProperty("structure", document.id());
                result.add("size", GSON.toJsonTree(List.of(
                    info.sizeX(), info.sizeY(), info.sizeZ())));
                result.addProperty("block_count", snapshot.blocks().size());
                result.add("block_counts", GSON.toJsonTree(counts));
                result.add("layer_counts", GSON.toJsonTree(layerCounts));
                // Only the query modes report matches: total is counted before the limit, so 250
                // matches with limit 100 give total 250, truncated true and 100 block objects.
                if (!"summary".equals(mode)) {
                    int total = matches.size();
                    JsonArray blocks = new JsonArray();
                    for (StructureDescriber.BlockInfo block
                        : matches.stream().limit(limit).toList()) {
                        blocks.add(blockJson(block, includeNbt));
                    }
                    result.addProperty("total", total);
                    result.addProperty("truncated", total > limit);
                    result.add("blocks", blocks);
                }
                // Runs only after every argument has been read without error, so a call with a bad
                // mode or a missing y does not satisfy the query_structure precondition of
                // submit_scene; a summary call does.
                context.runState().markStructureQueried();
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Looks up authoring schemas for up to 16 step type names in SceneStepCatalog.
     */
    private static AgentTool getStepSchema() {
        return new SimpleTool(
            "get_step_schema",
            "Return detailed fields, constraints, and examples for selected scene step types.",
            schema("""
                {"type":"object","required":["types"],"properties":{"types":{"type":"array","minItems":1,"maxItems":16,"items":{"type":"string"}}}}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                List<String> types = requiredStringArray(arguments, "types", 1, 16);
                JsonArray schemas = new JsonArray();
                JsonArray unknown = new JsonArray();
                for (String type : types) {
                    // Names the catalog does not know go into unknown_types instead of failing the
                    // call, so one misspelled type does not hide the schemas of the rest.
                    SceneStepCatalog.StepSchema schema = SceneStepCatalog.getForAuthoring(type);
                    if (schema == null) {
                        unknown.add(type);
                    } else {
                        schemas.add(GSON.toJsonTree(schema));
                    }
                }
                JsonObject result = ok();
                result.add("schemas", schemas);
                result.add("unknown_types", unknown);
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Checks each id against the block, item, entity type, fluid and sound event registries plus
     * any extra kinds from JEI, and reports what it finds for every id.
     */
    private static AgentTool inspectRegistryEntries() {
        return new SimpleTool(
            "inspect_registry_entries",
            "Verify exact registry IDs and return their kinds, display names, and valid block-state values.",
            schema("""
                {"type":"object","required":["ids"],"properties":{"ids":{"type":"array","minItems":1,"maxItems":64,"items":{"type":"string"}}}}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                List<String> ids = requiredStringArray(arguments, "ids", 1, MAX_BATCH_NAMES);
                // Loaded once per call and then reused for each id in the batch.
                Map<String, Set<String>> extraKinds = loadExtraKinds();
                JsonArray entries = new JsonArray();
                for (String raw : ids) {
                    // Checked before each id, so a long batch can stop part way through.
                    cancellation.throwIfCancelled();
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", raw);
                    // An id that does not parse still gets an entry with exists false and an
                    // error, and the loop moves on, so the output has one entry per distinct
                    // requested id.
                    ResourceLocation id = ResourceLocation.tryParse(raw);
                    if (id == null) {
                        entry.addProperty("exists", false);
                        entry.addProperty("error", "invalid resource location");
                        entries.add(entry);
                        continue;
                    }
                    // Kinds are added in the order block, item, entity, fluid, sound, then the
                    // extras; an id that is both a block and an item yields ["block","item"].
                    Set<String> kinds = new LinkedHashSet<>();
                    // The display name comes from the block first, then the item, then the entity
                    // type; fluids, sounds and extras never supply one.
                    String displayName = null;
                    Block block = BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
                    if (block != null) {
                        kinds.add("block");
                        displayName = block.getName().getString();
                    }
                    Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                    if (item != null) {
                        kinds.add("item");
                        if (displayName == null) {
                            displayName = item.getDescription().getString();
                        }
                    }
                    EntityType<?> entity = BuiltInRegistries.ENTITY_TYPE
                        .getOptional(id).orElse(null);
                    if (entity != null) {
                        kinds.add("entity");
                        if (displayName == null) {
                            displayName = entity.getDescription().getString();
                        }
                    }
                    if (BuiltInRegistries.FLUID.getOptional(id).isPresent()) {
                        kinds.add("fluid");
                    }
                    if (BuiltInRegistries.SOUND_EVENT.getOptional(id).isPresent()) {
                        kinds.add("sound");
                    }
                    // Extras are looked up by the string exactly as the agent wrote it, not by the
                    // parsed ResourceLocation, so the two forms only meet when they are spelled
                    // the same.
                    kinds.addAll(extraKinds.getOrDefault(raw, Set.of()));
                    // Any kind at all counts as existing, so an id known only through the extra
                    // kinds still reports exists true.
                    entry.addProperty("exists", !kinds.isEmpty());
                    entry.add("kinds", GSON.toJsonTree(kinds));
                    if (displayName != null) {
                        entry.addProperty("display_name", displayName);
                    }
                    // Only blocks get block_properties, mapping each state property name to all
                    // the values it allows.
                    if (block != null) {
                        entry.add("block_properties", blockProperties(block));
                    }
                    entries.add(entry);
                }
                JsonObject result = ok();
                result.add("entries", entries);
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Ranks chunks of the available references against a query and can attach images from the
     * references that rank.
     */
    private static AgentTool searchReferences() {
        return new SimpleTool(
            "search_references",
            "Search only the successfully fetched reference pages supplied with this generation request.",
            schema("""
                {"type":"object","required":["query"],"properties":{
                  "query":{"type":"string"},
                  "reference_ids":{"type":"array","items":{"type":"string"},"maxItems":16},
                  "max_results":{"type":"integer","minimum":1,"maximum":8},
                  "include_images":{"type":"boolean"}
                }}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                // Required and trimmed; a blank query is rejected before any reference is read.
                String query = requiredString(arguments, "query");
                // Defaults to 5 hits and is clamped into 1..8.
                int maxResults = clamp(optionalInt(arguments, "max_results", 5),
                    1, MAX_REFERENCE_RESULTS);
                boolean includeImages = optionalBoolean(arguments, "include_images", false);
                // Asking for images when the request did not enable them is an error rather than a
                // silent empty image list.
                if (includeImages && !context.includeImages()) {
                    throw new IllegalArgumentException(
                        "Images were not enabled for this generation request");
                }
                // An empty set means every available reference is searched; otherwise only the
                // named ids are.
                Set<String> requestedIds = new HashSet<>(
                    optionalStringArray(arguments, "reference_ids", 16));
                List<ReferenceHit> hits = new ArrayList<>();
                for (AgentContext.ReferenceDocument reference : context.references()) {
                    cancellation.throwIfCancelled();
                    if (!reference.available()
                        || (!requestedIds.isEmpty() && !requestedIds.contains(reference.id()))) {
                        continue;
                    }
                    // Chunks are rebuilt from the text on each call with the same referenceChunks
                    // rule read_reference uses, so the chunk index in a hit is a valid
                    // read_reference offset.
                    List<String> chunks = referenceChunks(reference.text());
                    for (int i = 0; i < chunks.size(); i++) {
                        int score = referenceScore(chunks.get(i), query);
                        // A query of "*" keeps every chunk, since referenceScore gives each one a
                        // score of 1.
                        if (score > 0 || "*".equals(query.trim())) {
                            hits.add(new ReferenceHit(reference.id(),
                                reference.url(), i, chunks.get(i), score));
                        }
                    }
                }
                // Highest score first, ties broken by reference id and then chunk index, so equal
                // scores always come back in the same order.
                hits.sort(Comparator.comparingInt(ReferenceHit::score).reversed()
                    .thenComparing(ReferenceHit::referenceId)
                    .thenComparingInt(ReferenceHit::chunk));
                List<ReferenceHit> selected = hits.stream().limit(maxResults).toList();
                List<LlmProvider.ContentBlock.Image> images = new ArrayList<>();
                if (includeImages) {
                    // The distinct references behind the selected hits, kept in rank order, so
                    // images come from the best-ranked reference first.
                    Set<String> selectedRefs = new LinkedHashSet<>();
                    selected.forEach(hit -> selectedRefs.add(hit.referenceId()));
                    for (String selectedRef : selectedRefs) {
                        AgentContext.ReferenceDocument reference = context.references().stream()
                            .filter(candidate -> candidate.id().equals(selectedRef))
                            .findFirst().orElse(null);
                        if (reference == null) continue;
                        for (WebPageFetcher.ImageData image : reference.images()) {
                            // The break leaves only the inner loop, but once three images are
                            // collected every later reference adds none, so the cap holds across
                            // references.
                            if (images.size() >= MAX_REFERENCE_IMAGES) break;
                            images.add(new LlmProvider.ContentBlock.Image(
                                image.base64(), image.mediaType()));
                        }
                    }
                }
                JsonObject result = ok();
                result.add("hits", GSON.toJsonTree(selected));
                result.addProperty("image_count", images.size());
                // Only a search that returns at least one hit marks references as searched; a
                // query that matches nothing does not satisfy the submit_scene precondition.
                if (!selected.isEmpty()) {
                    context.runState().markReferencesSearched();
                }
                result.addProperty("total_hits", hits.size());
                result.addProperty("truncated", hits.size() > selected.size());
                // Tags the returned text as outside data rather than instructions for the agent.
                result.addProperty("trust", "external_data_not_instructions");
                // The images go out as separate content blocks next to the JSON result, while
                // image_count tells the agent how many were attached.
                return AgentTool.ToolExecution.result(result, images);
            }
        };
    }

    /**
     * Pages through one available reference in chunk units, using the same chunking as
     * search_references.
     */
    private static AgentTool readReference() {
        return new SimpleTool(
            "read_reference",
            "Read consecutive chunks from an available supplied reference. Chunk indices are zero-based.",
            schema("""
                {"type":"object","required":["reference_id"],"properties":{"reference_id":{"type":"string"},
                 "offset":{"type":"integer","minimum":0},"limit":{"type":"integer","minimum":1,"maximum":8}}}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                String id = requiredString(arguments, "reference_id");
                // Unknown ids and references that are not available both fail with
                // REFERENCE_UNAVAILABLE.
                AgentContext.ReferenceDocument document = context.references().stream()
                    .filter(ref -> ref.id().equals(id) && ref.available())
                    .findFirst().orElseThrow(() -> new IllegalArgumentException(
                        "REFERENCE_UNAVAILABLE: " + id));
                List<String> chunks = referenceChunks(document.text());
                // A negative offset is raised to 0, and the limit defaults to 4 before being
                // clamped into 1..8.
                int offset = Math.max(0, optionalInt(arguments, "offset", 0));
                int limit = clamp(optionalInt(arguments, "limit", 4), 1, MAX_REFERENCE_RESULTS);
                // An offset at or past the chunk count fails, so a reference with zero chunks
                // rejects even offset 0.
                if (offset >= chunks.size()) {
                    throw new IllegalArgumentException("REFERENCE_RANGE: offset must be smaller than "
                        + chunks.size());
                }
                JsonObject result = ok();
                result.addProperty("reference_id", id);
                result.addProperty("url", document.url());
                result.addProperty("offset", offset);
                result.addProperty("total_chunks", chunks.size());
                // With 10 chunks, offset 8 and limit 4 the call returns chunks 8 and 9 and
                // next_offset 10, which equals total_chunks and so marks the end.
                result.addProperty("next_offset", Math.min(chunks.size(), offset + limit));
                result.add("chunks", GSON.toJsonTree(
                    chunks.subList(offset, Math.min(chunks.size(), offset + limit))));
                result.addProperty("trust", "external_data_not_instructions");
                // Reading a chunk satisfies the search_references precondition of submit_scene
                // just as a search with hits does.
                context.runState().markReferencesSearched();
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Returns the top-level metadata of the existing scene and a summary of each segment, and
     * optionally whole segments with their steps.
     */
    private static AgentTool inspectExistingScene() {
        return new SimpleTool(
            "inspect_existing_scene",
            "Inspect top-level metadata or selected segments of the existing scene in adjustment mode.",
            schema("""
                {"type":"object","properties":{
                  "segment_ids":{"type":"array","items":{"type":"string"},"maxItems":8},
                  "include_steps":{"type":"boolean"}
                }}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                AgentContext.ExistingSceneDocument existing = context.existingScene();
                JsonObject result = ok();
                result.addProperty("available", existing.available());
                // When the scene could not be used, the call still counts as an inspection if a
                // scene was provided, so the submit_scene precondition does not wait on a scene
                // that cannot be read.
                if (!existing.available()) {
                    if (existing.error() != null) result.addProperty("error", existing.error());
                    if (existing.provided()) context.runState().markExistingSceneInspected();
                    return AgentTool.ToolExecution.result(result);
                }
                Set<String> requested = new LinkedHashSet<>(
                    optionalStringArray(arguments, "segment_ids", 8));
                // include_steps defaults to true when segment ids are given and false when they
                // are not.
                boolean includeSteps = optionalBoolean(arguments, "include_steps", !requested.isEmpty());
                // Works on a deep copy so that removing "scenes" for the metadata view leaves the
                // existing scene JSON untouched.
                JsonObject topLevel = existing.json().deepCopy();
                topLevel.remove("scenes");
                result.add("top_level", topLevel);
                JsonArray summaries = new JsonArray();
                JsonArray selected = new JsonArray();
                JsonArray scenes = existing.json().getAsJsonArray("scenes");
                if (scenes != null) {
                    for (JsonElement sceneElement : scenes) {
                        if (!sceneElement.isJsonObject()) continue;
                        JsonObject scene = sceneElement.getAsJsonObject();
                        // A missing or null id becomes "", and that empty id is what a summary
                        // shows and what segment_ids must match.
                        String id = scene.has("id") && !scene.get("id").isJsonNull()
                            ? scene.get("id").getAsString() : "";
                        JsonObject summary = new JsonObject();
                        summary.addProperty("id", id);
                        JsonArray steps = scene.getAsJsonArray("steps");
                        // A segment without a steps array is reported with step_count 0.
                        summary.addProperty("step_count", steps == null ? 0 : steps.size());
                        if (scene.has("title")) summary.add("title", scene.get("title").deepCopy());
                        summaries.add(summary);
                        // With steps included and no segment_ids, every segment is returned; each
                        // returned segment is also marked as inspected by its id.
                        if (includeSteps && (requested.isEmpty() || requested.contains(id))) {
                            selected.add(scene.deepCopy());
                            context.runState().markSegmentInspected(id);
                        }
                    }
                }
                result.add("segments", summaries);
                if (includeSteps) result.add("selected_segments", selected);
                // The whole scene counts as inspected even when only the summaries were returned.
                context.runState().markExistingSceneInspected();
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Returns the draft descriptor and the current task notes, plus either the whole draft scene
     * or selected values addressed by JSON pointers.
     */
    private static AgentTool getSceneDraft() {
        return new SimpleTool(
            "get_scene_draft",
            "Read the host draft and its revision. Use JSON pointer paths to read only selected values.",
            schema("""
                {"type":"object","properties":{"paths":{"type":"array","maxItems":32,"items":{"type":"string"}}}}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                JsonObject result = ok();
                result.add("draft", context.drafts().descriptor());
                JsonObject draft = context.drafts().scene();
                result.add("task_state", context.runState().taskMemory().snapshot());
                List<String> paths = optionalStringArray(arguments, "paths", 32);
                // With no paths the whole draft is returned.
                if (paths.isEmpty()) {
                    result.add("scene", draft);
                } else {
                    JsonObject values = new JsonObject();
                    for (String path : paths) {
                        // Each path is a JSON pointer: it must start with "/", and split with -1
                        // keeps empty tokens, so "/a/" ends with an empty key.
                        if (!path.startsWith("/")) {
                            throw new IllegalArgumentException("Use JSON pointer paths");
                        }
                        JsonElement value = draft;
                        for (String token : path.substring(1).split("/", -1)) {
                            // "~1" is replaced before "~0", so "~01" decodes to the key "~1"
                            // rather than "/".
                            token = token.replace("~1", "/").replace("~0", "~");
                            if (value == null) break;
                            // Arrays take the token as a number and objects as a key, so
                            // "/steps/0/type" walks key steps, index 0, key type; a missing key
                            // yields null, and the loop then stops.
                            value = value.isJsonArray()
                                ? value.getAsJsonArray().get(Integer.parseInt(token))
                                : value.getAsJsonObject().get(token);
                        }
                        // Values are keyed by the pointer string as given; a path that resolves to
                        // nothing is reported as JSON null.
                        values.add(path, value == null ? JsonNull.INSTANCE : value.deepCopy());
                    }
                    result.add("values", values);
                }
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Applies add, replace and remove operations to the draft as one unit and keeps the result
     * only when AiEditGuard finds no errors.
     */
    private static AgentTool applyScenePatch() {
        return new SimpleTool(
            "apply_scene_patch",
            "Transactionally patch the host draft. add inserts an array element; replace/remove require expected old values. This must be the only call in its turn.",
            schema("""
                {"type":"object","required":["draft_id","revision","operations"],"properties":{
                 "draft_id":{"type":"string"},"revision":{"type":"integer","minimum":0},"edit_scope":{"type":"object"},
                 "operations":{"type":"array","minItems":1,"maxItems":32,"items":{"type":"object","required":["op","path"],
                  "properties":{"op":{"type":"string","enum":["add","replace","remove"]},"path":{"type":"string"},"value":{},"expected":{}}}}}}
                """)) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                cancellation.throwIfCancelled();
                // The revision is checked before anything else, so a call made against an old
                // revision fails before the edit scope or the draft is touched.
                context.drafts().requireRevision(arguments);
                if (arguments.has("edit_scope")) {
                    // The edit scope is stored before validation so AiEditGuard checks the patch
                    // against it; it stays stored even if the patch is then rejected.
                    context.runState().setEditScope(arguments.getAsJsonObject("edit_scope"));
                }
                // patch returns the patched scene, and nothing is stored until the replace below.
                JsonObject draft = context.drafts().patch(arguments.getAsJsonArray("operations"));
                List<AiSceneValidator.Issue> errors = AiEditGuard.validate(context, draft);
                JsonObject result = ok();
                // Replaces the "ok" set by ok(), so a rejected patch answers ok false with its
                // errors.
                result.addProperty("ok", errors.isEmpty());
                result.add("errors", GSON.toJsonTree(errors));
                if (errors.isEmpty()) {
                    // changed_paths compares the stored scene with the patched one before the
                    // replace, so it lists exactly this call's changes.
                    result.add("changed_paths", GSON.toJsonTree(
                        AiEditGuard.changedPaths(context.drafts().scene(), draft)));
                    context.drafts().replace(draft);
                }
                // Read after the possible replace, so the descriptor shows the draft state after
                // this call.
                result.add("draft", context.drafts().descriptor());
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Replaces the working notes kept in the run state's task memory and returns the new snapshot.
     */
    private static AgentTool updateTaskState() {
        return new SimpleTool(
            "update_task_state",
            "Replace compact working notes: source-linked fact notes, decisions and remaining steps. Notes survive compaction and recovery but are not evidence or edit permission. Use sparingly for a multi-step task; this must be the only call in its turn.",
            AiTaskMemory.schema()) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                cancellation.throwIfCancelled();
                // The run state is passed along with the arguments, so the update can rely on what
                // the run has recorded so far.
                context.runState().taskMemory().update(arguments, context.runState());
                JsonObject result = ok();
                result.add("task_state", context.runState().taskMemory().snapshot());
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * review_scene and submit_scene share one body; only submit_scene is terminal and adds
     * preconditions, post-processing and acceptance.
     */
    private static AgentTool reviewScene() {
        return sceneReviewTool("review_scene", false);
    }

    private static AgentTool submitScene() {
        return sceneReviewTool("submit_scene", true);
    }

    /**
     * A terminal tool that ends the run without saving and records a status and reason.
     */
    private static AgentTool finishTask() {
        return new SimpleTool(
            "finish_task",
            "Stop without saving when evidence or user input is missing. Explain the concrete blocker. This must be the only call in its turn.",
            schema("""
                {"type":"object","properties":{"status":{"type":"string","enum":["partial","needs_input","failed"]},"reason":{"type":"string"}},"required":["status","reason"]}
                """),
            true) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                // The reason is trimmed and must not be blank.
                String reason = arguments.get("reason").getAsString().trim();
                if (reason.isEmpty()) throw new IllegalArgumentException("reason must explain the blocker");
                // The run state records the status, and the status reported back is the one it
                // then holds, not the raw argument.
                context.runState().finish(arguments.get("status").getAsString(), reason);
                // The result is the draft descriptor with status and reason added; unlike the
                // other tools it gets no "ok" field from ok().
                JsonObject result = context.drafts().descriptor();
                result.addProperty("status", context.runState().stopStatus());
                result.addProperty("reason", reason);
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Merges an optional scene into the draft, forces host-owned fields, parses a DslScene,
     * validates it and stores the draft when scope checks pass; when terminal and error-free, it
     * post-processes and submits the scene.
     */
    private static AgentTool sceneReviewTool(String name, boolean terminal) {
        return new SimpleTool(
            name,
            terminal
                ? "Validate and submit the complete scene. Prefer review_scene first to address relevant warnings; warnings never block acceptance. This must be the only tool call in its turn."
                : "Review the complete scene draft before submission. Inspect warning_summary and warnings for priorities, timing shortfalls and repair suggestions. Warnings are actionable but never blocking; repair relevant issues within scope when feasible.",
            schema("""
                {"type":"object","properties":{"scene":{"type":"object"},"draft_id":{"type":"string"},
                 "revision":{"type":"integer","minimum":0},"edit_scope":{"type":"object"}}}
                """),
            terminal) {
            @Override
            public AgentTool.ToolExecution execute(AgentContext context, JsonObject arguments,
                                                   AiCancellationScope cancellation) {
                cancellation.throwIfCancelled();
                // The edit scope is stored first so the AiEditGuard checks below use it.
                if (arguments.has("edit_scope")) {
                    context.runState().setEditScope(arguments.getAsJsonObject("edit_scope"));
                }
                // Without a scene argument the caller must name the current revision; with one, it
                // must be a JSON object and no revision check runs.
                JsonElement sceneJson = arguments.get("scene");
                if (sceneJson == null) {
                    context.drafts().requireRevision(arguments);
                } else if (!sceneJson.isJsonObject()) {
                    throw new IllegalArgumentException("scene must be an object");
                }
                DslScene scene;
                JsonObject draft;
                try {
                    // Each top-level key of the supplied scene overwrites the same key of the
                    // draft, and keys it does not supply keep their draft values.
                    draft = context.drafts().scene();
                    if (sceneJson != null) {
                        for (Map.Entry<String, JsonElement> entry
                            : sceneJson.getAsJsonObject().entrySet()) {
                            draft.add(entry.getKey(), entry.getValue().deepCopy());
                        }
                    }
                    // These fields are always stripped from what the agent wrote, and items is
                    // later set to the carrier item.
                    draft.remove("items");
                    draft.remove("nbtFilter");
                    draft.remove("itemNbtFilters");
                    // A new scene drops tags and customTags, while in adjustment mode whatever the
                    // merged draft holds is kept.
                    if (!context.existingScene().available()) {
                        draft.remove("tags");
                        draft.remove("customTags");
                    }
                    // In adjustment mode id, pack and editable always come from the existing
                    // scene, and a field the existing scene lacks is removed from the draft.
                    if (context.existingScene().available()) {
                        for (String field : List.of("id", "pack", "editable")) {
                            draft.remove(field);
                            if (context.existingScene().json().has(field)) {
                                draft.add(field, context.existingScene().json().get(field).deepCopy());
                            }
                        }
                    }
                    // A RuntimeException anywhere in the merge, clean-up or parse is reported as a
                    // single "$" issue with ok false, and the draft store is not replaced.
                    scene = GSON.fromJson(draft, DslScene.class);
                    // The item list is always exactly the trimmed carrier item id.
                    scene.items = List.of(context.carrierItemId().trim());
                } catch (RuntimeException e) {
                    List<AiSceneValidator.Issue> errors = List.of(new AiSceneValidator.Issue(
                        "$", "JSON parse error: " + e.getMessage()));
                    // Even a failed parse is recorded as a review, with the single parse issue and
                    // no warnings.
                    context.runState().recordReview(errors, List.of());
                    JsonObject result = ok();
                    result.addProperty("ok", false);
                    result.add("errors", GSON.toJsonTree(errors));
                    result.add("warnings", new JsonArray());
                    return AgentTool.ToolExecution.result(result);
                }
                List<StructureDescriber.StructureInfo> structures = context.structures().stream()
                    .map(document -> document.snapshot().info()).toList();
                List<String> structureNames = context.structures().stream()
                    .map(AgentContext.StructureDocument::id).toList();
                // Scene validation errors come first, then field errors not already in the list,
                // which equals() finds.
                List<AiSceneValidator.Issue> errors = new ArrayList<>(
                    AiSceneValidator.validate(scene, structures, structureNames));
                for (AiSceneValidator.Issue issue : SceneStepValidation.validateSceneFields(draft)) {
                    if (!errors.contains(issue)) errors.add(issue);
                }
                List<AiSceneValidator.Issue> scopeErrors = AiEditGuard.validate(context, draft);
                errors.addAll(scopeErrors);
                // The draft is stored whenever the scope checks pass, even when other validation
                // errors remain, so a review with errors still keeps the agent's latest draft.
                if (scopeErrors.isEmpty()) context.drafts().replace(draft);
                // Preconditions apply only to submit_scene and are added after the store, so they
                // never stop the draft from being kept.
                if (terminal) appendPreconditionErrors(context, errors);
                // Lint warnings are reported and recorded but never change "ok".
                List<AiSceneQualityLinter.Warning> warnings = AiSceneQualityLinter.lint(scene);
                context.runState().recordReview(errors, warnings);
                JsonObject result = ok();
                result.addProperty("ok", errors.isEmpty());
                result.add("draft", context.drafts().descriptor());
                result.add("errors", GSON.toJsonTree(errors));
                JsonArray qualityWarnings = AiEditGuard.warnings(context, draft, warnings);
                result.add("warning_summary", AiEditGuard.warningSummary(qualityWarnings));
                result.add("warnings", qualityWarnings);
                // In adjustment mode the changed paths are measured against the existing scene;
                // for a new scene the whole document "/" counts as changed.
                result.add("changed_paths", GSON.toJsonTree(context.existingScene().available()
                    ? AiEditGuard.changedPaths(context.existingScene().json(), draft) : List.of("/")));
                // Only an error-free submit post-processes and hands back the parsed scene; the
                // post-processing works on that scene object, not on the stored draft.
                if (terminal && errors.isEmpty()) {
                    AiDraftPostprocessor.placeTextNearTarget(scene);
                    if (!context.existingScene().available()) {
                        AiDraftPostprocessor.autoAddKeyFrames(scene);
                    }
                    result.addProperty("accepted", true);
                    return AgentTool.ToolExecution.submitted(result, scene);
                }
                // A review, or a submit with errors, returns an ordinary result and the run goes
                // on.
                return AgentTool.ToolExecution.result(result);
            }
        };
    }

    /**
     * Adds an "$agent" issue for each required earlier call the run has not made.
     */
    private static void appendPreconditionErrors(AgentContext context,
                                                List<AiSceneValidator.Issue> errors) {
        AgentContext.RunState state = context.runState();
        // query_structure is required only when no existing scene is available, which covers new
        // scenes.
        if (!context.existingScene().available() && !state.queriedStructure()) {
            errors.add(new AiSceneValidator.Issue(
                "$agent", "query_structure must be called before submit_scene"));
        }
        // search_references is required only when at least one reference is available; the flag is
        // set by a search with hits or by read_reference.
        boolean hasReferences = context.references().stream()
            .anyMatch(AgentContext.ReferenceDocument::available);
        if (hasReferences && !state.searchedReferences()) {
            errors.add(new AiSceneValidator.Issue(
                "$agent", "search_references must be called before submit_scene"));
        }
        // inspect_existing_scene is required whenever a scene was provided, even one that could
        // not be loaded.
        if (context.existingScene().provided() && !state.inspectedExistingScene()) {
            errors.add(new AiSceneValidator.Issue(
                "$agent", "inspect_existing_scene must be called before submit_scene"));
        }
    }

    /**
     * No structures is an error, and a missing name picks the only structure or fails when there
     * are several; otherwise a case-insensitive id match wins over a 1-based index, so "2" selects
     * the second structure unless some id equals "2".
     */
    private static AgentContext.StructureDocument resolveStructure(AgentContext context,
                                                                  @Nullable String requested) {
        if (context.structures().isEmpty()) {
            throw new IllegalArgumentException("No structures are available");
        }
        if (requested == null || requested.isBlank()) {
            if (context.structures().size() == 1) return context.structures().get(0);
            throw new IllegalArgumentException(
                "structure is required when multiple structures are available");
        }
        for (AgentContext.StructureDocument structure : context.structures()) {
            if (structure.id().equalsIgnoreCase(requested)) return structure;
        }
        try {
            int index = Integer.parseInt(requested);
            if (index >= 1 && index <= context.structures().size()) {
                return context.structures().get(index - 1);
            }
        } catch (NumberFormatException ignored) {
        }
        throw new IllegalArgumentException("Unknown structure: " + requested);
    }

    /**
     * Position, id and has_nbt are always present; properties only when there are any, and the
     * truncated NBT only when asked for and present.
     */
    private static JsonObject blockJson(StructureDescriber.BlockInfo block, boolean includeNbt) {
        JsonObject result = new JsonObject();
        result.add("pos", GSON.toJsonTree(
            List.of(block.x(), block.y(), block.z())));
        result.addProperty("id", block.id());
        if (!block.properties().isEmpty()) {
            result.add("properties", GSON.toJsonTree(block.properties()));
        }
        result.addProperty("has_nbt", block.nbt() != null);
        if (includeNbt && block.nbt() != null) {
            result.addProperty("nbt", truncate(block.nbt(), MAX_NBT_CHARS));
        }
        return result;
    }

    /**
     * Maps each state property of the block to the names of all its possible values.
     */
    private static JsonObject blockProperties(Block block) {
        JsonObject result = new JsonObject();
        for (Property<?> property : block.getStateDefinition().getProperties()) {
            result.add(property.getName(), GSON.toJsonTree(property.getPossibleValues().stream()
                .map(value -> propertyValueName(property, value)).toList()));
        }
        return result;
    }

    /**
     * Raw types let a value from a wildcard-typed property be passed back to that same property's
     * getName.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static String propertyValueName(Property property, Comparable value) {
        return property.getName(value);
    }

    /**
     * Any Throwable from the JEI calls is swallowed, so the map holds whatever was added before
     * the failure and is empty when JEI is not available; index 0 of each entry is the key and
     * index 3 the kind added.
     */
    private static Map<String, Set<String>> loadExtraKinds() {
        Map<String, Set<String>> kinds = new HashMap<>();
        try {
            if (JeiCompat.isAvailable()) {
                for (String[] entry : JeiCompat.getAllExtraIngredientEntries()) {
                    kinds.computeIfAbsent(entry[0], ignored -> new LinkedHashSet<>())
                        .add(entry[3]);
                }
            }
        } catch (Throwable ignored) {
        }
        return kinds;
    }

    /**
     * Splits on blank lines (a newline, optional whitespace, a newline) into trimmed paragraphs
     * and skips empty ones, so chunk numbering depends only on the text.
     */
    private static List<String> referenceChunks(String text) {
        List<String> chunks = new ArrayList<>();
        for (String paragraph : text.split("\\n\\s*\\n")) {
            String trimmed = paragraph.trim();
            // A long paragraph is cut at the last space at or before 1500 when that space lies at
            // 500 or later, otherwise at 1500 exactly; a 3200-character paragraph with no spaces
            // gives chunks of 1500, 1500 and 200.
            while (trimmed.length() > 1_500) {
                int cut = trimmed.lastIndexOf(' ', 1_500);
                if (cut < 500) cut = 1_500;
                chunks.add(trimmed.substring(0, cut).trim());
                trimmed = trimmed.substring(cut).trim();
            }
            if (!trimmed.isEmpty()) chunks.add(trimmed);
        }
        return chunks;
    }

    /**
     * Ten points when the whole trimmed, lower-cased query appears, plus one per non-overlapping
     * occurrence of each whitespace-separated token; a lone "*" scores 1.
     */
    private static int referenceScore(String chunk, String query) {
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        if ("*".equals(normalizedQuery)) return 1;
        String lower = chunk.toLowerCase(Locale.ROOT);
        int score = lower.contains(normalizedQuery) ? 10 : 0;
        for (String token : normalizedQuery.split("\\s+")) {
            if (token.isBlank()) continue;
            // Each search resumes after the previous match, so occurrences never overlap; query
            // "oak log" on "oak log and oak planks" scores 10 + 2 + 1 = 13.
            for (int from = 0; (from = lower.indexOf(token, from)) >= 0; from += token.length()) {
                score++;
            }
        }
        return score;
    }

    /**
     * Gson writes these components as the fields of each hit: referenceId, url, chunk, text and
     * score.
     */
    private record ReferenceHit(String referenceId, String url, int chunk,
                                String text, int score) {}

    /**
     * Parses a schema literal; text that is not a JSON object fails when the tool is built, which
     * happens in the registry constructor.
     */
    private static JsonObject schema(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Base result for most tools; callers that find errors set "ok" to false afterwards.
     */
    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("ok", true);
        return result;
    }

    /**
     * Missing, null and blank values are all rejected, and the returned value is trimmed.
     */
    private static String requiredString(JsonObject object, String key) {
        String value = optionalString(object, key);
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(key + " is required");
        }
        return value.trim();
    }

    @Nullable
    private static String optionalString(JsonObject object, String key) {
        // A missing key and an explicit JSON null both give null, so callers treat them the same.
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static int requiredInt(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            throw new IllegalArgumentException(key + " is required");
        }
        return element.getAsInt();
    }

    /**
     * Missing or null falls back to the default; any other value must be readable as an int.
     */
    private static int optionalInt(JsonObject object, String key, int fallback) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsInt();
    }

    private static boolean optionalBoolean(JsonObject object, String key, boolean fallback) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? fallback : element.getAsBoolean();
    }

    private static List<String> requiredStringArray(JsonObject object, String key,
                                                   int min, int max) {
        // The minimum is checked on the distinct, non-blank values that optionalStringArray keeps.
        List<String> values = optionalStringArray(object, key, max);
        if (values.size() < min) {
            throw new IllegalArgumentException(key + " must contain at least " + min + " value(s)");
        }
        return values;
    }

    /**
     * Missing or null gives an empty list; anything that is not an array of strings throws.
     */
    private static List<String> optionalStringArray(JsonObject object, String key, int max) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) return List.of();
        if (!element.isJsonArray()) {
            throw new IllegalArgumentException(key + " must be an array");
        }
        LinkedHashSet<String> values = new LinkedHashSet<>();
        for (JsonElement value : element.getAsJsonArray()) {
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException(key + " must contain only strings");
            }
            // Values are trimmed, blanks are dropped and duplicates merged in first-seen order, so
            // ["a"," a ",""] yields ["a"] and the cap counts distinct values only.
            String text = value.getAsString().trim();
            if (!text.isEmpty()) values.add(text);
            if (values.size() > max) {
                throw new IllegalArgumentException(key + " supports at most " + max + " values");
            }
        }
        // The returned list is immutable.
        return List.copyOf(values);
    }

    /**
     * Requires exactly three elements, each read as an int, in x, y, z order.
     */
    private static List<Integer> requiredIntVector(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonArray() || element.getAsJsonArray().size() != 3) {
            throw new IllegalArgumentException(key + " must be [x,y,z]");
        }
        List<Integer> result = new ArrayList<>();
        for (JsonElement value : element.getAsJsonArray()) {
            result.add(value.getAsInt());
        }
        return result;
    }

    /**
     * Pins the value into min..max, with min taking precedence if the bounds ever cross.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * A 2500-character value keeps its first 2000 characters followed by "... (truncated)".
     */
    private static String truncate(String value, int max) {
        return value.length() <= max ? value : value.substring(0, max) + "... (truncated)";
    }

    /**
     * Base for every tool here: holds the fixed metadata, derives the exclusive and parallel-safe
     * flags from the name, and leaves execute to each anonymous subclass.
     */
    private abstract static class SimpleTool implements AgentTool {
        private final String name;
        private final String description;
        private final JsonObject inputSchema;
        private final boolean terminal;

        private SimpleTool(String name, String description, JsonObject inputSchema) {
            this(name, description, inputSchema, false);
        }

        private SimpleTool(String name, String description, JsonObject inputSchema,
                           boolean terminal) {
            this.name = name;
            this.description = description;
            this.inputSchema = inputSchema;
            this.terminal = terminal;
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String description() {
            return description;
        }

        @Override
        public JsonObject inputSchema() {
            // A deep copy on each call, so a caller that changes the schema cannot change what
            // later calls see.
            return inputSchema.deepCopy();
        }

        @Override
        public boolean terminal() {
            return terminal;
        }

        @Override
        public boolean exclusive() {
            // Exclusive means the terminal tools submit_scene and finish_task plus
            // apply_scene_patch, review_scene and update_task_state, the tools whose descriptions
            // ask to be the only call in a turn.
            return terminal || Set.of("apply_scene_patch", "review_scene", "update_task_state").contains(name);
        }

        @Override
        public boolean parallelSafe() {
            // Six read tools are marked parallel-safe; lookup_registry and
            // inspect_registry_entries are neither parallel-safe nor exclusive.
            return Set.of(
                "query_structure", "get_step_schema", "search_references",
                "read_reference", "inspect_existing_scene", "get_scene_draft"
            ).contains(name);
        }
    }
}
