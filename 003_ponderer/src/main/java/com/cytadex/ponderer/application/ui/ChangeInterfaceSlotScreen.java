package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Editor of a "change_interface_slot" step: puts an ingredient (with a count) into a slot of the
 * shown interface. Further bindings of an edited step stay as they were.
 */
public final class ChangeInterfaceSlotScreen extends AbstractStepEditorScreen {
    private final StepTextFieldHandle slot = new StepTextFieldHandle("slotIndex");
    private final StepTextFieldHandle ingredient = new StepTextFieldHandle("ingredientId");
    private final StepTextFieldHandle count = new StepTextFieldHandle("itemCount");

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
    }

    @Override
    protected void populateFromStep(DslScene.DslStep step) {
        super.populateFromStep(step);
        if (step.interfaceSlots == null || step.interfaceSlots.isEmpty() || step.interfaceSlots.getFirst() == null) return;
        DslScene.InterfaceSlotBinding binding = step.interfaceSlots.getFirst();
        slot.setValue(binding.slotIndex == null ? "0" : binding.slotIndex.toString());
        ingredient.setValue(binding.ingredientId == null ? "" : binding.ingredientId);
        count.setValue(binding.itemCount == null ? "1" : binding.itemCount.toString());
    }

    @Nullable
    @Override
    protected DslScene.DslStep buildStep() {
        clearStatusMessages();
        Integer index = parseInt(slot.getValue(), UIText.of("ponderer.ui.step.field.slotIndex"));
        Integer amount = index == null ? null : parseInt(count.getValue(), UIText.of("ponderer.ui.step.field.itemCount"));
        if (amount == null) return null;
        String id = ingredient.getValue().trim();
        if (id.isEmpty()) {
            setErrorMessage(UIText.of("ponderer.ui.step.error.required", UIText.of("ponderer.ui.step.field.ingredientId")));
            return null;
        }
        List<DslScene.InterfaceSlotBinding> bindings = new ArrayList<>();
        DslScene.InterfaceSlotBinding first = existingStep != null && existingStep.interfaceSlots != null
                && !existingStep.interfaceSlots.isEmpty() && existingStep.interfaceSlots.getFirst() != null
                ? existingStep.interfaceSlots.getFirst() : new DslScene.InterfaceSlotBinding();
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
        if (existingStep != null && existingStep.interfaceSlots != null && existingStep.interfaceSlots.size() > 1)
            bindings.addAll(existingStep.interfaceSlots.subList(1, existingStep.interfaceSlots.size()));
        DslScene.DslStep step = new DslScene.DslStep();
        step.type = getStepType();
        step.interfaceSlots = bindings;
        return step;
    }
}
