/*
 * Supplies the fixed attribution tag that exported scenes carry: its id, icon resource paths, and
 * English and Simplified Chinese title and description. withTag appends the id to a scene's tag
 * list, isTag lets CustomPonderTags exclude it from custom ids, and register lists a localized
 * PonderTag built by preview unless one with the same id is already listed.
 */
package com.cytadex.ponderer.product.catalog;

import com.cytadex.ponderer.runtime.api.PonderAttribution;
import com.cytadex.ponderer.scene.LocalizedText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.resources.ResourceLocation;

/** Product branding attached by the Ponderer editor/exporter. */
public final class PondererAttribution {
    public static final String ATTRIBUTION_TAG_PATH = "ponderer_exported";
    public static final String TAG_ID = "ponderer:" + ATTRIBUTION_TAG_PATH;
    public static final String ICON_TEXTURE_PATH = "textures/block/ponderer_observer_front.png";
    public static final String ICON_MODEL_PATH = "block/ponderer_observer";
    /**
     * Derived from the model path, giving "models/block/ponderer_observer.json".
     */
    public static final String ICON_MODEL_RESOURCE_PATH = "models/" + ICON_MODEL_PATH + ".json";

    public static final String ATTRIBUTION_TITLE_EN_US = "The Ponderer...";
    public static final String ATTRIBUTION_TITLE_ZH_CN = "思索者...";
    public static final String ATTRIBUTION_DESCRIPTION_EN_US =
            "This mod's Ponder scenes were created and exported with The Ponderer. "
                    + "Learn more: https://modrinth.com/mod/the-ponderer";
    public static final String ATTRIBUTION_DESCRIPTION_ZH_CN =
            "以上思索由模组思索者（Ponderer）制作并导出，了解更多：https://modrinth.com/mod/the-ponderer";

    private PondererAttribution() {
    }

    public static ResourceLocation iconModelLocation() {
        return PonderAttribution.modelLocation();
    }

    public static boolean isTag(@Nullable String id) {
        // Exact string match; null never matches.
        return TAG_ID.equals(id);
    }

    /** Preserve author tag order and append Ponderer attribution exactly once. */
    public static List<String> withTag(@Nullable List<String> tags) {
        // The set keeps first occurrences in order and drops nulls and repeats; an id already
        // present keeps its earlier position, so ["a", TAG_ID, "a", null] becomes ["a", TAG_ID].
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (tags != null) {
            for (String id : tags) {
                if (id != null) {
                    result.add(id);
                }
            }
        }
        result.add(TAG_ID);
        // Always a new mutable list, even when the input is null.
        return new ArrayList<>(result);
    }

    public static PonderTag preview() {
        LocalizedText title = LocalizedText.ofMap(Map.of(
                "en_us", ATTRIBUTION_TITLE_EN_US,
                "zh_cn", ATTRIBUTION_TITLE_ZH_CN
        ));
        LocalizedText description = LocalizedText.ofMap(Map.of(
                "en_us", ATTRIBUTION_DESCRIPTION_EN_US,
                "zh_cn", ATTRIBUTION_DESCRIPTION_ZH_CN
        ));
        // resolve is passed as method references, so the text is resolved each time the callee
        // invokes them rather than once here.
        return PonderAttribution.preview("ponderer", title::resolve, description::resolve);
    }

    /** Register localized product-branding metadata unless it is already listed. */
    public static void register() {
        PonderTagRegistry registry = (PonderTagRegistry) PonderIndex.getTagAccess();
        if (registry.getListedTags().stream().anyMatch(existing -> existing.getId().toString().equals(TAG_ID))) {
            return;
        }
        PonderTag tag = preview();
        registry.registerTag(tag);
        registry.listTag(tag);
    }
}
