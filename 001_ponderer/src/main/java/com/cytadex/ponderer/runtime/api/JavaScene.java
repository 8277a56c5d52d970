/*
 * Builds one DslScene scene segment from Java calls instead of parsed data. Each public JavaScene
 * method creates a fresh inner Step, which fills one DslStep and appends it to the shared steps
 * list through add, so steps keep call order. keyframe() and fields() instead hand the Step back
 * so the caller can finish it with one action method; a Step that is never finished is never
 * appended. build() is meant to run after all steps are added: it rejects repeated explicit ids,
 * gives every id-less step an id derived from its content, and copies the list into the segment it
 * returns. CODEC is used both for that hashing and for the JSON parsing in fields().
 */
package com.cytadex.ponderer.runtime.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;

public final class JavaScene {
    /**
     * Default Gson options plus the LocalizedText adapter. Because serializeNulls is not enabled,
     * null step fields are left out of the JSON tree, so unset fields do not affect the ids
     * derived in build().
     */
    private static final Gson CODEC = new GsonBuilder().registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
    /**
     * Created once per JavaScene and returned by every build() call. The constructor sets only its
     * id and title, and each build() overwrites its steps.
     */
    private final DslScene.SceneSegment segment = new DslScene.SceneSegment();
    /**
     * Steps in call order, appended only by Step.add and emptyStep. It may hold null entries;
     * build() skips them for id handling but keeps them in the output.
     */
    private final List<DslScene.DslStep> steps = new ArrayList<>();

    public JavaScene(String id, LocalizedText title) {
        // Only id and title are set here; the segment's steps stay unset until build() runs.
        this.segment.id = id;
        this.segment.title = title;
    }

    /**
     * Starts a step marked as a keyframe but does not add it. The caller must end the chain with
     * an action method, as in keyframe().idle(20); otherwise the step is silently dropped.
     */
    public Step keyframe() {
        return new Step().keyframe();
    }

    /**
     * Starts a step whose content comes from the given JSON. Like keyframe(), it adds nothing
     * until an action method is called on the returned Step.
     */
    public Step fields(JsonObject fields) {
        return new Step().fields(fields);
    }

    /**
     * Adds a step of an arbitrary type in one call. The parameters object is deep-copied, so later
     * changes to the caller's JsonObject do not reach the step.
     */
    public void javaStep(String type, JsonObject parameters) {
        new Step().javaStep(type, parameters);
    }

    /**
     * Adds a step built wholly from JSON. The given type is applied after parsing, so it overrides
     * any type field inside the JSON.
     */
    public void raw(String type, JsonObject fields) {
        new Step().raw(type, fields);
    }

