/*
 * Manages custom Ponder tags that scenes define in their customTags maps. collect merges valid
 * definitions across scenes, forScene adds the ones a scene only references, and register turns
 * the merged set into listed PonderTag entries. encode, decode and copy share one Gson instance
 * that handles LocalizedText. Valid ids use the ponderer namespace with a plain name or a legacy
 * custom/ path, and the attribution tag id is always rejected.
 */
package com.cytadex.ponderer.product.catalog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;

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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * The shared source of truth for ponderer-customized tags.
 *
 * Definitions are embedded in each scene.
 */
public final class CustomPonderTags {
    public static final String PREFIX = "ponderer:";

    private static final String LEGACY_PATH_PREFIX = "custom/";
    /**
     * Plain tag names allow only lowercase letters, digits, underscore, dot and hyphen; a slash,
     * as in a legacy path, fails.
     */
    private static final Pattern NAME = Pattern.compile("[a-z0-9_.-]+");
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter())
            .create();
    /**
     * LinkedHashMap keeps definitions in JSON key order on decode.
     */
    private static final Type MAP_TYPE = new TypeToken<LinkedHashMap<String, DslScene.CustomTag>>() {
    }.getType();

    private CustomPonderTags() {
    }

    public static boolean isName(@Nullable String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * Strips the legacy prefix and flattens the rest, so "ponderer:custom/a/b" gives "a/b", then
     * "a_b"; a malformed id makes parse throw.
     */
    public static String editorName(String id) {
        String path = ResourceLocation.parse(id).getPath();
        if (path.startsWith(LEGACY_PATH_PREFIX)) {
            path = path.substring(LEGACY_PATH_PREFIX.length());
        }
        return path.replace('/', '_');
    }

    public static boolean isCustomId(@Nullable String id) {
        if (PondererAttribution.isTag(id)) {
            return false;
        }
        ResourceLocation location = id == null ? null : ResourceLocation.tryParse(id);
        // && binds tighter than ||, so "ponderer:gears" and "ponderer:custom/gears" pass while
        // "ponderer:custom/" and "minecraft:gears" fail.
        return location != null
                && PREFIX.startsWith(location.getNamespace() + ":")
                && (isName(location.getPath()) || location.getPath().startsWith(LEGACY_PATH_PREFIX)
                && location.getPath().length() > LEGACY_PATH_PREFIX.length());
    }

    public static Map<String, DslScene.CustomTag> ownedBy(@Nullable DslScene scene) {
        // Returns the scene's own map when present, otherwise an immutable empty map.
        return scene == null || scene.customTags == null ? Map.of() : scene.customTags;
    }

    public static Map<String, DslScene.CustomTag> collect(Collection<DslScene> scenes) {
        Map<String, DslScene.CustomTag> result = new LinkedHashMap<>();
        for (DslScene scene : scenes) {
            ownedBy(scene).forEach((id, definition) -> {
                if (isCustomId(id) && definition != null) {
                    // putIfAbsent lets the earliest scene in iteration order keep an id; invalid
                    // ids and null definitions are dropped.
                    result.putIfAbsent(id, definition);
                }
            });
        }
        return result;
    }

    /** Owned plus referenced definitions for a single scene. */
    public static Map<String, DslScene.CustomTag> forScene(DslScene scene, Collection<DslScene> scenes) {
        // Owned definitions go in first, so they win over same-id definitions found in other
        // scenes.
        Map<String, DslScene.CustomTag> result = new LinkedHashMap<>(collect(List.of(scene)));
        if (scene.tags == null) {
            return result;
        }
        Map<String, DslScene.CustomTag> all = collect(scenes);
        for (String id : scene.tags) {
            if (all.containsKey(id)) {
                result.putIfAbsent(id, all.get(id));
            }
        }
        return result;
    }

    public static String encode(@Nullable Map<String, DslScene.CustomTag> definitions) {
        return GSON.toJson(definitions == null ? Map.of() : definitions, MAP_TYPE);
    }

    public static Map<String, DslScene.CustomTag> decode(String json) {
        Map<String, DslScene.CustomTag> result = GSON.fromJson(json, MAP_TYPE);
        // Gson yields null for empty input, which becomes a fresh mutable map instead.
        return result == null ? new LinkedHashMap<>() : result;
    }

    public static Map<String, DslScene.CustomTag> copy(@Nullable Map<String, DslScene.CustomTag> definitions) {
        // Deep copy through a JSON round trip, so changing the result leaves the source
        // definitions alone.
        return decode(encode(definitions));
    }

    public static Item iconItem(DslScene.CustomTag definition) {
        // Falls back to a book when the icon is missing, unparseable, unregistered or resolves to
        // air.
        ResourceLocation icon = definition.icon == null ? null : ResourceLocation.tryParse(definition.icon);
        return icon == null
                ? Items.BOOK
                : BuiltInRegistries.ITEM.getOptional(icon).filter(item -> item != Items.AIR).orElse(Items.BOOK);
    }

    public static PonderTag preview(String id, DslScene.CustomTag definition) {
        Item icon = iconItem(definition);
        return new PonderTag(
                ResourceLocation.parse(id),
                null,
                icon.getDefaultInstance(),
                icon.getDefaultInstance()
        ) {
            @Override
            public String getTitle() {
                // Title and description are resolved on every call rather than captured here; a
                // blank title shows the raw id.
                String title = definition.title == null ? "" : definition.title.resolve();
                return title.isBlank() ? id : title;
            }

            @Override
            public String getDescription() {
                return definition.description == null ? "" : definition.description.resolve();
            }
        };
    }

    /** Registers and lists every collected tag that is not listed yet. */
    public static void register(Collection<DslScene> scenes) {
        PonderTagRegistry registry = (PonderTagRegistry) PonderIndex.getTagAccess();
        collect(scenes).forEach((id, definition) -> {
            // internalId, when set, replaces the map key as the registered id, and the listed-tags
            // check uses that id.
            String canonicalId = definition.internalId == null ? id : definition.internalId;
            if (registry.getListedTags().stream().anyMatch(existing -> existing.getId().toString().equals(canonicalId))) {
                return;
            }
            PonderTag tag = preview(canonicalId, definition);
            registry.registerTag(tag);
            registry.listTag(tag);
        });
    }
}
