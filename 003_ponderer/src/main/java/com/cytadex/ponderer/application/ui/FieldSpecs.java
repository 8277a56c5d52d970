/*
 * Builds declarative form rows from field specs. Each spec pairs a snapshot participant with a
 * builder that creates the row's widgets on the screen, so the widgets can be rebuilt while the
 * bound value survives and is captured or restored through the participant. Text, number and
 * localized fields all go through textRow, which seeds the field from the binding and writes edits
 * back to it. Coordinate rows use XyzEntry, which lays out three axis fields, and an optional pick
 * button, again on every render. Button-only rows share NO_STATE, so they add nothing of their own
 * to a snapshot.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeFormScreen;
import com.cytadex.ponderer.application.ui.widgets.ActionStripListEntry;
import com.cytadex.ponderer.application.ui.widgets.ButtonListEntry;
import com.cytadex.ponderer.application.ui.widgets.ClippedConfigTextField;
import com.cytadex.ponderer.application.ui.widgets.EntryTextSupport;
import com.cytadex.ponderer.application.ui.widgets.FormBoxWidget;
import com.cytadex.ponderer.application.ui.widgets.PlainTextListEntry;
import com.cytadex.ponderer.editor.capture.PickState;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The field specs a form is declared with: each builds its row and takes part in the form's snapshot through its binding. */
public final class FieldSpecs {
    /**
     * Shared participant for rows that hold no bound value; as an empty anonymous class it uses
     * only SnapshotParticipant's default methods.
     */
    private static final SnapshotParticipant NO_STATE = new SnapshotParticipant() { };

    private FieldSpecs() {
    }

    /**
     * build delegates to the builder, and snapshot calls delegate to the participant, so each
     * build makes new widgets while state lives in the participant.
     */
    private record Spec(SnapshotParticipant state, Consumer<AbstractDeclarativeFormScreen> builder) implements FieldSpec {
        @Override public void build(AbstractDeclarativeFormScreen screen) { builder.accept(screen); }
        @Override public void captureSnapshot(Map<String, String> snapshot) { state.captureSnapshot(snapshot); }
        @Override public void restoreSnapshot(Map<String, String> snapshot) { state.restoreSnapshot(snapshot); }
    }

    /** A text field; width caps the field (-1 fills the row). The hint is a key or literal text. */
    public static FieldSpec text(HintableTextWidgetBinding binding, String labelKey, @Nullable String tooltipKey,
                                 @Nullable String hint, int width, FieldDecorators.Decorator... decorators) {
        // Decorators run inside textRow after the field is sized and attached.
        return new Spec(binding, screen -> textRow(screen, binding, labelKey, tooltipKey, hint, width, decorators));
    }

    /** A text field for one language of a localized text, with a button that switches the language. */
    public static FieldSpec localizedText(HintableTextWidgetBinding binding, String labelKey, @Nullable String tooltipKey,
                                          @Nullable String hint, int width, Supplier<String> language, Runnable toggleLanguage) {
        // The trailing button is 40 px wide and always amber; its label is re-read from the
        // language supplier, so it shows the current language after toggleLanguage runs. This
        // variant applies no decorators.
        return new Spec(binding, screen -> textRow(screen, binding, labelKey, tooltipKey, hint, width)
                .addTrailingButton(40, toggleLanguage, language, () -> 0xFFE082,
                        () -> List.of(Component.translatable("ponderer.ui.language.toggle"))));
    }

    /** A number field; a type makes it draggable in that type's steps. */
    public static FieldSpec number(HintableTextWidgetBinding binding, String labelKey, @Nullable String tooltipKey,
                                   @Nullable String hint, int width, @Nullable FieldType type) {
        return new Spec(binding, screen -> {
            PlainTextListEntry entry = textRow(screen, binding, labelKey, tooltipKey, hint, width);
            // Without a type the field stays plain text with no drag.
            if (type != null) entry.field().setNumericDrag(type);
        });
    }

    /**
     * Same as number with FieldType.TICKS, so the field drags in tick steps.
     */
    public static FieldSpec ticksNumber(HintableTextWidgetBinding binding, String labelKey, @Nullable String tooltipKey,
                                        @Nullable String hint, int width) {
        return number(binding, labelKey, tooltipKey, hint, width, FieldType.TICKS);
    }

    /**
     * Passes no pick model, so this row never gets a pick button.
     */
    public static FieldSpec xyz(StepXyzFieldHandle handle, String labelKey, @Nullable String tooltipKey, FieldType type,
                                FieldDecorators.Decorator... decorators) {
        return new Spec(handle, screen -> {
            XyzEntry entry = new XyzEntry(handle, labelKey, tooltipKey, type, null);
            screen.addFormEntry(entry);
            // Decorators run after the entry is added to the screen, in the order given.
            for (FieldDecorators.Decorator decorator : decorators) decorator.decorate(screen, labelKey, entry);
        });
    }