    /**
     * Running this twice keeps the ids generated the first time, because the second loop only
     * touches steps whose id is still null.
     */
    public DslScene.SceneSegment build() {
        HashSet<String> used = new HashSet<>();
        for (DslScene.DslStep step : this.steps) {
            // This first pass registers explicit ids only, so the generated ids below can never
            // collide with one. Two steps given the same explicit id fail here, before any id is
            // generated.
            if (step != null && step.id != null && !used.add(step.id)) throw new IllegalStateException("Duplicate internal step identity");
        }
        // Steps without an id get a stable one derived from their canonical content; repeats get a numeric suffix.
        for (DslScene.DslStep step : this.steps) {
            // Null entries from emptyStep are skipped here too, and steps that already have an id
            // keep it.
            if (step != null && step.id == null) {
                // Serializes the step through CODEC to get every non-null field, the type
                // included.
                JsonObject fields = CODEC.toJsonTree(step).getAsJsonObject();
                // Dropping id and attachKeyFrame makes the hash depend only on what the step does.
                // For example, a keyframe idle(20) and a plain idle(20) hash alike and are told
                // apart only by the suffix.
                fields.remove("id");
                fields.remove("attachKeyFrame");
                // canonical sorts object keys so that field order cannot change the hash.
                // UUID.nameUUIDFromBytes yields a name-based (MD5) UUID of the UTF-8 text, and
                // stripping its dashes leaves 32 hex digits after the java_ prefix.
                String base = "java_" + UUID.nameUUIDFromBytes(canonical(fields).toString().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                String id = base;
                // Suffixes start at 2: three identical idle(20) steps become base, base_2 and
                // base_3 in list order. Any candidate already taken, including by an explicit id,
                // is skipped.
                int occurrence = 2;
                while (!used.add(id)) id = base + "_" + occurrence++;
                step.id = id;
            }
        }
        // Copies into a new list, so steps added after build() only reach the segment after
        // another build().
        this.segment.steps = new ArrayList<>(this.steps);
        return this.segment;
    }

    /**
     * Returns a copy in which every object, at any depth, has its keys in natural String order via
     * TreeMap. Arrays keep their element order, and primitives and JSON null are returned
     * unchanged.
     */
    private static JsonElement canonical(JsonElement value) {
        if (value.isJsonObject()) {
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            // Keys are unique within one JsonObject, so the TreeMap drops no entries.
            value.getAsJsonObject().entrySet().forEach(entry -> sorted.put(entry.getKey(), entry.getValue()));
            JsonObject result = new JsonObject();
            sorted.forEach((key, child) -> result.add(key, canonical(child)));
            return result;
        }
        if (value.isJsonArray()) {
            JsonArray result = new JsonArray();
            value.getAsJsonArray().forEach(child -> result.add(canonical(child)));
            return result;
        }
        return value;
    }

    /**
     * This and every public method below, down to nextScene, wraps one Step action. It creates a
     * Step and finishes it at once, so the step is appended immediately with no keyframe flag.
     */
    public void showStructure(String structure, class_2338 blockPos, class_2338 blockPos2, Float scale, Float rotation) {
        new Step().showStructure(structure, blockPos, blockPos2, scale, rotation);
    }

    /**
     * A null duration leaves the field unset, and it is then absent from the JSON that build()
     * hashes.
     */
    public void idle(Integer duration) {
        new Step().idle(duration);
    }

    /**
     * Takes a LocalizedText, whereas sharedText takes a plain key string for the same kind of
     * placement.
     */
    public void showText(LocalizedText text, class_243 point, Integer duration, String color, Boolean placeNearTarget) {
        new Step().showText(text, point, duration, color, placeNearTarget);
    }

    public void sharedText(String key, class_243 point, Integer duration, String color, Boolean placeNearTarget) {
        new Step().sharedText(key, point, duration, color, placeNearTarget);
    }

    public void showControls(class_243 point, String direction, Integer duration, String action, String item, String nbt, Boolean whileSneaking, Boolean whileCTRL) {
        new Step().showControls(point, direction, duration, action, item, nbt, whileSneaking, whileCTRL);
    }

    /**
     * Takes a single position; unlike showStructure, there is no second corner.
     */
    public void showExtraStructure(String structure, class_2338 blockPos, Float rotation, Boolean replaceAir, Boolean immediateDisplay, Boolean spawnParticles, String entranceAnimation, Integer entranceDuration, Integer entranceInterval, Boolean smartDisplay, String linkId, String direction) {
        new Step().showExtraStructure(structure, blockPos, rotation, replaceAir, immediateDisplay, spawnParticles, entranceAnimation, entranceDuration, entranceInterval, smartDisplay, linkId, direction);
    }

    public void createEntity(String entity, class_243 pos, class_243 lookAt, Float yaw, Float pitch, String nbt, String linkId, String entranceAnimation, Integer entranceDuration, String direction) {
        new Step().createEntity(entity, pos, lookAt, yaw, pitch, nbt, linkId, entranceAnimation, entranceDuration, direction);
    }

    public void createItemEntity(String item, Integer count, class_243 pos, class_243 motion, String nbt, String linkId) {
        new Step().createItemEntity(item, count, pos, motion, nbt, linkId);
    }

    public void rotateCameraY(Float degrees, Float degreesX, Integer duration) {
        new Step().rotateCameraY(degrees, degreesX, duration);
    }

    public void highlightSection(String color, class_2338 blockPos, class_2338 blockPos2, Integer duration) {
        new Step().highlightSection(color, blockPos, blockPos2, duration);
    }

    public void encapsulateBounds(class_2338 bounds) {
        new Step().encapsulateBounds(bounds);
    }

    public void playSound(String sound, Float soundVolume, Float pitch, String source) {
        new Step().playSound(sound, soundVolume, pitch, source);
    }

    /**
     * blockProperties is passed through as the same Map object.
     */
    public void setBlock(String block, Map<String, String> blockProperties, class_2338 blockPos, class_2338 blockPos2, String nbt, Boolean immediateDisplay, Boolean spawnParticles, String entranceAnimation, Integer entranceDuration, Integer entranceInterval, Boolean smartDisplay, String linkId, String direction) {
        new Step().setBlock(block, blockProperties, blockPos, blockPos2, nbt, immediateDisplay, spawnParticles, entranceAnimation, entranceDuration, entranceInterval, smartDisplay, linkId, direction);
    }

    public void destroyBlock(class_2338 blockPos, class_2338 blockPos2, Boolean destroyParticles) {
        new Step().destroyBlock(blockPos, blockPos2, destroyParticles);
    }

    public void replaceBlocks(String block, Map<String, String> blockProperties, class_2338 blockPos, class_2338 blockPos2, Boolean spawnParticles) {
        new Step().replaceBlocks(block, blockProperties, blockPos, blockPos2, spawnParticles);
    }

    public void hideSection(class_2338 blockPos, class_2338 blockPos2, Integer duration, String direction) {
        new Step().hideSection(blockPos, blockPos2, duration, direction);
    }

    public void showSectionAndMerge(class_2338 blockPos, class_2338 blockPos2, String linkId, Integer duration, String direction, String entranceAnimation, Integer entranceDuration, Integer entranceInterval, Boolean smartDisplay) {
        new Step().showSectionAndMerge(blockPos, blockPos2, linkId, duration, direction, entranceAnimation, entranceDuration, entranceInterval, smartDisplay);
    }

    public void rotateSection(String linkId, class_2338 blockPos, class_2338 blockPos2, Float rotX, Float rotY, Float rotZ, Integer duration) {
        new Step().rotateSection(linkId, blockPos, blockPos2, rotX, rotY, rotZ, duration);
    }

    public void moveSection(String linkId, class_2338 blockPos, class_2338 blockPos2, class_243 offset, Integer duration) {
        new Step().moveSection(linkId, blockPos, blockPos2, offset, duration);
    }

    public void toggleRedstonePower(class_2338 blockPos, class_2338 blockPos2) {
        new Step().toggleRedstonePower(blockPos, blockPos2);
    }

    public void modifyBlockEntity(Map<String, String> blockProperties, String nbt, Boolean reDrawBlocks, class_2338 blockPos, class_2338 blockPos2) {
        new Step().modifyBlockEntity(blockProperties, nbt, reDrawBlocks, blockPos, blockPos2);
    }

    public void indicateRedstone(class_2338 blockPos) {
        new Step().indicateRedstone(blockPos);
    }

    public void indicateSuccess(class_2338 blockPos) {
        new Step().indicateSuccess(blockPos);
    }

    public void spawnParticles(String particle, class_243 pos, String distribution, class_243 spread, class_243 motion, Integer count, Integer duration) {
        new Step().spawnParticles(particle, pos, distribution, spread, motion, count, duration);
    }

    public void clearEntities(Boolean fullScene, String entity, String linkId, class_2338 blockPos, class_2338 blockPos2, String entranceAnimation, Integer entranceDuration, String direction) {
        new Step().clearEntities(fullScene, entity, linkId, blockPos, blockPos2, entranceAnimation, entranceDuration, direction);
    }

    public void clearItemEntities(Boolean fullScene, String item, String linkId, class_2338 blockPos, class_2338 blockPos2) {
        new Step().clearItemEntities(fullScene, item, linkId, blockPos, blockPos2);
    }

    public void modifyEntitiesNbt(Boolean fullScene, String entity, String linkId, String nbt, class_2338 blockPos, class_2338 blockPos2, class_243 offset, Integer duration, Boolean walkAnimation) {
        new Step().modifyEntitiesNbt(fullScene, entity, linkId, nbt, blockPos, blockPos2, offset, duration, walkAnimation);
    }

    public void modifyItemEntitiesNbt(Boolean fullScene, String item, String linkId, String nbt, class_2338 blockPos, class_2338 blockPos2) {
        new Step().modifyItemEntitiesNbt(fullScene, item, linkId, nbt, blockPos, blockPos2);
    }

    public void zoomScene(Float scale, class_243 point, Integer duration) {
        new Step().zoomScene(scale, point, duration);
    }

    /**
     * Appends a step carrying only its type.
     */
    public void nextScene() {
        new Step().nextScene();
    }

    /**
     * Appends a null placeholder rather than a step. build() copies it into segment.steps as a
     * null entry and gives it no id.
     */
    public void emptyStep() {
        this.steps.add(null);
    }

    /**
     * Returns the values of method_10263, method_10264 and method_10260, in that order, as an
     * immutable List.of list. A null position returns null, so the step field stays unset.
     */
    private static List<Integer> coordinates(class_2338 pos) {
        return pos == null ? null : List.of(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /**
     * Same conversion for class_243, reading field_1352, field_1351 and field_1350 in that order
     * into a Double list, or returning null for a null position.
     */
    private static List<Double> coordinates(class_243 pos) {
        return pos == null ? null : List.of(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /**
     * Kept at run time so it can be read by reflection. On each action method of Step, type equals
     * the string that method passes to add, and fields names the DslStep fields the method writes.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Action {
        String type();

        String[] fields();
    }

    /**
     * Builder for one DslStep, bound to its enclosing JavaScene. Its constructor is private, so
     * instances come only from the JavaScene methods above.
     */
    public final class Step {
        /**
         * Not final because fields() swaps in a freshly parsed DslStep. Once the step is added,
         * the scene's list holds this same object.
         */
        private DslScene.DslStep step = new DslScene.DslStep();
        /**
         * Set by add. It stops the same Step from being appended twice and stops fields() from
         * replacing a step that is already in the list.
         */
        private boolean added;

        private Step() {
        }

        public Step keyframe() {
            // Sets the flag on the current DslStep; a later fields() call carries it over to the
            // parsed replacement.
            this.step.attachKeyFrame = true;
            return this;
        }

        /**
         * Parses a deep copy of the JSON into a new DslStep and replaces everything set so far. An
         * already set id and keyframe flag are reapplied and win over the JSON's own values. For
         * example, keyframe().fields(json) stays a keyframe even when json has attachKeyFrame
         * false.
         */
        public Step fields(JsonObject fields) {
            if (this.added) throw new IllegalStateException("Step already added: " + this.step.id);
            String id = this.step.id;
            Boolean keyframe = this.step.attachKeyFrame;
            this.step = CODEC.fromJson(fields.deepCopy(), DslScene.DslStep.class);
            if (id != null) this.step.id = id;
            if (keyframe != null) this.step.attachKeyFrame = keyframe;
            return this;
        }

        /**
         * Every action method ends here. The type is set last, so it overrides a type coming from
         * fields(), and the live DslStep object is what gets appended.
         */
        private void add(String type) {
            if (this.added) throw new IllegalStateException("Step already added: " + this.step.id);
            this.step.type = type;
            JavaScene.this.steps.add(this.step);
            this.added = true;
        }

        public void javaStep(String type, JsonObject parameters) {
            // Parameters go into their own field rather than through fields(), and are deep-copied
            // so the caller can reuse its object.
            this.step.parameters = parameters == null ? null : parameters.deepCopy();
            add(type);
        }

        public void raw(String type, JsonObject fields) {
            // fields() must run before add so that the parsed step is the one appended. A keyframe
            // flag already set on this Step survives the parse.
            fields(fields);
            add(type);
        }

        @Action(type = "show_structure", fields = {"structure", "blockPos", "blockPos2", "scale", "rotation"})
        public void showStructure(String structure, class_2338 blockPos, class_2338 blockPos2, Float scale, Float rotation) {
            // Each action method copies all of its arguments onto the current DslStep, even nulls,
            // and then calls add. After fields(json), a null argument therefore clears that JSON
            // value for every listed field, while fields outside the list keep what the JSON gave.
            this.step.structure = structure;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.scale = scale;
            this.step.rotation = rotation;
            add("show_structure");
        }

        @Action(type = "idle", fields = {"duration"})
        public void idle(Integer duration) {
            // Only duration is written; any other field set through a prior fields() call is kept.
            this.step.duration = duration;
            add("idle");
        }

        @Action(type = "text", fields = {"text", "point", "duration", "color", "placeNearTarget"})
        public void showText(LocalizedText text, class_243 point, Integer duration, String color, Boolean placeNearTarget) {
            this.step.text = text;
            this.step.point = coordinates(point);
            this.step.duration = duration;
            this.step.color = color;
            this.step.placeNearTarget = placeNearTarget;
            add("text");
        }

        @Action(type = "shared_text", fields = {"key", "point", "duration", "color", "placeNearTarget"})
        public void sharedText(String key, class_243 point, Integer duration, String color, Boolean placeNearTarget) {
            // Writes the key string where showText writes a LocalizedText; point, duration, color
            // and placeNearTarget are filled the same way in both.
            this.step.key = key;
            this.step.point = coordinates(point);
            this.step.duration = duration;
            this.step.color = color;
            this.step.placeNearTarget = placeNearTarget;
            add("shared_text");
        }

        @Action(type = "show_controls", fields = {"point", "direction", "duration", "action", "item", "nbt", "whileSneaking", "whileCTRL"})
        public void showControls(class_243 point, String direction, Integer duration, String action, String item, String nbt, Boolean whileSneaking, Boolean whileCTRL) {
            // The point goes through the class_243 overload, so it is stored as a three-element
            // Double list.
            this.step.point = coordinates(point);
            this.step.direction = direction;
            this.step.duration = duration;
            this.step.action = action;
            this.step.item = item;
            this.step.nbt = nbt;
            this.step.whileSneaking = whileSneaking;
            this.step.whileCTRL = whileCTRL;
            add("show_controls");
        }

        @Action(type = "show_extra_structure", fields = {"structure", "blockPos", "rotation", "replaceAir", "immediateDisplay", "spawnParticles", "entranceAnimation", "entranceDuration", "entranceInterval", "smartDisplay", "linkId", "direction"})
        public void showExtraStructure(String structure, class_2338 blockPos, Float rotation, Boolean replaceAir, Boolean immediateDisplay, Boolean spawnParticles, String entranceAnimation, Integer entranceDuration, Integer entranceInterval, Boolean smartDisplay, String linkId, String direction) {
            this.step.structure = structure;
            // Only the first corner is written, so a blockPos2 from a prior fields() call is kept.
            this.step.blockPos = coordinates(blockPos);
            this.step.rotation = rotation;
            this.step.replaceAir = replaceAir;
            this.step.immediateDisplay = immediateDisplay;
            this.step.spawnParticles = spawnParticles;
            this.step.entranceAnimation = entranceAnimation;
            this.step.entranceDuration = entranceDuration;
            this.step.entranceInterval = entranceInterval;
            this.step.smartDisplay = smartDisplay;
            this.step.linkId = linkId;
            this.step.direction = direction;
            add("show_extra_structure");
        }

        @Action(type = "create_entity", fields = {"entity", "pos", "lookAt", "yaw", "pitch", "nbt", "linkId", "entranceAnimation", "entranceDuration", "direction"})
        public void createEntity(String entity, class_243 pos, class_243 lookAt, Float yaw, Float pitch, String nbt, String linkId, String entranceAnimation, Integer entranceDuration, String direction) {
            this.step.entity = entity;
            // pos and lookAt both use the class_243 overload, while showStructure's block
            // positions use the class_2338 overload and become Integer lists.
            this.step.pos = coordinates(pos);
            this.step.lookAt = coordinates(lookAt);
            this.step.yaw = yaw;
            this.step.pitch = pitch;
            this.step.nbt = nbt;
            this.step.linkId = linkId;
            this.step.entranceAnimation = entranceAnimation;
            this.step.entranceDuration = entranceDuration;
            this.step.direction = direction;
            add("create_entity");
        }

        @Action(type = "create_item_entity", fields = {"item", "count", "pos", "motion", "nbt", "linkId"})
        public void createItemEntity(String item, Integer count, class_243 pos, class_243 motion, String nbt, String linkId) {
            this.step.item = item;
            // count is stored as given; null leaves it unset.
            this.step.count = count;
            this.step.pos = coordinates(pos);
            this.step.motion = coordinates(motion);
            this.step.nbt = nbt;
            this.step.linkId = linkId;
            add("create_item_entity");
        }

        @Action(type = "rotate_camera_y", fields = {"degrees", "degreesX", "duration"})
        public void rotateCameraY(Float degrees, Float degreesX, Integer duration) {
            this.step.degrees = degrees;
            this.step.degreesX = degreesX;
            this.step.duration = duration;
            add("rotate_camera_y");
        }

        @Action(type = "highlight_section", fields = {"color", "blockPos", "blockPos2", "duration"})
        public void highlightSection(String color, class_2338 blockPos, class_2338 blockPos2, Integer duration) {
            this.step.color = color;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.duration = duration;
            add("highlight_section");
        }

        @Action(type = "encapsulate_bounds", fields = {"bounds"})
        public void encapsulateBounds(class_2338 bounds) {
            // bounds is a single position, converted the same way as blockPos.
            this.step.bounds = coordinates(bounds);
            add("encapsulate_bounds");
        }

        @Action(type = "play_sound", fields = {"sound", "soundVolume", "pitch", "source"})
        public void playSound(String sound, Float soundVolume, Float pitch, String source) {
            this.step.sound = sound;
            this.step.soundVolume = soundVolume;
            this.step.pitch = pitch;
            this.step.source = source;
            add("play_sound");
        }

        @Action(type = "set_block", fields = {"block", "blockProperties", "blockPos", "blockPos2", "nbt", "immediateDisplay", "spawnParticles", "entranceAnimation", "entranceDuration", "entranceInterval", "smartDisplay", "linkId", "direction"})
        public void setBlock(String block, Map<String, String> blockProperties, class_2338 blockPos, class_2338 blockPos2, String nbt, Boolean immediateDisplay, Boolean spawnParticles, String entranceAnimation, Integer entranceDuration, Integer entranceInterval, Boolean smartDisplay, String linkId, String direction) {
            this.step.block = block;
            // The Map is stored by reference, so later changes the caller makes to it show up in
            // the step and in any id hashed afterwards.
            this.step.blockProperties = blockProperties;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.nbt = nbt;
            this.step.immediateDisplay = immediateDisplay;
            this.step.spawnParticles = spawnParticles;
            this.step.entranceAnimation = entranceAnimation;
            this.step.entranceDuration = entranceDuration;
            this.step.entranceInterval = entranceInterval;
            this.step.smartDisplay = smartDisplay;
            this.step.linkId = linkId;
            this.step.direction = direction;
            add("set_block");
        }

        @Action(type = "destroy_block", fields = {"blockPos", "blockPos2", "destroyParticles"})
        public void destroyBlock(class_2338 blockPos, class_2338 blockPos2, Boolean destroyParticles) {
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            // Only the two corners and the particle flag are written; no duration is carried.
            this.step.destroyParticles = destroyParticles;
            add("destroy_block");
        }

        @Action(type = "replace_blocks", fields = {"block", "blockProperties", "blockPos", "blockPos2", "spawnParticles"})
        public void replaceBlocks(String block, Map<String, String> blockProperties, class_2338 blockPos, class_2338 blockPos2, Boolean spawnParticles) {
            this.step.block = block;
            // Shares the block and blockProperties fields with setBlock, but has no nbt or
            // entrance options.
            this.step.blockProperties = blockProperties;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.spawnParticles = spawnParticles;
            add("replace_blocks");
        }

        @Action(type = "hide_section", fields = {"blockPos", "blockPos2", "duration", "direction"})
        public void hideSection(class_2338 blockPos, class_2338 blockPos2, Integer duration, String direction) {
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.duration = duration;
            this.step.direction = direction;
            add("hide_section");
        }

        @Action(type = "show_section_and_merge", fields = {"blockPos", "blockPos2", "linkId", "duration", "direction", "entranceAnimation", "entranceDuration", "entranceInterval", "smartDisplay"})
        public void showSectionAndMerge(class_2338 blockPos, class_2338 blockPos2, String linkId, Integer duration, String direction, String entranceAnimation, Integer entranceDuration, Integer entranceInterval, Boolean smartDisplay) {
            // Both corners are written, and linkId is stored alongside them in the same step.
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.linkId = linkId;
            this.step.duration = duration;
            this.step.direction = direction;
            this.step.entranceAnimation = entranceAnimation;
            this.step.entranceDuration = entranceDuration;
            this.step.entranceInterval = entranceInterval;
            this.step.smartDisplay = smartDisplay;
            add("show_section_and_merge");
        }

        @Action(type = "rotate_section", fields = {"linkId", "blockPos", "blockPos2", "rotX", "rotY", "rotZ", "duration"})
        public void rotateSection(String linkId, class_2338 blockPos, class_2338 blockPos2, Float rotX, Float rotY, Float rotZ, Integer duration) {
            this.step.linkId = linkId;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            // The three rotation values are stored independently; a null one leaves that axis
            // unset.
            this.step.rotX = rotX;
            this.step.rotY = rotY;
            this.step.rotZ = rotZ;
            this.step.duration = duration;
            add("rotate_section");
        }

        @Action(type = "move_section", fields = {"linkId", "blockPos", "blockPos2", "offset", "duration"})
        public void moveSection(String linkId, class_2338 blockPos, class_2338 blockPos2, class_243 offset, Integer duration) {
            this.step.linkId = linkId;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            // offset uses the class_243 overload, unlike the block corners next to it.
            this.step.offset = coordinates(offset);
            this.step.duration = duration;
            add("move_section");
        }

        @Action(type = "toggle_redstone_power", fields = {"blockPos", "blockPos2"})
        public void toggleRedstonePower(class_2338 blockPos, class_2338 blockPos2) {
            // Only the two corners are written; no duration or other option is carried.
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            add("toggle_redstone_power");
        }

        @Action(type = "modify_block_entity_nbt", fields = {"blockProperties", "nbt", "reDrawBlocks", "blockPos", "blockPos2"})
        public void modifyBlockEntity(Map<String, String> blockProperties, String nbt, Boolean reDrawBlocks, class_2338 blockPos, class_2338 blockPos2) {
            // The step type string and the annotation both say modify_block_entity_nbt, and it
            // writes blockProperties, nbt and reDrawBlocks together with both corners.
            this.step.blockProperties = blockProperties;
            this.step.nbt = nbt;
            this.step.reDrawBlocks = reDrawBlocks;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            add("modify_block_entity_nbt");
        }

        @Action(type = "indicate_redstone", fields = {"blockPos"})
        public void indicateRedstone(class_2338 blockPos) {
            // Only blockPos is written, so a blockPos2 from a prior fields() call is kept.
            this.step.blockPos = coordinates(blockPos);
            add("indicate_redstone");
        }

        @Action(type = "indicate_success", fields = {"blockPos"})
        public void indicateSuccess(class_2338 blockPos) {
            this.step.blockPos = coordinates(blockPos);
            add("indicate_success");
        }

        @Action(type = "spawn_particles", fields = {"particle", "pos", "distribution", "spread", "motion", "count", "duration"})
        public void spawnParticles(String particle, class_243 pos, String distribution, class_243 spread, class_243 motion, Integer count, Integer duration) {
            this.step.particle = particle;
            // pos, spread and motion all use the class_243 overload and become Double lists.
            this.step.pos = coordinates(pos);
            this.step.distribution = distribution;
            this.step.spread = coordinates(spread);
            this.step.motion = coordinates(motion);
            this.step.count = count;
            this.step.duration = duration;
            add("spawn_particles");
        }

        @Action(type = "clear_entities", fields = {"fullScene", "entity", "linkId", "blockPos", "blockPos2", "entranceAnimation", "entranceDuration", "direction"})
        public void clearEntities(Boolean fullScene, String entity, String linkId, class_2338 blockPos, class_2338 blockPos2, String entranceAnimation, Integer entranceDuration, String direction) {
            // fullScene is stored as a nullable Boolean; null leaves it unset rather than false.
            this.step.fullScene = fullScene;
            this.step.entity = entity;
            this.step.linkId = linkId;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.entranceAnimation = entranceAnimation;
            this.step.entranceDuration = entranceDuration;
            this.step.direction = direction;
            add("clear_entities");
        }

        @Action(type = "clear_item_entities", fields = {"fullScene", "item", "linkId", "blockPos", "blockPos2"})
        public void clearItemEntities(Boolean fullScene, String item, String linkId, class_2338 blockPos, class_2338 blockPos2) {
            this.step.fullScene = fullScene;
            this.step.item = item;
            this.step.linkId = linkId;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            add("clear_item_entities");
        }

        @Action(type = "modify_entities_nbt", fields = {"fullScene", "entity", "linkId", "nbt", "blockPos", "blockPos2", "offset", "duration", "walkAnimation"})
        public void modifyEntitiesNbt(Boolean fullScene, String entity, String linkId, String nbt, class_2338 blockPos, class_2338 blockPos2, class_243 offset, Integer duration, Boolean walkAnimation) {
            // offset and duration are stored next to the nbt, and walkAnimation is kept as its own
            // flag.
            this.step.fullScene = fullScene;
            this.step.entity = entity;
            this.step.linkId = linkId;
            this.step.nbt = nbt;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            this.step.offset = coordinates(offset);
            this.step.duration = duration;
            this.step.walkAnimation = walkAnimation;
            add("modify_entities_nbt");
        }

        @Action(type = "modify_item_entities_nbt", fields = {"fullScene", "item", "linkId", "nbt", "blockPos", "blockPos2"})
        public void modifyItemEntitiesNbt(Boolean fullScene, String item, String linkId, String nbt, class_2338 blockPos, class_2338 blockPos2) {
            // The item counterpart of modifyEntitiesNbt, with no offset, duration or
            // walkAnimation.
            this.step.fullScene = fullScene;
            this.step.item = item;
            this.step.linkId = linkId;
            this.step.nbt = nbt;
            this.step.blockPos = coordinates(blockPos);
            this.step.blockPos2 = coordinates(blockPos2);
            add("modify_item_entities_nbt");
        }

        @Action(type = "zoom_scene", fields = {"scale", "point", "duration"})
        public void zoomScene(Float scale, class_243 point, Integer duration) {
            // scale is the same DslStep field that showStructure writes.
            this.step.scale = scale;
            this.step.point = coordinates(point);
            this.step.duration = duration;
            add("zoom_scene");
        }

        @Action(type = "next_scene", fields = {})
        public void nextScene() {
            // Nothing but the type is set. Every nextScene step therefore hashes the same in
            // build(), and repeats are told apart only by their suffixes.
            add("next_scene");
        }
    }
}
