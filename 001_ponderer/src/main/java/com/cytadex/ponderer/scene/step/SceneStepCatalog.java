/*
 * Holds a fixed, ordered catalog of scene step types that AI clients may author, and uses it to
 * check submitted steps field by field. Each entry is registered once, when the class loads,
 * through add(), which turns short "name:type" specs into a StepSchema: the raw spec lists,
 * extracted enums, text constraints that include a timing note, and a JSON-schema-like input
 * contract built by contract() and fieldSchema(). Lookups normalize the type name, and the
 * authoring views hide shared_text. validateSceneFields walks a scene document and sends each step
 * object to validateFields, which checks the step against its contract through AiJsonSchema and
 * gathers issues instead of stopping at the first one.
 */
package com.cytadex.ponderer.scene.step;

import com.cytadex.ponderer.ai.AiJsonSchema;
import com.cytadex.ponderer.ai.AiSceneValidator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Compact machine-readable contract of the Ponderer step fields exposed to AI clients.
 */
public final class SceneStepCatalog {
    /**
     * One catalog entry. requiredFields and optionalFields keep the raw "name:type" specs. enums
     * maps each field whose type lists values separated by '|' to those values. constraints is
     * advisory text whose last item is the timing note. example is a JSON step literal.
     * inputSchema is the contract that validation enforces.
     */
    public record StepSchema(String type, String purpose, List<String> requiredFields, List<String> optionalFields,
                             Map<String, List<String>> enums, List<String> constraints, String example,
                             JsonObject inputSchema) {
    }

    /**
     * Built once during class initialization. It is a LinkedHashMap wrapped unmodifiable, so
     * iteration follows registration order, which is the order in which types() and compactIndex()
     * list the steps.
     */
    private static final Map<String, StepSchema> SCHEMAS = buildSchemas();

    private SceneStepCatalog() {
    }

    /**
     * The copy holds every registered type in registration order, including shared_text, which the
     * authoring methods hide.
     */
    public static List<String> types() {
        return List.copyOf(SCHEMAS.keySet());
    }

