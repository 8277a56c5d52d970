/*
 * A form for a change_interface_slot step, with fields for slot index, ingredient id and count,
 * plus a button that shows how many bindings the step has. The button compiles the scene, opens it
 * in a PonderUI at this step's tick, and hands the form snapshot to InterfaceSlotEditState. When
 * the form comes back, restoreCustomSnapshot reads the dragged bindings from the snapshot into
 * `edited`. buildStep makes the first binding from the three fields, taking its position, kind and
 * item data from the current first binding, and keeps every later binding unchanged.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.runtime.api.CompilationResult;
import com.cytadex.ponderer.runtime.api.CompileRequest;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.cytadex.ponderer.support.ui.UIText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;

/**
 * Editor of a "change_interface_slot" step: puts an ingredient (with a count) into a slot of the
 * shown interface. Further bindings of an edited step stay as they were, or as a slot edit hands them back.
 */
public final class ChangeInterfaceSlotScreen extends AbstractStepEditorScreen {
    private final StepTextFieldHandle slot = new StepTextFieldHandle("slotIndex");
    private final StepTextFieldHandle ingredient = new StepTextFieldHandle("ingredientId");
    private final StepTextFieldHandle count = new StepTextFieldHandle("itemCount");
    /** The bindings handed back by a slot edit; until then the edited step's. */
    @Nullable
    private List<DslScene.InterfaceSlotBinding> edited;

    public ChangeInterfaceSlotScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ChangeInterfaceSlotScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex,
                                     @Nullable DslScene.DslStep step) {
        super(typeTitle("change_interface_slot"), scene, sceneIndex, parent, editIndex, step);
        slot.setValue("0");
        count.setValue("1");
    }

    @Override
    protected String getStepType() {
        return "change_interface_slot";
    }

    @Override
    protected void collectStepEntries(List<DeclarativeFormEntry> entries) {
        entries.add(FieldSpecs.number(slot, "ponderer.ui.step.field.slotIndex", null, "0", 65, null));
        entries.add(FieldSpecs.text(ingredient, "ponderer.ui.step.field.ingredientId", null, null, 160,
                FieldDecorators.jei(IdFieldMode.INGREDIENT)));
        entries.add(FieldSpecs.number(count, "ponderer.ui.step.field.itemCount", null, "1", 65, null));
        // The label is a supplier, so the binding count it shows is recomputed from bindings() and
        // follows a returned slot edit.
        entries.add(FieldSpecs.labeledButton("ponderer.ui.change_interface_slot.edit", "ponderer.ui.change_interface_slot.edit.tooltip",
                this::editSlots, () -> UIText.of("ponderer.ui.step.preview.slots", bindings().size()), null));
    }

    private List<DslScene.InterfaceSlotBinding> bindings() {
        // Takes edited first, then the existing step's interfaceSlots, and otherwise an empty
        // immutable list. buildStep therefore copies into a new list rather than adding to this
        // one.
        return edited != null ? edited : existingStep != null && existingStep.interfaceSlots != null
                ? existingStep.interfaceSlots : List.of();
    }

    /**
     * Opens the scene in Ponder where this step stands and edits the form's bindings on its interface by dragging;
     * Esc brings the form back with them.
     */
    private void editSlots() {
        // With a blank ingredient, no step is built and the current bindings go to the slot edit
        // as they are. Otherwise buildStep validates the fields, and a null result, with its error
        // already set, stops here.
        DslScene.DslStep step = ingredient.getValue().isBlank() ? null : buildStep();
        if (step == null && !ingredient.getValue().isBlank()) return;
        CompilationResult compiled = RuntimeAccess.engineFor(scene).compile(new CompileRequest(SceneSnapshot.of(scene), sceneIndex));
        // Edit mode seeks to the edited step. Insert mode seeks to the step after
        // insertAfterIndex, so insertAfterIndex 3 gives 4. Otherwise MAX_VALUE selects the end of
        // the scene.
        int at = isEditMode() ? editIndex : insertAfterIndex >= 0 ? insertAfterIndex + 1 : Integer.MAX_VALUE;
        PonderUI ui = new PonderUI(List.of(compiled.scene()));
        // An index past stepTicks falls back to the total time: with 4 recorded steps, an at of 4
        // is not below 4, so the scene's end is used.
        ui.seekToTime(at < compiled.stepTicks().size() ? compiled.stepTicks().get(at) : compiled.scene().getTotalTime());
        SandboxSession session = InterfaceHost.sessionOf(ui.getActiveScene());
        // Without a sandbox session at that point there is no interface to drag on, so the form
        // stays open and shows an error.
        if (session == null) {
            setErrorMessage(UIText.of("ponderer.ui.change_interface_slot.edit.none"));
            return;
        }
        // The snapshot is taken before setScreen replaces this screen, and is passed along with
        // the return context.
        Map<String, String> state = snapshotForm();
        Minecraft.getInstance().setScreen(ui);
        // A built step's bindings already hold the typed slot, ingredient and count as their first
        // entry, so the slot edit starts from the form's values.
        InterfaceSlotEditState.begin(session, step == null ? bindings() : step.interfaceSlots, state, createReturnContext());
    }

    /** The bindings are part of the form's state, so that a slot edit counts as a change. */
    @Override
    protected void appendCustomSnapshot(Map<String, String> snapshot) {
        // Serialising the bindings makes a slot edit that changes only them differ from the
        // earlier snapshot; no bindings serialise as "[]".
        snapshot.put("interfaceSlots", new Gson().toJson(bindings()));
    }

    /** A slot edit hands back its bindings; the first with an ingredient fills the fields. */
    @Override
    protected void restoreCustomSnapshot(Map<String, String> snapshot) {
        if (!snapshot.containsKey("interfaceSlots")) return;
        // The parsed list is copied into an ArrayList because the sort below modifies it in place.
        edited = new ArrayList<>(new Gson().<List<DslScene.InterfaceSlotBinding>>fromJson(snapshot.get("interfaceSlots"),
                new TypeToken<List<DslScene.InterfaceSlotBinding>>() {}.getType()));
        // Booleans order false before true and the sort is stable, so [clear, A, clear, B] becomes
        // [A, B, clear, clear] and A fills the fields.
        edited.sort(Comparator.comparing(InterfaceSlotEditState::isClearBinding));
        // An empty list leaves the fields as they were.
        if (!edited.isEmpty()) fill(edited.getFirst());
    }

    @Override
    protected void populateFromStep(DslScene.DslStep step) {
        super.populateFromStep(step);
        // A missing or empty list, or a null first binding, leaves the fields at their current
        // values.
        if (step.interfaceSlots == null || step.interfaceSlots.isEmpty() || step.interfaceSlots.getFirst() == null) return;
        fill(step.interfaceSlots.getFirst());
    }

    private void fill(DslScene.InterfaceSlotBinding binding) {
        // Null parts fall back to slot "0", an empty ingredient and count "1".
        slot.setValue(binding.slotIndex == null ? "0" : binding.slotIndex.toString());
        ingredient.setValue(binding.ingredientId == null ? "" : binding.ingredientId);
        count.setValue(binding.itemCount == null ? "1" : binding.itemCount.toString());
    }

    @Nullable
    @Override
    protected DslScene.DslStep buildStep() {
        // Clears old messages first so that only errors from this attempt show.
        clearStatusMessages();
        Integer index = parseInt(slot.getValue(), UIText.of("ponderer.ui.step.field.slotIndex"));
        // The count is parsed only when the slot parsed, so at most one number error is reported
        // per attempt.
        Integer amount = index == null ? null : parseInt(count.getValue(), UIText.of("ponderer.ui.step.field.itemCount"));
        if (amount == null) return null;
        String id = ingredient.getValue().trim();
        if (id.isEmpty()) {
            setErrorMessage(UIText.of("ponderer.ui.step.error.required", UIText.of("ponderer.ui.step.field.ingredientId")));
            return null;
        }
        List<DslScene.InterfaceSlotBinding> bindings = new ArrayList<>();
        List<DslScene.InterfaceSlotBinding> current = bindings();
        // The first existing binding supplies slotX, slotY, ingredientKind, itemComponents and
        // itemNbt. With no bindings, a fresh binding leaves those null.
        DslScene.InterfaceSlotBinding first = !current.isEmpty() && current.getFirst() != null
                ? current.getFirst() : new DslScene.InterfaceSlotBinding();
        DslScene.InterfaceSlotBinding binding = new DslScene.InterfaceSlotBinding();
        binding.slotIndex = index;
        binding.slotX = first.slotX;
        binding.slotY = first.slotY;
        binding.ingredientId = id;
        binding.ingredientKind = first.ingredientKind;
        binding.itemCount = amount;
        binding.itemComponents = first.itemComponents;
        binding.itemNbt = first.itemNbt;
        bindings.add(binding);
        // Bindings from index 1 on are carried over unchanged: a step with three bindings keeps
        // its second and third as they were.
        if (current.size() > 1) bindings.addAll(current.subList(1, current.size()));
        DslScene.DslStep step = new DslScene.DslStep();
        step.type = getStepType();
        step.interfaceSlots = bindings;
        return step;
    }
}