    /**
     * halfOffset false, so without a host a POS1 or POS2 target uses FieldType.BLOCK_POSITION.
     */
    public static FieldSpec xyz(StepXyzFieldHandle handle, String labelKey, @Nullable String tooltipKey, PickState.TargetField target) {
        return xyz(handle, labelKey, tooltipKey, target, false);
    }

    /**
     * A coordinate row whose values can also be picked in the world: on a screen that hosts point
     * picks, a pick button starts one for the target.
     */
    public static FieldSpec xyz(StepXyzFieldHandle handle, String labelKey, @Nullable String tooltipKey,
                                PickState.TargetField target, boolean halfOffset) {
        return new Spec(handle, screen -> {
            // The host is resolved on each build, so the same spec gets a pick button on hosting
            // screens and none elsewhere.
            PointPickButtonHost host = screen instanceof PointPickButtonHost pointHost ? pointHost : null;
            // A host decides the field type; otherwise the target fixes it, and halfOffset only
            // matters for POS1 and POS2, where it turns block positions into plain positions.
            FieldType type = host != null ? host.pointPickFieldType(target, halfOffset) : switch (target) {
                case POINT, LOOK_AT -> FieldType.POSITION;
                case UI_POINT -> FieldType.UI_POSITION;
                case POS1, POS2 -> halfOffset ? FieldType.POSITION : FieldType.BLOCK_POSITION;
            };
            // The pick button gets a one-character label, white text, an always-true enabled
            // supplier, and the host's tooltip text for the target; clicking starts the pick with
            // the same halfOffset.
            screen.addFormEntry(new XyzEntry(handle, labelKey, tooltipKey, type,
                    host == null ? null : ActionStripListEntry.button(() -> "\u2316",
                            () -> List.of(Component.literal(host.pointPickTooltip(target))),
                            () -> host.startPointPickFromButton(target, halfOffset), () -> 0xFFFFFF, () -> true)));
        });
    }

    /** A button row showing a value; clicking runs onClick, which changes it. */
    public static FieldSpec choice(String labelKey, @Nullable String tooltipKey, int width, Runnable onClick, Supplier<String> value) {
        // The value is not captured in snapshots; onClick must change whatever the value supplier
        // reads, or the button text never changes.
        return new Spec(NO_STATE, screen -> screen.addFormEntry(
                new ButtonListEntry(labelKey, tooltipKey, onClick, value, width, null, () -> 0xFFFFFF)));
    }

    /** A button that steps the bound index through count values, wrapping to 0. */
    public static FieldSpec cycle(FieldBinding<Integer> binding, String labelKey, @Nullable String tooltipKey, int width,
                                  int count, Runnable onChange, Supplier<String> value, IntSupplier color) {
        // The bound index takes part in snapshots, unlike choice and toggle.
        return new Spec(binding, screen -> screen.addFormEntry(new ButtonListEntry(labelKey, tooltipKey, () -> {
            // Wraps at count: with count 3, an index of 2 becomes (2 + 1) % 3 = 0. count must be
            // positive, because a zero count throws ArithmeticException. onChange runs only after
            // the new index is set.
            binding.set((binding.get() + 1) % count);
            onChange.run();
        }, value, width, null, color)));
    }

    /**
     * Passes a width of -1 and white text; buttonTooltip may be null.
     */
    public static FieldSpec labeledButton(String labelKey, @Nullable String tooltipKey, Runnable onClick,
                                          Supplier<String> value, @Nullable Supplier<String> buttonTooltip) {
        return new Spec(NO_STATE, screen -> screen.addFormEntry(
                new ButtonListEntry(labelKey, tooltipKey, onClick, value, -1, buttonTooltip, () -> 0xFFFFFF)));
    }

    public static FieldSpec toggle(String labelKey, @Nullable String tooltipKey, BooleanSupplier value, Runnable toggle) {
        // Fixed 60 px button whose text and colour are re-read from value on each render: green
        // when on, grey when off. toggle must flip what value reports, and the state is not
        // captured in snapshots.
        return new Spec(NO_STATE, screen -> screen.addFormEntry(new ButtonListEntry(labelKey, tooltipKey, toggle,
                () -> UIText.of(value.getAsBoolean() ? "ponderer.ui.toggle.on" : "ponderer.ui.toggle.off"), 60, null,
                () -> value.getAsBoolean() ? 0xFF88F788 : 0xFFA0A0A0)));
    }