    /**
     * Trims the name and lowercases it with Locale.ROOT, so " Idle " finds the idle entry. A null
     * name, or a name that is not registered, returns null.
     */
    public static StepSchema get(String type) {
        return type == null ? null : SCHEMAS.get(type.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Step vocabulary exposed for AI authoring. {@code shared_text} is known to the catalog but is
     * never advertised to authoring clients.
     */
    public static StepSchema getForAuthoring(String type) {
        // Same lookup as get(), except that shared_text is filtered out, so authoring clients can
        // neither see it nor fetch it.
        StepSchema schema = get(type);
        return schema == null || "shared_text".equals(schema.type()) ? null : schema;
    }

    /**
     * Produces one "- type: purpose" line per authoring type, in catalog order and ending with a
     * newline, for example "- idle: Advance the timeline by waiting". shared_text is skipped
     * because getForAuthoring rejects it.
     */
    public static String compactIndex() {
        StringBuilder out = new StringBuilder();
        for (StepSchema schema : SCHEMAS.values()) {
            if (getForAuthoring(schema.type()) == null) continue;
            out.append("- ").append(schema.type()).append(": ").append(schema.purpose()).append("\n");
        }
        return out.toString();
    }

    private static Map<String, StepSchema> buildSchemas() {
        Map<String, StepSchema> schemas = new LinkedHashMap<>();
        // Each spec has the form name:type. A type is a scalar (string, int, float, boolean,
        // object, array), an int[n] or number[n] fixed-length array, LocalizedText, or a list of
        // values joined by '|'. Every spec must contain a colon, because contract() cuts the name
        // at indexOf(':').
        add(schemas, "show_structure", "Show a structure and establish the current coordinate bounds",
            List.of("structure:string"), List.of("height:int", "scale:float", "rotation:float", "blockPos:int[3]", "blockPos2:int[3]", "attachKeyFrame:boolean"),
            List.of("Must be the first meaningful step of a normal segment"), "{\"type\":\"show_structure\",\"structure\":\"ponderer:basic\"}");
        add(schemas, "show_extra_structure", "Overlay another NBT structure",
            List.of("structure:string", "blockPos:int[3]"), List.of("rotation:float", "replaceAir:boolean", "attachKeyFrame:boolean"),
            List.of("rotation is 0/90/180/270"), "{\"type\":\"show_extra_structure\",\"structure\":\"ponderer:extra\",\"blockPos\":[0,1,0]}");
        add(schemas, "idle", "Advance the timeline by waiting",
            List.of(), List.of("duration:int"), List.of("duration must be non-negative; 20 ticks = 1 second"), "{\"type\":\"idle\",\"duration\":60}");
        add(schemas, "text", "Show localized annotation text without waiting",
            List.of("text:LocalizedText"), List.of("point:number[3]", "duration:int", "color:string", "placeNearTarget:boolean", "attachKeyFrame:boolean"),
            List.of("Use both en_us and zh_cn; point should target the described component"),
            "{\"type\":\"text\",\"text\":{\"en_us\":\"Input\",\"zh_cn\":\"\u8f93\u5165\"},\"point\":[1.5,1.5,1.5],\"duration\":50,\"placeNearTarget\":true}");
        // Registered so that get() and validateFields still recognize and check it, but
        // getForAuthoring and compactIndex leave it out.
        add(schemas, "shared_text", "Show shared localized text without waiting",
            List.of("key:string"), List.of("point:number[3]", "duration:int", "color:string", "placeNearTarget:boolean"),
            List.of(), "{\"type\":\"shared_text\",\"key\":\"ponderer.shared.example\",\"duration\":50}");
        // The action spec lists its values with '|', so the field becomes a string enum in the
        // contract and an entry in the enums map. The constraint text about when to omit action is
        // only documentation, because the contract marks action as optional.
        add(schemas, "show_controls", "Show an interaction or ingredient indicator",
            List.of("point:number[3]", "direction:string", "item:string"), List.of("action:left|right|scroll", "duration:int", "whileSneaking:boolean", "whileCTRL:boolean"),
            List.of("Player interactions require action; machine I/O omits action"),
            "{\"type\":\"show_controls\",\"point\":[1.5,1.5,1.5],\"direction\":\"down\",\"action\":\"right\",\"item\":\"minecraft:lever\"}");
        add(schemas, "create_entity", "Spawn an entity",
            List.of("entity:string", "pos:number[3]"), List.of("lookAt:number[3]", "yaw:float", "pitch:float", "nbt:string", "linkId:string", "entranceAnimation:string", "entranceDuration:int", "walkAnimation:boolean"),
            List.of(), "{\"type\":\"create_entity\",\"entity\":\"minecraft:zombie\",\"pos\":[1.5,1,1.5]}");
        add(schemas, "create_item_entity", "Spawn a dropped item",
            List.of("item:string", "pos:number[3]", "motion:number[3]"), List.of("count:int", "nbt:string", "linkId:string"),
            List.of("Use [0,0,0] for a stationary item"), "{\"type\":\"create_item_entity\",\"item\":\"minecraft:paper\",\"pos\":[1.5,1.5,1.5],\"motion\":[0,0,0]}");
        add(schemas, "clear_entities", "Remove entities by id, link or region",
            List.of(), List.of("entity:string", "linkId:string", "blockPos:int[3]", "blockPos2:int[3]", "fullScene:boolean", "offset:number[3]", "entranceAnimation:string", "entranceDuration:int"),
            List.of("Provide at least one target mode"), "{\"type\":\"clear_entities\",\"fullScene\":true}");
        add(schemas, "clear_item_entities", "Remove dropped items",
            List.of(), List.of("item:string", "linkId:string", "blockPos:int[3]", "blockPos2:int[3]", "fullScene:boolean"),
            List.of("Provide fullScene or a target"), "{\"type\":\"clear_item_entities\",\"fullScene\":true}");
        add(schemas, "modify_entities_nbt", "Modify matching entity NBT",
            List.of("nbt:string"), List.of("entity:string", "linkId:string", "blockPos:int[3]", "blockPos2:int[3]", "fullScene:boolean", "offset:number[3]"),
            List.of("Provide at least one target mode"), "{\"type\":\"modify_entities_nbt\",\"entity\":\"minecraft:zombie\",\"nbt\":\"{Silent:1b}\",\"fullScene\":true}");
        add(schemas, "modify_item_entities_nbt", "Modify matching dropped-item NBT",
            List.of("nbt:string"), List.of("item:string", "linkId:string", "blockPos:int[3]", "blockPos2:int[3]", "fullScene:boolean"),
            List.of("Provide at least one target mode"), "{\"type\":\"modify_item_entities_nbt\",\"item\":\"minecraft:paper\",\"nbt\":\"{PickupDelay:40}\",\"fullScene\":true}");
        // The bounds rule in the constraints is advisory text only. The generated contract checks
        // field shapes, such as blockPos being exactly three integers, and does not check
        // coordinates against the structure.
        add(schemas, "set_block", "Place one block or fill a region",
            List.of("block:string", "blockPos:int[3]"), List.of("blockPos2:int[3]", "blockProperties:object", "nbt:string", "spawnParticles:boolean", "immediateDisplay:boolean", "entranceAnimation:string", "entranceDuration:int", "entranceInterval:int"),
            List.of("Coordinates must be inside current structure bounds"), "{\"type\":\"set_block\",\"block\":\"minecraft:lever\",\"blockPos\":[1,1,1]}");
        add(schemas, "replace_blocks", "Replace non-air blocks in a region",
            List.of("block:string", "blockPos:int[3]", "blockPos2:int[3]"), List.of("blockProperties:object", "spawnParticles:boolean"),
            List.of(), "{\"type\":\"replace_blocks\",\"block\":\"minecraft:stone\",\"blockPos\":[0,0,0],\"blockPos2\":[4,0,4]}");
        add(schemas, "destroy_block", "Destroy blocks in a region",
            List.of("blockPos:int[3]"), List.of("blockPos2:int[3]", "destroyParticles:boolean"),
            List.of(), "{\"type\":\"destroy_block\",\"blockPos\":[1,1,1],\"destroyParticles\":true}");
        add(schemas, "hide_section", "Hide a region with an animation",
            List.of("blockPos:int[3]", "blockPos2:int[3]"), List.of("direction:string", "duration:int"),
            List.of(), "{\"type\":\"hide_section\",\"blockPos\":[0,1,0],\"blockPos2\":[4,3,4],\"direction\":\"up\"}");
        add(schemas, "show_section_and_merge", "Reveal a region and optionally link it",
            List.of("blockPos:int[3]", "blockPos2:int[3]"), List.of("direction:string", "duration:int", "linkId:string"),
            List.of(), "{\"type\":\"show_section_and_merge\",\"blockPos\":[0,1,0],\"blockPos2\":[4,1,4],\"direction\":\"up\",\"linkId\":\"layer\"}");
        add(schemas, "rotate_section", "Rotate a linked or selected section",
            List.of(), List.of("linkId:string", "blockPos:int[3]", "blockPos2:int[3]", "rotX:float", "rotY:float", "rotZ:float", "duration:int"),
            List.of("Provide linkId or a selection"), "{\"type\":\"rotate_section\",\"linkId\":\"part\",\"rotY\":90,\"duration\":20}");
        add(schemas, "move_section", "Move a linked or selected section",
            List.of("offset:number[3]"), List.of("linkId:string", "blockPos:int[3]", "blockPos2:int[3]", "duration:int"),
            List.of("Provide linkId or a selection"), "{\"type\":\"move_section\",\"linkId\":\"part\",\"offset\":[0,1,0],\"duration\":20}");
        add(schemas, "toggle_redstone_power", "Toggle redstone power in a region",
            List.of("blockPos:int[3]"), List.of("blockPos2:int[3]"),
            List.of(), "{\"type\":\"toggle_redstone_power\",\"blockPos\":[1,1,1]}");
        add(schemas, "modify_block_entity_nbt", "Modify block state and block-entity NBT",
            List.of("blockPos:int[3]"), List.of("blockPos2:int[3]", "blockProperties:object", "nbt:string", "reDrawBlocks:boolean"),
            List.of(), "{\"type\":\"modify_block_entity_nbt\",\"blockPos\":[1,1,1],\"nbt\":\"{CustomName:'\\\"Demo\\\"'}\"}");
        // These numeric ranges and defaults are stated for the reader only. The contract enforces
        // count only as an integer, and duration only as an integer with a minimum of 0.
        add(schemas, "spawn_particles", "Emit configurable particles (including success and redstone dust)",
            List.of("particle:string", "pos:number[3]"),
            List.of("distribution:point|box|sphere", "spread:number[3]", "motion:number[3]", "count:int", "duration:int", "attachKeyFrame:boolean"),
            List.of("particle uses Minecraft particle command syntax: registry ID with optional SNBT options",
                "spread is box half extents or ellipsoid radii; defaults to [0,0,0]",
                "count is particles per tick (0..4096, default 10)",
                "duration is emission ticks (1..72000, default 1); does not pause the scene; add idle to wait"),
            "{\"type\":\"spawn_particles\",\"particle\":\"minecraft:large_smoke\",\"pos\":[1.5,1.5,1.5]," +
                "\"distribution\":\"box\",\"spread\":[0.5,0.5,0.5],\"count\":1,\"duration\":60,\"motion\":[0,0.05,0]}");
        add(schemas, "indicate_redstone", "Legacy redstone indication; prefer spawn_particles",
            List.of("blockPos:int[3]"), List.of(), List.of(), "{\"type\":\"indicate_redstone\",\"blockPos\":[1,1,1]}");
        add(schemas, "indicate_success", "Legacy success effect; prefer spawn_particles",
            List.of("blockPos:int[3]"), List.of(), List.of("Use for major results, not every annotation"), "{\"type\":\"indicate_success\",\"blockPos\":[1,1,1]}");
        add(schemas, "rotate_camera_y", "Rotate the camera",
            List.of(), List.of("degrees:float", "duration:int"), List.of(), "{\"type\":\"rotate_camera_y\",\"degrees\":90}");
        add(schemas, "zoom_scene", "Adjust camera center and scale",
            List.of(), List.of("point:number[3]", "scale:float", "duration:int"), List.of(), "{\"type\":\"zoom_scene\",\"point\":[2.5,1.5,2.5],\"scale\":1.25,\"duration\":40}");
        add(schemas, "highlight_section", "Highlight a region",
            List.of("blockPos:int[3]"), List.of("blockPos2:int[3]", "duration:int", "color:string"),
            List.of(), "{\"type\":\"highlight_section\",\"blockPos\":[1,1,1],\"blockPos2\":[2,2,2],\"duration\":40}");
        add(schemas, "encapsulate_bounds", "Override camera bounds",
            List.of("bounds:int[3]"), List.of(), List.of("All dimensions must be positive"), "{\"type\":\"encapsulate_bounds\",\"bounds\":[7,5,7]}");
        add(schemas, "play_sound", "Play a sound event",
            List.of("sound:string"), List.of("soundVolume:float", "pitch:float", "source:string"),
            List.of(), "{\"type\":\"play_sound\",\"sound\":\"minecraft:block.lever.click\",\"source\":\"block\"}");
        add(schemas, "show_interface", "Open and mirror a container interface",
            List.of(), List.of("interfaceSource:block|held_item|ui_id", "blockPos:int[3]", "item:string", "nbt:string", "uiId:string", "duration:int", "enableNbt:boolean", "interface:object"),
            List.of("The segment may start with this instead of show_structure"), "{\"type\":\"show_interface\",\"interfaceSource\":\"block\",\"blockPos\":[1,1,1],\"duration\":100}");
        add(schemas, "change_interface_slot", "Temporarily change mirrored interface slots",
            List.of("interfaceSlots:array"), List.of("duration:int"), List.of(), "{\"type\":\"change_interface_slot\",\"interfaceSlots\":[{\"slotIndex\":0,\"ingredientId\":\"minecraft:paper\"}]}");
        // number[2] produces a two-element numeric array schema, unlike the three-element
        // positions used by the world steps.
        add(schemas, "click_interface", "Simulate a click in the mirrored interface",
            List.of("pos:number[2]", "action:left|right"), List.of("duration:int"), List.of("pos uses normalized interface coordinates"), "{\"type\":\"click_interface\",\"pos\":[0.5,0.5],\"action\":\"left\"}");
        add(schemas, "set_interface_slots", "Set mirrored slots and ghosts",
            List.of(), List.of("slots:array", "ghosts:array", "replace:boolean"), List.of(), "{\"type\":\"set_interface_slots\",\"slots\":[]}");
        add(schemas, "set_interface_data", "Set or tween container data",
            List.of("data:array"), List.of("duration:int"), List.of(), "{\"type\":\"set_interface_data\",\"data\":[]}");
        add(schemas, "set_interface_context", "Set mirrored player context",
            List.of("player:object"), List.of(), List.of(), "{\"type\":\"set_interface_context\",\"player\":{}}");
        add(schemas, "interface_action", "Perform a semantic interface action",
            List.of("action:string"), List.of("target:object", "from:object", "to:object", "button:string", "duration:int", "cursor:boolean", "key:string", "chars:string", "scale:float", "count:int"),
            List.of("Use runtime-supported action names and explicit targets"), "{\"type\":\"interface_action\",\"action\":\"click\",\"target\":{\"slot\":0}}");
        add(schemas, "hide_interface", "Close the mirrored interface",
            List.of(), List.of("duration:int"), List.of(), "{\"type\":\"hide_interface\"}");
        add(schemas, "await_interface", "Wait for an interface goal",
            List.of("goal:object"), List.of("duration:int"), List.of(), "{\"type\":\"await_interface\",\"goal\":{}}");
        // Registered with no fields. It still receives the duration and attachKeyFrame properties
        // that contract() adds to every step.
        add(schemas, "next_scene", "Explicit no-op scene boundary marker",
            List.of(), List.of(), List.of(), "{\"type\":\"next_scene\"}");
        // Callers cannot change the returned map. The StepSchema values hold the List.of lists
        // passed to add(), which are immutable as well.
        return Collections.unmodifiableMap(schemas);
    }

    private static void add(Map<String, StepSchema> schemas, String type, String purpose,
                            List<String> required, List<String> optional, List<String> constraints, String example) {
        // The timing note is stored twice: as the last constraint, and as the description of the
        // duration property in the input schema.
        String timing = timingDescription(type);
        // The constraints passed in may be an immutable List.of, so they are copied before the
        // timing note is appended.
        List<String> documentedConstraints = new ArrayList<>(constraints);
        documentedConstraints.add(timing);
        JsonObject inputSchema = contract(required, optional);
        // This lookup always finds an object, because contract() adds a duration property to every
        // schema, including steps that do not list duration.
        inputSchema.getAsJsonObject("properties").getAsJsonObject("duration").addProperty("description", timing);
        schemas.put(type, new StepSchema(type, purpose, required, optional, extractEnums(required, optional),
            List.copyOf(documentedConstraints), example, inputSchema));
    }

    /**
     * Chooses the timing note for a step type. The explicit cases say whether duration blocks the
     * timeline, sets an on-screen lifetime, or is ignored. Types in none of the lists get the
     * non-blocking default.
     */
    private static String timingDescription(String type) {
        return switch (type) {
            case "idle" -> "Blocking wait: duration advances the timeline in ticks (default 20; 20 ticks = 1 second)";
            case "text", "shared_text" -> "Non-blocking: duration is text display lifetime in ticks (default 60), not elapsed timeline time. Accumulate waits before the next independent annotation, normally at least this duration";
            case "show_controls" -> "Non-blocking: duration is indicator lifetime in ticks (default 60); add idle for observation time";
            case "highlight_section" -> "Non-blocking: duration is outline lifetime in ticks (default 40); add idle for observation time";
            case "rotate_camera_y" -> "Blocking camera turn: duration waits this many ticks (default 20); duration=0 turns instantly";
            case "zoom_scene" -> "Blocking camera adjustment: duration advances the timeline in ticks (default 20)";
            case "interface_action" -> "Blocking action: duration advances the timeline (default 20 ticks for drag, 10 for other actions; minimum 1)";
            case "click_interface" -> "Blocking legacy click: consumes 1 tick; duration is ignored";
            case "show_interface" -> "Opening the interface consumes 1 blocking tick; duration is ignored. Add idle for reading or observation time";
            case "await_interface" -> "Interactive goal wait may be skipped or satisfied immediately; duration is ignored and is not a guaranteed reading delay";
            // For these steps, duration has no pacing effect, even though the contract still
            // accepts it as a non-negative integer.
            case "show_structure", "show_extra_structure", "set_block", "replace_blocks", "destroy_block",
                 "clear_entities", "clear_item_entities", "modify_entities_nbt", "modify_item_entities_nbt",
                 "modify_block_entity_nbt", "toggle_redstone_power", "set_interface_slots", "change_interface_slot",
                 "set_interface_context", "play_sound", "encapsulate_bounds", "next_scene", "indicate_redstone",
                 "indicate_success" -> "duration is not a general-purpose wait and is ignored by this step; add explicit idle for pacing. Configured entrance animations may schedule their own layer intervals";
            // For example, create_entity, move_section, spawn_particles and hide_interface fall
            // here: their duration starts an effect but does not hold back the next step.
            default -> "Non-blocking effect or animation: duration does not wait for completion; add explicit idle for pacing. Configured entrance animations may schedule their own layer intervals";
        };
    }

    /**
     * Builds the object schema for one step. required holds only the names of the required specs.
     * properties holds a sub-schema for every required and optional spec, plus duration and
     * attachKeyFrame for every step.
     */
    private static JsonObject contract(List<String> required, List<String> optional) {
        JsonObject schema = new JsonObject();
        schema.addProperty("type", "object");
        JsonObject fields = new JsonObject();
        JsonArray requiredNames = new JsonArray();
        for (String spec : required) {
            // Keeps only the part before the colon. For example, "structure:string" contributes
            // "structure" to the required list.
            requiredNames.add(spec.substring(0, spec.indexOf(':')));
        }
        // Required specs are processed first and optional ones after them. If the same name
        // appears twice, the later add replaces the earlier sub-schema.
        for (String spec : Stream.concat(required.stream(), optional.stream()).toList()) {
            int split = spec.indexOf(':');
            fields.add(spec.substring(0, split), fieldSchema(spec.substring(split + 1)));
        }
        // Added after the spec loop, so it replaces any duration spec from the lists. For idle,
        // "duration:int" would give {"type":"integer"}, which this line replaces with the same
        // type plus "minimum":0.
        fields.add("duration", JsonParser.parseString("{\"type\":\"integer\",\"minimum\":0}"));
        // Every step accepts attachKeyFrame as a boolean, even steps whose optional list does not
        // mention it.
        fields.add("attachKeyFrame", fieldSchema("boolean"));
        schema.add("properties", fields);
        schema.add("required", requiredNames);
        // Undeclared fields are allowed. validateFields also iterates only over the declared
        // properties, so unknown keys are never reported.
        schema.addProperty("additionalProperties", true);
        return schema;
    }

    /**
     * Maps one type token to a sub-schema. Fixed-length arrays recurse once to get the schema of
     * their items.
     */
    private static JsonObject fieldSchema(String type) {
        // LocalizedText accepts either a non-empty string or an object with at least one property
        // whose values are all strings, such as {"en_us":"Input"}.
        if ("LocalizedText".equals(type)) {
            return JsonParser.parseString("{\"anyOf\":[{\"type\":\"string\",\"minLength\":1},"
                + "{\"type\":\"object\",\"minProperties\":1,\"additionalProperties\":{\"type\":\"string\"}}]}\n").getAsJsonObject();
        }
        JsonObject field = new JsonObject();
        // Matches only int[n] or number[n]. For "int[3]", the substring between '[' and the final
        // ']' is "3", so the array must hold exactly three items, each with type "integer".
        if (type.matches("(int|number)\\[\\d+\\]")) {
            int size = Integer.parseInt(type.substring(type.indexOf('[') + 1, type.length() - 1));
            field.addProperty("type", "array");
            field.addProperty("minItems", size);
            field.addProperty("maxItems", size);
            field.add("items", fieldSchema(type.startsWith("int") ? "int" : "number"));
        } else if (type.contains("|")) {
            field.addProperty("type", "string");
            JsonArray values = new JsonArray();
            for (String value : type.split("\\|")) values.add(value);
            field.add("enum", values);
        } else {
            // int maps to integer and float maps to number. Any other token, such as boolean,
            // object, array, string or number, is passed through unchanged as the JSON type name.
            field.addProperty("type", switch (type) {
                case "int" -> "integer";
                case "float" -> "number";
                default -> type;
            });
            // Plain string fields must be non-empty. Enum strings and LocalizedText follow their
            // own rules above.
            if ("string".equals(type)) field.addProperty("minLength", 1);
        }
        return field;
    }

    /**
     * Checks one step object and returns all the issues it finds, each with a path such as
     * "$.scenes[0].steps[2].blockPos". Required fields are checked first, then the type of every
     * declared field that is present.
     */
    static List<AiSceneValidator.Issue> validateFields(com.google.gson.JsonObject step, String path) {
        List<AiSceneValidator.Issue> errors = new ArrayList<>();
        // A step whose type is missing or not a JSON string produces no issues here, and neither
        // does a type that is not in the catalog. This method checks only the fields of recognized
        // steps.
        if (!step.has("type") || !step.get("type").isJsonPrimitive() || !step.getAsJsonPrimitive("type").isString()) return errors;
        // Uses get() rather than getForAuthoring(), so shared_text steps are validated against
        // their contract.
        StepSchema contract = get(step.get("type").getAsString());
        if (contract == null) return errors;
        for (JsonElement name : contract.inputSchema().getAsJsonArray("required")) {
            String key = name.getAsString();
            // An explicit JSON null counts as missing, so {"structure":null} reports the required
            // field as missing.
            if (!step.has(key) || step.get(key).isJsonNull()) errors.add(new AiSceneValidator.Issue(
                path + "." + key, "STEP_CONTRACT: required field missing"));
        }
        // The loop covers the added duration and attachKeyFrame properties as well, so a negative
        // duration on any step is reported here.
        for (Map.Entry<String, JsonElement> entry : contract.inputSchema().getAsJsonObject("properties").entrySet()) {
            JsonElement value = step.get(entry.getKey());
            // Absent or null optional values are skipped. Missing required values were already
            // reported above, so they are not reported twice.
            if (value == null || value.isJsonNull()) continue;
            try {
                AiJsonSchema.validate(entry.getValue().getAsJsonObject(), value, path + "." + entry.getKey());
            } catch (IllegalArgumentException error) {
                errors.add(new AiSceneValidator.Issue(path + "." + entry.getKey(), "STEP_CONTRACT: " + error.getMessage()));
            }
        }
        return errors;
    }

    /**
     * Walks scenes[i].steps[j] and collects the issues from every step object. It returns an empty
     * list when scenes is missing or is not an array.
     */
    static List<AiSceneValidator.Issue> validateSceneFields(com.google.gson.JsonObject scene) {
        List<AiSceneValidator.Issue> errors = new ArrayList<>();
        // instanceof with a pattern is also false when get() returns null, so a missing key takes
        // the same early return.
        if (!(scene.get("scenes") instanceof JsonArray segments)) return errors;
        for (int i = 0; i < segments.size(); i++) {
            // Segments that are not objects, or that have no steps array, are skipped without an
            // issue.
            if (!(segments.get(i) instanceof com.google.gson.JsonObject segment)
                || !(segment.get("steps") instanceof JsonArray steps)) continue;
            for (int j = 0; j < steps.size(); j++) {
                // Entries that are not JSON objects are skipped, but j keeps counting, so paths
                // still match the original array positions.
                if (steps.get(j) instanceof com.google.gson.JsonObject step) {
                    errors.addAll(validateFields(step, "$.scenes[" + i + "].steps[" + j + "]"));
                }
            }
        }
        return errors;
    }

    /**
     * Collects the fields whose type lists values joined by '|'. For example,
     * "distribution:point|box|sphere" maps distribution to [point, box, sphere]. Scalar and array
     * types add nothing.
     */
    private static Map<String, List<String>> extractEnums(List<String> required, List<String> optional) {
        Map<String, List<String>> enums = new LinkedHashMap<>();
        for (String field : Stream.concat(required.stream(), optional.stream()).toList()) {
            int separator = field.indexOf(':');
            // Specs without a colon (index -1) or with an empty name (index 0) are ignored here.
            if (separator < 1) continue;
            String values = field.substring(separator + 1);
            if (values.contains("|")) {
                enums.put(field.substring(0, separator), List.of(values.split("\\|")));
            }
        }
        // The map keeps the order in which specs were listed, required fields first, and callers
        // cannot change it.
        return Collections.unmodifiableMap(enums);
    }
}
