/*
 * Defines the Ponder tag that marks exported scenes, with its localized title and description and
 * its rotating block icon. withTag appends the tag id to a scene's tag list and isTag recognises
 * it. register builds the tag with preview and adds it to Ponder's tag registry as both registered
 * and listed.
 */
package com.cytadex.ponderer.ponder;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.gui.element.GuiGameElement;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Attribution tag and icon metadata for exported scenes. */
public final class PondererAttribution {
    private static final int ICON_ROTATION_TICKS = 600;

    public static final String ATTRIBUTION_TAG_PATH = "ponderer_exported";
    public static final String TAG_ID = "ponderer:" + ATTRIBUTION_TAG_PATH;
    public static final String ICON_TEXTURE_PATH = "textures/block/ponderer_observer_front.png";
    public static final String ICON_MODEL_PATH = "block/ponderer_observer";
    public static final String ICON_MODEL_RESOURCE_PATH =
            "models/" + ICON_MODEL_PATH + ".json";
    public static final String ATTRIBUTION_TITLE_EN_US = "The Ponderer...";
    public static final String ATTRIBUTION_TITLE_ZH_CN = "思索者...";
    public static final String ATTRIBUTION_DESCRIPTION_EN_US =
            "This mod's Ponder scenes were created and exported with The Ponderer. "
                    + "Learn more: https://mods.example/project";
    public static final String ATTRIBUTION_DESCRIPTION_ZH_CN =
            "以上思索由模组思索者（Ponderer）制作并导出，了解更多："
                    + "https://mods.example/project";

    private PondererAttribution() {
    }

    public static class_2960 iconModelLocation() {
        return Icon.MODEL.modelLocation();
    }

    /** Holder so the icon model is only created on first use. */
    private static final class Icon {
        /**
         * Initialised on first access of Icon, so the model is created when iconModelLocation or
         * render first needs it, not when the outer class loads.
         */
        private static final PartialModel MODEL =
                PartialModel.of(new class_2960("ponderer", ICON_MODEL_PATH));
    }

    public static boolean isTag(@Nullable String id) {
        return TAG_ID.equals(id);
    }

    public static List<String> withTag(@Nullable List<String> tags) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // A null list and null entries are skipped, and duplicates collapse to their first
        // position. The tag id goes last unless it was already present; for example [a, a, null]
        // gives [a, TAG_ID].
        if (tags != null)
            for (String id : tags)
                if (id != null) result.add(id);
        result.add(TAG_ID);
        return new ArrayList<>(result);
    }

    public static PonderTag preview() {
        var title = LocalizedText.ofMap(Map.of(
                "en_us", ATTRIBUTION_TITLE_EN_US,
                "zh_cn", ATTRIBUTION_TITLE_ZH_CN));
        var description = LocalizedText.ofMap(Map.of(
                "en_us", ATTRIBUTION_DESCRIPTION_EN_US,
                "zh_cn", ATTRIBUTION_DESCRIPTION_ZH_CN));
        // Both stacks passed are class_1799.field_8037, and the icon comes from the render
        // override instead.
        return new PonderTag(new class_2960(TAG_ID),
                null, class_1799.field_8037, class_1799.field_8037) {
            @Override
            public String getTitle() {
                // Resolved on each call rather than once at construction.
                return title.resolve();
            }

            @Override
            public String getDescription() {
                return description.resolve();
            }

            @Override
            public void render(class_332 graphics, int x, int y) {
                // Ticks wrap at ICON_ROTATION_TICKS and the partial tick is added for smooth
                // motion. The yaw is 135 plus 0.6 degrees per tick, so at tick 300 it reaches 315
                // and one turn takes 600 ticks.
                double ticks = AnimationTickHolder.getTicks(true) % ICON_ROTATION_TICKS
                        + class_310.method_1551().method_1488();
                GuiGameElement.of(Icon.MODEL)
                        .rotateBlock(30, 135 + ticks * 360 / ICON_ROTATION_TICKS, 0)
                        .scale(10)
                        .at(x + 3, y + 13, 100)
                        .render(graphics);
                // Depth testing is switched back on after drawing, so later GUI rendering runs
                // with it enabled.
                RenderSystem.enableDepthTest();
            }
        };
    }

    public static void register() {
        // The cast throws if the tag access is not a PonderTagRegistry, and the tag is registered
        // before it is listed.
        PonderTagRegistry registry = (PonderTagRegistry) PonderIndex.getTagAccess();
        PonderTag tag = preview();
        registry.registerTag(tag);
        registry.listTag(tag);
    }
}
