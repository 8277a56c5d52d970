/*
 * Turns a step's fields into typed form rows. A row's factory sets its kind, and the kind decides
 * where the value lives (the text handle, the x/y/z handle, or the toggle and choice fields) and
 * how it is parsed. An editor screen asks each row for its entry, calls read to load an existing
 * step, and calls write to check the value and store it back. Both reach the public DslStep field
 * that has the row's name by reflection, so a name with no such field throws
 * IllegalStateException. Toggle and choice rows also keep their state in the form snapshot through
 * snapshot and restore.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.editor.capture.PickState;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.support.ui.UIText;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/**
 * One row of a step form, bound to the DslStep field of the same name: it reads the field into the
 * form, checks and writes the typed value back, and keeps its value in the form snapshot. Labels
 * are "ponderer.ui.step.field." plus the field name.
 */
final class StepFieldRow {
    /**
     * Each value list starts with "", the unset entry. A new choice row, or a stored value the
     * list does not hold, lands on index 0 and writes null.
     */
    static final String[] COLORS = {"", "white", "black", "red", "green", "blue", "input", "output", "slow", "medium", "fast"};
    static final String[] DIRECTIONS = {"", "down", "up", "north", "south", "east", "west"};
    static final String[] ENTRANCES = {"", "none", "simultaneous", "down", "up", "north", "south", "east", "west"};

    /**
     * The kind decides which handle holds the value and what write stores: INT and TICKS an
     * Integer, FLOAT a Float, POS a list of whole numbers, VEC a list of doubles, PROPERTIES a
     * map, and LOCALIZED a LocalizedText.
     */
    enum Kind { TEXT, ID, INT, TICKS, FLOAT, POS, VEC, TOGGLE, CHOICE, LOCALIZED, PROPERTIES }

    private final String field;
    private final Kind kind;
    private final boolean required;
    /**
     * Every row gets both handles, but text-like kinds only use the text handle and POS/VEC only
     * use the x/y/z handle.
     */
    private final StepTextFieldHandle text;
    private final StepXyzFieldHandle xyz;
    /**
     * Without a mode, the ID row is a plain text field with no picker decorator.
     */
    @Nullable
    private IdFieldMode idMode;
    /**
     * With no pick target, a POS or VEC row gets a plain x/y/z entry instead of one that picks in
     * the world.
     */
    @Nullable
    private PickState.TargetField pick;
    /**
     * Empty except on CHOICE rows.
     */
    private List<String> choices = List.of();
    private boolean toggled;
    /** What the game takes an unset toggle for; a toggle left at it is written as unset. */
    private boolean toggleDefault;
    /**
     * Index into choices. It stays in range because entry's click wraps it with modulo and restore
     * folds it in with floorMod.
     */
    private int choice;
    /**
     * Set by initial and shown as the entry's hint.
     */
    @Nullable
    private String defaultValue;

    private StepFieldRow(String field, Kind kind, boolean required) {
        this.field = field;
        this.kind = kind;
        this.required = required;
        this.text = new StepTextFieldHandle(field);
        this.xyz = new StepXyzFieldHandle(field);
    }

    static StepFieldRow text(String field) { return new StepFieldRow(field, Kind.TEXT, false); }
    /** A registry id that may not be left empty; mode null for ids no picker knows (sounds, particles). */
    static StepFieldRow id(String field, @Nullable IdFieldMode mode) {
        StepFieldRow row = new StepFieldRow(field, Kind.ID, true);
        row.idMode = mode;
        return row;
    }
    static StepFieldRow optionalId(String field, @Nullable IdFieldMode mode) {
        StepFieldRow row = new StepFieldRow(field, Kind.ID, false);
        row.idMode = mode;
        return row;
    }
    static StepFieldRow integer(String field, boolean required) { return new StepFieldRow(field, Kind.INT, required); }
    static StepFieldRow ticks(String field) { return new StepFieldRow(field, Kind.TICKS, false); }
    static StepFieldRow decimal(String field, boolean required) { return new StepFieldRow(field, Kind.FLOAT, required); }
    static StepFieldRow localized(String field) { return new StepFieldRow(field, Kind.LOCALIZED, true); }
    /** Whole block coordinates, picked in the world when target is set. */
    static StepFieldRow pos(String field, boolean required, PickState.TargetField target) {
        StepFieldRow row = new StepFieldRow(field, Kind.POS, required);
        row.pick = target;
        return row;
    }
    /** A point or vector; picked in the world (block centre) when target is set. */
    static StepFieldRow vec(String field, boolean required, @Nullable PickState.TargetField target) {
        StepFieldRow row = new StepFieldRow(field, Kind.VEC, required);
        row.pick = target;
        return row;
    }
    /**
     * Both flags start at the same value, so a fresh toggle writes null until it is flipped.
     */
    static StepFieldRow toggle(String field, boolean unsetMeans) {
        StepFieldRow row = new StepFieldRow(field, Kind.TOGGLE, false);
        row.toggled = unsetMeans;
        row.toggleDefault = unsetMeans;
        return row;
    }
    /** Block state properties as "name=value, name=value". */
    static StepFieldRow properties(String field) { return new StepFieldRow(field, Kind.PROPERTIES, false); }
    /** One of the values; "" stands for unset and is written as null. */
    static StepFieldRow choice(String field, String... values) {
        StepFieldRow row = new StepFieldRow(field, Kind.CHOICE, false);
        row.choices = List.of(values);
        return row;
    }

