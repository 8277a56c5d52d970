/*
 * Edits one floating-point config value as a text row. Each text change is parsed, checked against
 * the spec's range and, when valid, written through ConfigHelper, while invalid text is shown in
 * the failure colour. A trailing reset button puts the default back into the text field. The
 * button is enabled only while the stored value differs from the default, and tick re-checks this.
 */
package com.cytadex.ponderer.ui.catnip;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigHelper;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraftforge.common.ForgeConfigSpec;

/** Floating-point config field with range validation and a reset button. */
public class LocalizedDoubleConfigEntry extends PlainTextListEntry {
    private final BoxWidget resetButton;
    private final BooleanSupplier resetAvailable;

    public LocalizedDoubleConfigEntry(String labelKey, @Nullable String tooltipKey,
            ForgeConfigSpec.DoubleValue value, ForgeConfigSpec.ValueSpec spec) {
        // Metadata is computed once and handed to the private constructor, so the label, the
        // responder and the reset check all share the same path and annotations.
        this(labelKey, tooltipKey, value, spec, ConfigEntrySupport.metadataOf(value, spec));
    }

    private LocalizedDoubleConfigEntry(String labelKey, @Nullable String tooltipKey,
            ForgeConfigSpec.DoubleValue value, ForgeConfigSpec.ValueSpec spec, ConfigEntrySupport.Metadata metadata) {
        // The field starts with the current stored value; the no-op callback is replaced by the
        // responder set below.
        super(labelKey, tooltipKey, null, String.valueOf(ConfigEntrySupport.currentValue(metadata, value)), ignored -> {});
        this.path = metadata.path();
        this.annotations.putAll(metadata.annotations());
        if (metadata.unit() != null && !metadata.unit().isBlank())
            setUnitText(metadata::unit);
        field().method_1868(((Color) UIRenderHelper.COLOR_TEXT.getFirst()).getRGB());
        // NumberFormatException is a subclass of IllegalArgumentException, so both unparseable
        // text such as "abc" and an in-range-format number rejected by spec.test end in the catch,
        // leaving the config untouched.
        field().method_1863(raw -> {
            try {
                double parsed = Double.parseDouble(raw);
                if (!spec.test(parsed))
                    throw new IllegalArgumentException();
                field().method_1868(((Color) UIRenderHelper.COLOR_TEXT.getFirst()).getRGB());
                ConfigHelper.setValue(metadata.path(), value, parsed, metadata.annotations());
            } catch (IllegalArgumentException ignored) {
                field().method_1868(((Color) AbstractSimiWidget.COLOR_FAIL.getFirst()).getRGB());
            }
        });
        // Compares the default and the current value with equals on boxed values, so any
        // difference, however small, enables reset.
        this.resetAvailable = () -> !spec.getDefault().equals(ConfigEntrySupport.currentValue(metadata, value));
        // Reset replaces the field text with the default rather than writing the config directly.
        this.resetButton = addTrailingButton(16, () -> field().method_1852(String.valueOf(spec.getDefault())),
                () -> "", () -> 0xFFFFFF, null);
        PonderIconStencils.attach(resetButton,
                PonderIconStencils.centered(PonderGuiTextures.ICON_CONFIG_RESET));
        // Sets the starting state; tick keeps it in step after later edits.
        resetButton.field_22763 = resetAvailable.getAsBoolean();
    }

    @Override
    public void tick() {
        resetButton.field_22763 = resetAvailable.getAsBoolean();
        super.tick();
    }
}
