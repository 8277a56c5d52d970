/*
 * Gathers custom tag definitions from the scenes' customTags maps and keeps only
 * ponderer-namespace ids that pass the name rules. register adds each one to the Ponder tag
 * registry. collect merges per-scene maps, and the first scene to define an id wins. forScene also
 * adds definitions for tags a scene lists but does not define. encode and decode round-trip maps
 * through Gson, and copy uses that round trip to make a deep copy.
 */
package com.cytadex.ponderer.ponder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Navigation-tag registry for collected custom-namespace tags.
 */
public final class CustomPonderTags {
    /** The broad tag namespace; not a valid per-tag identifier by itself. */
    public static final String PREFIX = "ponderer:";
    /**
     * Older ids keep names under "custom/"; isCustomId accepts them with any non-empty remainder,
     * and editorName strips the prefix.
     */
    private static final String LEGACY_PATH_PREFIX = "custom/";
    /** Single-segment lowercase names copied into navigation registry keys. */
    private static final Pattern NAME = Pattern.compile("[a-z0-9_.-]+");
    /**
     * The LocalizedText adapter is registered so values of that type are read and written through
     * it.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter())
            .create();
    /**
     * Declared as LinkedHashMap so decoded maps keep their JSON key order.
     */
    private static final Type MAP_TYPE =
            new TypeToken<LinkedHashMap<String, DslScene.CustomTag>>() {}.getType();

    private CustomPonderTags() {}

    public static boolean isName(@Nullable String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /** Strips the legacy path prefix and flattens remaining slashes into an editor name. */
    public static String editorName(String id) {
        // E.g. "ponderer:custom/a/b" gives path "custom/a/b", then "a/b", then "a_b";
        // "ponderer:glass" stays "glass".
        String path = new class_2960(id).method_12832();
        if (path.startsWith(LEGACY_PATH_PREFIX)) path = path.substring(LEGACY_PATH_PREFIX.length());
        return path.replace('/', '_');
    }

    public static boolean isCustomId(@Nullable String id) {
        // Attribution tags are excluded first, even if they are in the ponderer namespace.
        if (PondererAttribution.isTag(id)) return false;
        var location = id == null ? null : class_2960.method_12829(id);
        // E.g. "ponderer:glass" is accepted, "ponderer:a/b" is rejected because NAME allows no
        // slash, "ponderer:custom/a/b" is accepted, and "ponderer:custom/" is rejected because
        // nothing follows the prefix.
        return location != null && "ponderer".equals(location.method_12836())
                && (isName(location.method_12832()) || location.method_12832().startsWith(LEGACY_PATH_PREFIX)
                        && location.method_12832().length() > LEGACY_PATH_PREFIX.length());
    }

    public static Map<String, DslScene.CustomTag> ownedBy(@Nullable DslScene scene) {
        // Returns the scene's own map, not a copy, so changes to the result change the scene.
        return scene == null || scene.customTags == null ? Map.of() : scene.customTags;
    }

    /** First valid tag id wins. */
    public static Map<String, DslScene.CustomTag> collect(Collection<DslScene> scenes) {
        Map<String, DslScene.CustomTag> result = new LinkedHashMap<>();
        // Non-custom ids and null definitions are skipped; putIfAbsent keeps the earliest scene's
        // definition for a duplicate id.
        for (DslScene scene : scenes) ownedBy(scene).forEach((id, definition) -> {
            if (isCustomId(id) && definition != null) result.putIfAbsent(id, definition);
        });
        return result;
    }

    /** Definitions displayable in a scene's tag column, including unassigned owned tags. */
    public static Map<String, DslScene.CustomTag> forScene(DslScene scene) {
        // The scene's own definitions come first and win over another scene's definition of the
        // same id.
        Map<String, DslScene.CustomTag> result = new LinkedHashMap<>(collect(List.of(scene)));
        if (scene.tags != null) {
            // All scenes are scanned only when the scene lists tags; listed ids defined by no
            // scene are left out.
            Map<String, DslScene.CustomTag> all = collect(SceneRuntime.getScenes());
            for (String id : scene.tags) if (all.containsKey(id)) result.putIfAbsent(id, all.get(id));
        }
        return result;
    }

    public static String encode(@Nullable Map<String, DslScene.CustomTag> definitions) {
        // A null map encodes as "{}".
        return GSON.toJson(definitions == null ? Map.of() : definitions, MAP_TYPE);
    }

    public static Map<String, DslScene.CustomTag> decode(String json) {
        Map<String, DslScene.CustomTag> result = GSON.fromJson(json, MAP_TYPE);
        // Gson yields null for empty input, which is replaced here with an empty mutable map.
        return result == null ? new LinkedHashMap<>() : result;
    }

    public static Map<String, DslScene.CustomTag> copy(@Nullable Map<String, DslScene.CustomTag> definitions) {
        // The JSON round trip gives a deep, mutable copy that shares no objects with the input.
        return decode(encode(definitions));
    }

    public static class_1792 iconItem(DslScene.CustomTag definition) {
        var icon = definition.icon == null ? null : class_2960.method_12829(definition.icon);
        // Falls back to field_8529 when the icon is missing, cannot be parsed, is not registered,
        // or resolves to field_8162.
        return icon == null ? class_1802.field_8529 : class_7923.field_41178.method_17966(icon)
                .filter(item -> item != class_1802.field_8162).orElse(class_1802.field_8529);
    }

    public static PonderTag preview(String id, DslScene.CustomTag definition) {
        class_1792 icon = iconItem(definition);
        // Each icon slot gets its own stack from method_7854.
        return new PonderTag(new class_2960(id), null, icon.method_7854(), icon.method_7854()) {
            @Override public String getTitle() {
                String title = definition.title == null ? "" : definition.title.resolve();
                // The title is resolved on each call; a blank or missing title shows the raw id.
                return title.isBlank() ? id : title;
            }

            @Override public String getDescription() {
                return definition.description == null ? "" : definition.description.resolve();
            }
        };
    }

    public static void register() {
        // The cast relies on the tag access object being the registry class; each tag is
        // registered and then listed, in collect order.
        PonderTagRegistry registry = (PonderTagRegistry) PonderIndex.getTagAccess();
        collect(SceneRuntime.getScenes()).forEach((id, definition) -> {
            PonderTag tag = preview(id, definition);
            registry.registerTag(tag);
            registry.listTag(tag);
        });
    }
}