    /** The value a new step starts with. */
    StepFieldRow initial(String value) {
        defaultValue = value;
        text.setValue(value);
        return this;
    }

    /** The x/y/z a new step starts with. */
    StepFieldRow at(double x, double y, double z) {
        xyz.setValue(x, y, z);
        return this;
    }

    String field() { return field; }
    @Nullable PickState.TargetField pickTarget() { return pick; }
    StepXyzFieldHandle xyz() { return xyz; }

    private String label() {
        return "ponderer.ui.step.field." + field;
    }

    /**
     * Text-like rows get 160-wide fields and number rows 65-wide ones. A POS row with no pick
     * target is laid out as a SIZE triple.
     */
    DeclarativeFormEntry entry() {
        String hint = defaultValue;
        return switch (kind) {
            case TEXT, LOCALIZED, PROPERTIES -> FieldSpecs.text(text, label(), null, hint, 160);
            case ID -> idMode == null ? FieldSpecs.text(text, label(), null, hint, 160)
                    : FieldSpecs.text(text, label(), null, hint, 160, FieldDecorators.jei(idMode));
            case INT, FLOAT -> FieldSpecs.number(text, label(), null, hint, 65, null);
            case TICKS -> FieldSpecs.ticksNumber(text, label(), null, hint, 65);
            case POS -> pick == null ? FieldSpecs.xyz(xyz, label(), null, FieldType.SIZE) : FieldSpecs.xyz(xyz, label(), null, pick);
            case VEC -> pick == null ? FieldSpecs.xyz(xyz, label(), null, FieldType.VECTOR)
                    : FieldSpecs.xyz(xyz, label(), null, pick, true);
            case TOGGLE -> FieldSpecs.toggle(label(), null, () -> toggled, () -> toggled = !toggled);
            // Each click moves the choice one step forward and wraps: with the 11 COLORS, "fast"
            // at index 10 goes back to "" at 0.
            case CHOICE -> FieldSpecs.choice(label(), null, 100, () -> choice = (choice + 1) % choices.size(),
                    () -> choices.get(choice).isEmpty() ? UIText.of("ponderer.ui.step.choice.none")
                            : UIText.of("ponderer.ui.step.choice." + choices.get(choice)));
        };
    }