    private static PlainTextListEntry textRow(AbstractDeclarativeFormScreen screen, HintableTextWidgetBinding binding,
                                              String labelKey, @Nullable String tooltipKey, @Nullable String hint,
                                              int width, FieldDecorators.Decorator... decorators) {
        // The field starts from the binding's current value, and each edit goes back through
        // binding::set.
        PlainTextListEntry entry = screen.createTextEntry(labelKey, tooltipKey, hint, binding.get(), binding::set);
        entry.setPreferredFieldWidth(width);
        // Attaching happens after the width is set and before decorators run, so decorators see a
        // sized, bound field.
        binding.attach(entry.field());
        for (FieldDecorators.Decorator decorator : decorators) decorator.decorate(screen, labelKey, entry);
        // Returned so localizedText and number can add to the row after it is built.
        return entry;
    }

    /** A labelled row of x, y and z fields, with an optional pick button at the end. */
    static final class XyzEntry extends ConfigScreenList.LabeledEntry {
        /**
         * Holds X, Y and Z in that order; index i matches handle.parts().get(i).
         */
        private final List<ClippedConfigTextField> fields = new ArrayList<>();
        @Nullable
        private final String tooltipKey;
        @Nullable
        private final ActionStripListEntry.ButtonModel pick;
        @Nullable
        private final FormBoxWidget pickButton;

        XyzEntry(StepXyzFieldHandle handle, String labelKey, @Nullable String tooltipKey, FieldType type,
                 @Nullable ActionStripListEntry.ButtonModel pick) {
            super(UIText.of(labelKey));
            this.tooltipKey = tooltipKey;
            this.pick = pick;
            String[] axes = {"X", "Y", "Z"};
            for (int i = 0; i < 3; i++) {
                // Position and the 40 px width are placeholders; render moves and resizes each
                // field every frame.
                ClippedConfigTextField field = new ClippedConfigTextField(font, 0, 0, 40, 18);
                field.setHint(axes[i]);
                field.setNumericDrag(type);
                // The handle must have at least three parts, one per axis.
                handle.parts().get(i).attach(field);
                fields.add(field);
                // Adding the fields and button to listeners lets the entry pass input events on to
                // them.
                listeners.add(field);
            }
            // The button's click comes from the model once, here; its label and tooltip are read
            // on each render.
            this.pickButton = pick == null ? null : new FormBoxWidget(0, 0, 20, 18);
            if (pickButton != null) {
                pickButton.withCallback(pick.onClick());
                listeners.add(pickButton);
            }
        }

        /**
         * Replaces the default axis hints.
         */
        void setHints(String x, String y, String z) {
            fields.get(0).setHint(x);
            fields.get(1).setHint(y);
            fields.get(2).setHint(z);
        }

        @Override
        public void render(GuiGraphics graphics, int index, int y, int x, int width, int height,
                           int mouseX, int mouseY, boolean hovered, float partialTicks) {
            super.render(graphics, index, y, x, width, height, mouseX, mouseY, hovered, partialTicks);
            // Layout runs right to left: the pick button takes 20 px plus one gap from the
            // content's right edge, and the three fields share what is left.
            int gap = EntryTextSupport.multiControlGap();
            int right = EntryTextSupport.contentRight(x, width);
            // Centres the 18 px controls vertically; a 24 px row puts them 3 px below y.
            int top = y + (height - 18) / 2;
            if (pickButton != null) {
                right -= 20;
                pickButton.setPosition(right, top);
                pickButton.updateGradientFromState();
                pickButton.render(graphics, mouseX, mouseY, partialTicks);
                EntryTextSupport.drawButtonLabel(graphics, pickButton, pick.label().get(), 0xFFFFFF);
                if (pickButton.isHovered() && pick.tooltip() != null)
                    graphics.renderComponentTooltip(font, pick.tooltip().get(), mouseX, mouseY);
                right -= gap;
            }
            // Fields start at two fifths of the row width, but no less than 60 px in. A 300 px row
            // starting at x 0 gives left = 120.
            int left = x + Math.max(60, width * 2 / 5);
            // Two gaps separate three fields. With right at 290 and a gap of 4, each field is (290
            // - 120 - 8) / 3 = 54 px; the width never drops below 10.
            int fieldWidth = Math.max(10, (right - left - gap * 2) / 3);
            for (int i = 0; i < 3; i++) {
                ClippedConfigTextField field = fields.get(i);
                field.setPosition(left + i * (fieldWidth + gap), top);
                field.setWidth(fieldWidth);
                field.render(graphics, mouseX, mouseY, partialTicks);
            }
            // The row tooltip shows only over the label area left of the fields, so it does not
            // hide the fields' own hover.
            if (hovered && tooltipKey != null && mouseX < left)
                graphics.renderComponentTooltip(font, List.of(Component.literal(label), Component.translatable(tooltipKey)), mouseX, mouseY);
        }

        @Override
        public Component getNarration() {
            // Reads out the label and the three raw field texts, comma-separated.
            return Component.literal(label + ": " + fields.get(0).getValue() + ", " + fields.get(1).getValue() + ", " + fields.get(2).getValue());
        }
    }
}
