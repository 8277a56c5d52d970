package com.cytadex.ponderer.application.ui.widgets;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigHelper;
import net.createmod.catnip.gui.UIRenderHelper;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.gui.widget.BoxWidget;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Text-field config entry for a double value. Input is validated against the spec and
 * written through on every change; a trailing reset button is active only while the
 * current value differs from the spec default, and the metadata unit is shown as a suffix.
 */
public class LocalizedDoubleConfigEntry extends PlainTextListEntry {
    private final BoxWidget resetButton;
    private final BooleanSupplier resetAvailable;

    public LocalizedDoubleConfigEntry(String labelKey, @Nullable String tooltipKey, ModConfigSpec.DoubleValue value, ModConfigSpec.ValueSpec spec) {
        this(labelKey, tooltipKey, value, spec, ConfigEntrySupport.metadataOf(value, spec));
    }

    private LocalizedDoubleConfigEntry(String labelKey, @Nullable String tooltipKey, ModConfigSpec.DoubleValue value,
                                       ModConfigSpec.ValueSpec spec, ConfigEntrySupport.Metadata metadata) {
        // The real responder is set below because a lambda passed to super cannot use
        // this.field(). Until then, the no-op responder keeps construction from writing anything
        // back to the config.
        super(labelKey, tooltipKey, null,
                String.valueOf((Object) ConfigEntrySupport.currentValue(metadata, value)),
                rawValue -> {});

        this.path = metadata.path();
        this.annotations.putAll(metadata.annotations());
        if (metadata.unit() != null && !metadata.unit().isBlank()) {
            setUnitText(metadata::unit);
        }

        field().setTextColor(((Color) UIRenderHelper.COLOR_TEXT.getFirst()).getRGB());
        field().setResponder(rawValue -> {
            try {
                // NumberFormatException extends IllegalArgumentException, so text that won't parse
                // and values the spec rejects both turn the text red. In either case the config is
                // left unchanged.
                double parsed = Double.parseDouble(rawValue);
                if (!spec.test(parsed)) {
                    throw new IllegalArgumentException();
                }
                field().setTextColor(((Color) UIRenderHelper.COLOR_TEXT.getFirst()).getRGB());
                ConfigHelper.setValue(metadata.path(), value, parsed, metadata.annotations());
            } catch (IllegalArgumentException ignored) {
                field().setTextColor(((Color) AbstractSimiWidget.COLOR_FAIL.getFirst()).getRGB());
            }
        });

        // The current value is read on every call, so changes made elsewhere are seen too. The
        // check is true only while that value differs from the spec default.
        this.resetAvailable = () -> !spec.getDefault().equals(ConfigEntrySupport.currentValue(metadata, value));
        // Reset only rewrites the field text. The responder then parses that text and saves it, so
        // the default is stored like typed input.
        this.resetButton = addTrailingButton(16,
                () -> field().setValue(String.valueOf(spec.getDefault())),
                () -> "",
                () -> 0xFFFFFF,
                null
        );
        PonderIconStencils.attach(resetButton, PonderIconStencils.centered(PonderGuiTextures.ICON_CONFIG_RESET));
        resetButton.active = resetAvailable.getAsBoolean();
    }

    @Override
    public void tick() {
        // The value can change outside this field, so refresh the reset button every tick.
        resetButton.active = resetAvailable.getAsBoolean();
        super.tick();
    }
}