    /**
     * A null or missing value leaves a POS/VEC row at its starting x/y/z, a TOGGLE row at its
     * default and a CHOICE row at unset. Text rows are cleared.
     */
    void read(DslScene.DslStep step) {
        Object value = get(step);
        switch (kind) {
            case POS, VEC -> {
                // Lists shorter than three elements are ignored. Longer ones only use their first
                // three numbers.
                if (value instanceof List<?> list && list.size() >= 3) xyz.setValue(((Number) list.get(0)).doubleValue(),
                        ((Number) list.get(1)).doubleValue(), ((Number) list.get(2)).doubleValue());
            }
            case TOGGLE -> toggled = value == null ? toggleDefault : (Boolean) value;
            case PROPERTIES -> text.setValue(value == null ? "" : ((Map<?, ?>) value).entrySet().stream()
                    .map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining(", ")));
            // indexOf gives -1 for an unknown value, and Math.max turns that into 0, the unset
            // entry.
            case CHOICE -> choice = Math.max(0, choices.indexOf(value == null ? "" : value.toString()));
            case LOCALIZED -> text.setValue(value == null ? "" : ((LocalizedText) value).resolve());
            // A Float goes through its own decimal string, so 2.0f shows "2" and 0.1f shows "0.1"
            // rather than the longer double expansion of the float.
            default -> text.setValue(value == null ? "" : value instanceof Float f
                    ? new BigDecimal(f.toString()).stripTrailingZeros().toPlainString() : value.toString());
        }
    }

    /** Writes the typed value into the step; false after the screen was told what is wrong. */
    boolean write(DslScene.DslStep step, AbstractStepEditorScreen screen, @Nullable DslScene.DslStep existing) {
        String raw = text.getValue().trim();
        String name = UIText.of(label());
        Object value;
        switch (kind) {
            // A toggle left at its default is stored as null, so the step keeps the field unset.
            case TOGGLE -> value = toggled == toggleDefault ? null : toggled;
            case CHOICE -> value = choices.get(choice).isEmpty() ? null : choices.get(choice);
            case POS, VEC -> {
                // An optional triple that is left fully blank returns without touching the step.
                // If only one or two axes are filled, the blank ones still go on to parsing.
                if (xyz.x().isBlank() && xyz.y().isBlank() && xyz.z().isBlank() && !required) return true;
                List<Object> values = new ArrayList<>();
                for (String axis : new String[]{xyz.x(), xyz.y(), xyz.z()}) {
                    // Values are collected first and set only at the end, so a failure on any axis
                    // returns false with the step unchanged.
                    Object number = kind == Kind.POS ? (Object) screen.parseInt(axis, name) : screen.parseDouble(axis, name);
                    if (number == null) return false;
                    values.add(number);
                }
                value = values;
            }
            default -> {
                // Empty text on an optional row leaves the step's field as it was. Empty text on a
                // required row is reported as required.
                if (raw.isEmpty()) {
                    if (!required) return true;
                    screen.setErrorMessage(UIText.of("ponderer.ui.step.error.required", name));
                    return false;
                }
                value = switch (kind) {
                    case INT, TICKS -> screen.parseInt(raw, name);
                    // Parsed as a double, then narrowed to the float the step field takes.
                    case FLOAT -> {
                        Double number = screen.parseDouble(raw, name);
                        yield number == null ? null : number.floatValue();
                    }
                    case LOCALIZED -> localized(raw, existing);
                    case PROPERTIES -> properties(raw, screen, name);
                    default -> raw;
                };
                // A null from any parser counts as failure, and the step is left unchanged.
                if (value == null) return false;
            }
        }
        set(step, value);
        return true;
    }

    @Nullable
    private static Map<String, String> properties(String raw, AbstractStepEditorScreen screen, String name) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String part : raw.split(",")) {
            String[] pair = part.split("=", 2);
            if (pair.length < 2 || pair[0].isBlank() || pair[1].isBlank()) {
                screen.setErrorMessage(UIText.of("ponderer.ui.step.error.properties", name, part.trim()));
                return null;
            }
            values.put(pair[0].trim(), pair[1].trim());
        }
        return values;
    }

    /** Plain text stays plain; text in several languages takes the value for the game's language. */
    private LocalizedText localized(String raw, @Nullable DslScene.DslStep existing) {
        Object previous = existing == null ? null : get(existing);
        // A new step, an unset field or plain text gives plain text.
        if (!(previous instanceof LocalizedText old) || old.isPlain()) return LocalizedText.of(raw);
        LocalizedText copy = LocalizedText.ofMap(old.getAllTranslations());
        copy.setForLang(Minecraft.getInstance().getLanguageManager().getSelected(), raw);
        return copy;
    }

    /** Toggles and choices keep their state here; the text and x/y/z rows' entries keep theirs. */
    void snapshot(Map<String, String> state) {
        if (kind == Kind.TOGGLE) state.put(field, Boolean.toString(toggled));
        else if (kind == Kind.CHOICE) state.put(field, Integer.toString(choice));
    }

    /**
     * A key missing from the state leaves the row as it is. An unparsable value falls back to the
     * current choice. floorMod folds any index into range: 12 with 11 choices gives 1, and -1
     * gives 10.
     */
    void restore(Map<String, String> state) {
        if (!state.containsKey(field)) return;
        if (kind == Kind.TOGGLE) toggled = Boolean.parseBoolean(state.get(field));
        else if (kind == Kind.CHOICE) choice = Math.floorMod(AbstractStepEditorScreen.parseIntOr(state.get(field), choice), choices.size());
    }

    private Object get(DslScene.DslStep step) {
        try {
            return reflect().get(step);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(DslScene.DslStep step, Object value) {
        try {
            reflect().set(step, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The field is looked up on every get and set. getField only finds public fields, and a
     * missing one becomes an IllegalStateException.
     */
    private Field reflect() {
        try {
            return DslScene.DslStep.class.getField(field);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("No step field " + field, e);
        }
    }
}
