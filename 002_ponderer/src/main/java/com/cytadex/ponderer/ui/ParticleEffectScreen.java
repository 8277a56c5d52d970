/*
 * Builds the editor form for a "spawn_particles" step and converts between the form fields and a
 * DslScene.DslStep. Presets and existing steps both load through populateEffect, which normalizes
 * vectors, count, duration and distribution into the field handles. collectStepEntries declares
 * the fields, and buildStep reads them back in a fixed order, stopping at the first value that
 * fails to parse. A step is only returned after ParticleEffectSpec.validate passes and the
 * particle text parses against the current world's registries.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ponder.ParticleEffectSpec;
import com.cytadex.ponderer.ponder.ParticleEffects;
import com.cytadex.ponderer.ui.catnip.DeclarativeFormEntry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2561;

public class ParticleEffectScreen extends AbstractStepEditorScreen {

    private static final String PREFIX = "ponderer.ui.spawn_particles";

    private final StepTextFieldHandle particle = new StepTextFieldHandle("particle");
    private final StepXyzFieldHandle pos = new StepXyzFieldHandle("pos");
    private final StepXyzFieldHandle spread = new StepXyzFieldHandle("spread");
    private final StepXyzFieldHandle motion = new StepXyzFieldHandle("motion");
    private final StepTextFieldHandle count = new StepTextFieldHandle("count");
    private final StepTextFieldHandle duration = new StepTextFieldHandle("duration");
    /**
     * Index into ParticleEffectSpec.DISTRIBUTIONS; every writer keeps it in range, so reading that
     * list by it cannot go out of bounds.
     */
    private int distributionIndex;

    public ParticleEffectScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ParticleEffectScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex, @Nullable DslScene.DslStep existingStep) {
        super(class_2561.method_43471(PREFIX), scene, sceneIndex, parent, editIndex, existingStep);
        // Fills every field from the first preset, then overrides the position with the
        // block-centred 0.5, 0.5, 0.5.
        applyPreset(0);
        pos.setValue(0.5, 0.5, 0.5);
    }

    @Override
    protected String getHeaderTitle() {
        return UIText.of(PREFIX);
    }

    @Override
    protected String getStepType() {
        return "spawn_particles";
    }

    @Override
    protected void collectStepEntries(List<DeclarativeFormEntry> entries) {
        // Cycling steps through the presets plus one extra "custom" slot: with 3 presets the order
        // is 0, 1, 2, 3 (custom), then back to 0. The label is worked out from the current
        // particle text each time rather than stored.
        entries.add(FieldSpecs.choice("ponderer.ui.spawn_particles.preset", "ponderer.ui.spawn_particles.preset.tooltip", 130,
            () -> applyPreset((presetIndex() + 1) % (ParticleEffectSpec.PRESETS.size() + 1)),
            () -> UIText.of("ponderer.ui.spawn_particles.preset." + (presetIndex() == ParticleEffectSpec.PRESETS.size() ? "custom" : ParticleEffectSpec.PRESETS.get(presetIndex()).key()))));
        entries.add(FieldSpecs.text(particle, "ponderer.ui.spawn_particles.particle", "ponderer.ui.spawn_particles.particle.tooltip", "minecraft:flame", 160));
        entries.add(FieldSpecs.xyz(pos, "ponderer.ui.spawn_particles.pos", "ponderer.ui.spawn_particles.pos.tooltip", PickState.TargetField.POS1, true));
        // floorMod wraps a stepped value into range both ways; with 3 distributions, -1 becomes 2
        // and 3 becomes 0.
        entries.add(FieldSpecs.cycle(FieldBindings.integer("distribution", () -> distributionIndex, value -> distributionIndex = Math.floorMod(value, ParticleEffectSpec.DISTRIBUTIONS.size())),
            "ponderer.ui.spawn_particles.distribution", "ponderer.ui.spawn_particles.distribution.tooltip", 130, ParticleEffectSpec.DISTRIBUTIONS.size(), () -> {},
            () -> UIText.of("ponderer.ui.spawn_particles.distribution." + ParticleEffectSpec.DISTRIBUTIONS.get(distributionIndex)),
            () -> 0xFFFFFF));
        entries.add(FieldSpecs.xyz(spread, "ponderer.ui.spawn_particles.spread", "ponderer.ui.spawn_particles.spread.tooltip", FieldType.VECTOR));
        entries.add(FieldSpecs.number(count, "ponderer.ui.spawn_particles.count", "ponderer.ui.spawn_particles.count.tooltip", "10", 65, null));
        entries.add(FieldSpecs.ticksNumber(duration, "ponderer.ui.spawn_particles.duration", "ponderer.ui.spawn_particles.duration.tooltip", "2", 65));
        entries.add(FieldSpecs.xyz(motion, "ponderer.ui.spawn_particles.motion", "ponderer.ui.spawn_particles.motion.tooltip", FieldType.VECTOR));
    }

    /**
     * Matches the trimmed particle text against each preset's particle and returns the first
     * match, or PRESETS.size() when none match, which the form treats as "custom".
     */
    private int presetIndex() {
        for (int i = 0; i < ParticleEffectSpec.PRESETS.size(); i++) {
            if (ParticleEffectSpec.PRESETS.get(i).particle().equals(particle.getValue().trim()))
                return i;
        }
        return ParticleEffectSpec.PRESETS.size();
    }

    private void applyPreset(int index) {
        // The custom slot only clears the particle text and leaves the other fields as they were,
        // so the empty text then resolves back to the custom index.
        if (index == ParticleEffectSpec.PRESETS.size()) {
            particle.setValue("");
            return;
        }
        DslScene.DslStep step = ParticleEffectSpec.PRESETS.get(index).step();
        populateEffect(step);
    }

    @Override
    protected void populateFromStep(DslScene.DslStep step) {
        super.populateFromStep(step);
        populateEffect(ParticleEffectSpec.normalize(step));
    }

    private void populateEffect(DslScene.DslStep step) {
        particle.setValue(step.particle);
        setVector(pos, step.pos);
        setVector(spread, ParticleEffectSpec.spread(step));
        setVector(motion, ParticleEffectSpec.motion(step));
        count.setValue(String.valueOf(ParticleEffectSpec.count(step)));
        duration.setValue(String.valueOf(ParticleEffectSpec.duration(step)));
        // indexOf gives -1 for an unknown distribution, which is clamped to the first entry.
        distributionIndex = Math.max(0, ParticleEffectSpec.DISTRIBUTIONS.indexOf(ParticleEffectSpec.distribution(step)));
    }

    /**
     * Null or wrongly sized lists are ignored, leaving the field's current values in place.
     */
    private static void setVector(StepXyzFieldHandle field, @Nullable List<Double> value) {
        if (value != null && value.size() == 3)
            field.setValue(value.get(0), value.get(1), value.get(2));
    }

    @Nullable
    private List<Double> readVector(StepXyzFieldHandle field, String label) {
        // All three axes are parsed before the null check, so each bad axis is reported under its
        // own label, such as the translated "pos" label plus " X".
        Double x = parseDouble(field.x(), UIText.of(PREFIX + "." + label) + " X");
        Double y = parseDouble(field.y(), UIText.of(PREFIX + "." + label) + " Y");
        Double z = parseDouble(field.z(), UIText.of(PREFIX + "." + label) + " Z");
        return x != null && y != null && z != null ? List.of(x, y, z) : null;
    }

    @Override
    @Nullable
    protected DslScene.DslStep buildStep() {
        // Messages from an earlier attempt are cleared first, so only the errors from this build
        // are shown.
        clearStatusMessages();
        DslScene.DslStep step = new DslScene.DslStep();
        step.type = getStepType();
        step.particle = particle.getValue().trim();
        step.pos = readVector(pos, "pos");
        if (step.pos == null)
            return null;
        step.spread = readVector(spread, "spread");
        if (step.spread == null)
            return null;
        step.motion = readVector(motion, "motion");
        if (step.motion == null)
            return null;
        step.count = parseInt(count.getValue(), UIText.of(PREFIX + ".count"));
        if (step.count == null)
            return null;
        step.duration = parseInt(duration.getValue(), UIText.of(PREFIX + ".duration"));
        if (step.duration == null)
            return null;
        // Distribution needs no parsing because it is taken straight from the list by the in-range
        // index.
        step.distribution = ParticleEffectSpec.DISTRIBUTIONS.get(distributionIndex);

        try {
            ParticleEffectSpec.validate(step);
            // Parsing the particle needs the value from field_22787.field_1687.method_30349, so
            // when either object is null the world error is shown instead.
            if (field_22787 == null || field_22787.field_1687 == null) {
                setErrorMessage(UIText.of(PREFIX + ".error.world"));
                return null;
            }
            ParticleEffects.parse(step.particle, field_22787.field_1687.method_30349());
            return step;
        } catch (Exception e) {
            // Validation and particle-parse failures are both caught here and shown using the
            // exception's message.
            setErrorMessage(UIText.of(PREFIX + ".error.invalid", e.getMessage()));
            return null;
        }
    }
}
