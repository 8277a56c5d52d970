/*
 * Registers a single Ponder attribution tag and draws its icon as a partial model turning slowly
 * in place. register adds the tag through the helper with localized title and description, then
 * also puts a PonderTag built by create straight into the PonderIndex tag registry. That second
 * tag resolves its text each time it is read and renders by rotating the shared model.
 */
package com.cytadex.ponderer.runtime.core;

import com.mojang.blaze3d.systems.RenderSystem;
import com.cytadex.ponderer.scene.LocalizedText;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.function.Supplier;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.gui.element.GuiGameElement;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/** Owns the attribution tag icon that is delivered as a Flywheel partial model. */
public final class ResourceAttribution {
    private static final PartialModel MODEL = PartialModel
            .of(class_2960.method_60654("pondererlib:block/ponderer_observer"));

    private ResourceAttribution() {
    }

    public static void initialize() {
    }

    public static class_2960 modelLocation() {
        return MODEL.modelLocation();
    }

    /**
     * modId is not used: every caller gets the same id, "ponderer:ponderer_exported".
     */
    public static class_2960 tag(String modId) {
        return class_2960.method_60655("ponderer", "ponderer_exported");
    }

    public static void register(String modId, PonderTagRegistrationHelper<class_2960> helper) {
        class_2960 id = tag(modId);
        LocalizedText title = LocalizedText.ref("pondererlib:attribution", "title");
        LocalizedText description = LocalizedText.ref("pondererlib:attribution", "description");
        // The helper gets text resolved once, here; the tag built by create below gets method
        // references, so its title and description are resolved again on each read.
        helper.registerTag(id).title(title.resolve()).description(description.resolve()).register();
        ((PonderTagRegistry) PonderIndex.getTagAccess())
                .registerTag(create(id, title::resolve, description::resolve));
    }

    /**
     * A null supplier falls back to the superclass title or description.
     */
    public static PonderTag create(class_2960 id, Supplier<String> title, Supplier<String> description) {
        return new PonderTag(id, null, class_1799.field_8037, class_1799.field_8037) {
            @Override public String getTitle() {
                return title == null ? super.getTitle() : title.get();
            }

            @Override public String getDescription() {
                return description == null ? super.getDescription() : description.get();
            }

            @Override
            public void render(class_332 graphics, int x, int y) {
                // Ticks wrap every 600, so the model turns a full 360 degrees per 600 ticks. For
                // example, at tick 150 the Y angle is 135 + 150 × 360 / 600 = 225 degrees.
                double ticks = (AnimationTickHolder.getTicks(true) % 600) + AnimationTickHolder.getPartialTicksUI();
                GuiGameElement.of(MODEL).rotateBlock(30.0, 135.0 + ticks * 360.0 / 600.0, 0.0).scale(10.0)
                        .at(x + 3, y + 13, 100.0F)
                        .render(graphics);
                RenderSystem.enableDepthTest();
            }
        };
    }
}
