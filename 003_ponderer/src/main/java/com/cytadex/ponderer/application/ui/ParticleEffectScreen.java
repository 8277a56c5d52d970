/*
 * Editor screen for a spawn_particles step, with its values held in field handles. A preset choice
 * cycles through ParticleEffectSpec.PRESETS and then one extra "custom" slot; the current preset
 * is not stored but worked out from the particle text. Existing steps are passed through
 * ParticleEffectSpec.normalize and copied into the fields. buildStep parses the fields in order
 * and stops at the first bad one, then validates the step and parses the particle against the
 * current level's registries, showing failures as status errors.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.editor.capture.PickState;
import com.cytadex.ponderer.runtime.support.effects.ParticleEffects;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.step.ParticleEffectSpec;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

public class ParticleEffectScreen extends AbstractStepEditorScreen {

    private static final String PREFIX = "ponderer.ui.spawn_particles";

    private final StepTextFieldHandle particle = new StepTextFieldHandle("particle");
    private final StepXyzFieldHandle pos = new StepXyzFieldHandle("pos");
    private final StepXyzFieldHandle spread = new StepXyzFieldHandle("spread");
    private final StepXyzFieldHandle motion = new StepXyzFieldHandle("motion");
    private final StepTextFieldHandle count = new StepTextFieldHandle("count");
    private final StepTextFieldHandle duration = new StepTextFieldHandle("duration");
    /**
     * Index into ParticleEffectSpec.DISTRIBUTIONS; its binding wraps any value into range.
     */
    private int distributionIndex;

    public ParticleEffectScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    /**
     * Fills the fields from the first preset, then sets the position to 0.5 on each axis, which
     * replaces that preset's position.
     */
    public ParticleEffectScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex,
                                @Nullable DslScene.DslStep step) {
        super(Component.translatable(PREFIX), scene, sceneIndex, parent, editIndex, step);
        applyPreset(0);
        pos.setValue(0.5, 0.5, 0.5);
    }

    @Override protected String getHeaderTitle() { return UIText.of(PREFIX); }
    @Override protected String getStepType() { return "spawn_particles"; }

    @Override
    protected void collectStepEntries(List<DeclarativeFormEntry> entries) {
        // Each click moves to the next index modulo PRESETS.size() + 1, and index PRESETS.size()
        // is "custom". With three presets, custom (3) moves to (3 + 1) % 4 = 0; moving onto custom
        // clears the particle field.
        entries.add(FieldSpecs.choice(PREFIX + ".preset", PREFIX + ".preset.tooltip", 130,
            () -> applyPreset((presetIndex() + 1) % (ParticleEffectSpec.PRESETS.size() + 1)),
            () -> UIText.of(PREFIX + ".preset." + (presetIndex() == ParticleEffectSpec.PRESETS.size()
                ? "custom" : ParticleEffectSpec.PRESETS.get(presetIndex()).key()))));
        entries.add(FieldSpecs.text(particle, PREFIX + ".particle", PREFIX + ".particle.tooltip", "minecraft:flame", 160));
        entries.add(FieldSpecs.xyz(pos, PREFIX + ".pos", PREFIX + ".pos.tooltip",
            PickState.TargetField.POS1, true));
        // The setter wraps with floorMod, so with three distributions a value of -1 becomes 2 and
        // 3 becomes 0.
        entries.add(FieldSpecs.cycle(FieldBindings.integer("distribution",
            () -> distributionIndex, value -> distributionIndex = Math.floorMod(value, ParticleEffectSpec.DISTRIBUTIONS.size())),
            PREFIX + ".distribution", PREFIX + ".distribution.tooltip", 130, ParticleEffectSpec.DISTRIBUTIONS.size(), () -> {},
            () -> UIText.of(PREFIX + ".distribution." + ParticleEffectSpec.DISTRIBUTIONS.get(distributionIndex)),
            () -> 0xFFFFFF));
        entries.add(FieldSpecs.xyz(spread, PREFIX + ".spread", PREFIX + ".spread.tooltip", FieldType.VECTOR));
        entries.add(FieldSpecs.number(count, PREFIX + ".count", PREFIX + ".count.tooltip", "10", 65, null));
        entries.add(FieldSpecs.ticksNumber(duration, PREFIX + ".duration", PREFIX + ".duration.tooltip", "2", 65));
        entries.add(FieldSpecs.xyz(motion, PREFIX + ".motion", PREFIX + ".motion.tooltip", FieldType.VECTOR));
    }

    /**
     * Matches the trimmed particle text against each preset's particle; the first match wins, and
     * no match returns PRESETS.size() (custom). Editing fields other than the particle therefore
     * still shows the same preset.
     */
    private int presetIndex() {
        for (int i = 0; i < ParticleEffectSpec.PRESETS.size(); i++) {
            if (ParticleEffectSpec.PRESETS.get(i).particle().equals(particle.getValue().trim())) {
                return i;
            }
        }
        return ParticleEffectSpec.PRESETS.size();
    }

    /**
     * The custom slot only clears the particle and leaves the other fields unchanged.
     */
    private void applyPreset(int index) {
        if (index == ParticleEffectSpec.PRESETS.size()) {
            particle.setValue("");
            return;
        }
        DslScene.DslStep preset = ParticleEffectSpec.PRESETS.get(index).step();
        populateEffect(preset);
    }

    @Override
    protected void populateFromStep(DslScene.DslStep step) {
        super.populateFromStep(step);
        populateEffect(ParticleEffectSpec.normalize(step));
    }

    /**
     * Spread, motion, count, duration and distribution are read through ParticleEffectSpec
     * accessors, not raw step fields; a distribution not in the list gives indexOf -1, which is
     * clamped to 0.
     */
    private void populateEffect(DslScene.DslStep step) {
        particle.setValue(step.particle);
        setVector(pos, step.pos);
        setVector(spread, ParticleEffectSpec.spread(step));
        setVector(motion, ParticleEffectSpec.motion(step));
        count.setValue(String.valueOf(ParticleEffectSpec.count(step)));
        duration.setValue(String.valueOf(ParticleEffectSpec.duration(step)));
        distributionIndex = Math.max(0, ParticleEffectSpec.DISTRIBUTIONS.indexOf(ParticleEffectSpec.distribution(step)));
    }

    /**
     * A vector that is null or does not have exactly three parts leaves the field unchanged.
     */
    private static void setVector(StepXyzFieldHandle field, @Nullable List<Double> value) {
        if (value != null && value.size() == 3) {
            field.setValue(value.get(0), value.get(1), value.get(2));
        }
    }

    /**
     * All three axes are parsed before the null check, each with a label like "<pos label> X" for
     * its error message; the result is null if any axis fails.
     */
    @Nullable
    private List<Double> readVector(StepXyzFieldHandle field, String label) {
        Double x = parseDouble(field.x(), UIText.of(PREFIX + "." + label) + " X");
        Double y = parseDouble(field.y(), UIText.of(PREFIX + "." + label) + " Y");
        Double z = parseDouble(field.z(), UIText.of(PREFIX + "." + label) + " Z");
        return x == null || y == null || z == null ? null : List.of(x, y, z);
    }

    @Nullable
    @Override
    protected DslScene.DslStep buildStep() {
        // Clears messages from an earlier attempt, so only this build's errors are shown.
        clearStatusMessages();
        DslScene.DslStep step = new DslScene.DslStep();
        step.type = getStepType();
        step.particle = particle.getValue().trim();
        step.pos = readVector(pos, "pos");
        // Each parse returns null on failure, and the build stops at the first failing field.
        if (step.pos == null) return null;
        step.spread = readVector(spread, "spread");
        if (step.spread == null) return null;
        step.motion = readVector(motion, "motion");
        if (step.motion == null) return null;
        step.count = parseInt(count.getValue(), UIText.of(PREFIX + ".count"));
        if (step.count == null) return null;
        step.duration = parseInt(duration.getValue(), UIText.of(PREFIX + ".duration"));
        if (step.duration == null) return null;
        step.distribution = ParticleEffectSpec.DISTRIBUTIONS.get(distributionIndex);
        try {
            // Any exception from validation or particle parsing is caught and shown with its
            // message.
            ParticleEffectSpec.validate(step);
            // Particle parsing needs a loaded level's registry access, so with no level the step
            // is rejected.
            if (minecraft == null || minecraft.level == null) {
                setErrorMessage(UIText.of(PREFIX + ".error.world"));
                return null;
            }
            // The parse result is discarded; the call only checks that the particle text can be
            // parsed.
            ParticleEffects.parse(step.particle, minecraft.level.registryAccess());
        } catch (Exception e) {
            setErrorMessage(UIText.of(PREFIX + ".error.invalid", e.getMessage()));
            return null;
        }
        return step;
    }
}
