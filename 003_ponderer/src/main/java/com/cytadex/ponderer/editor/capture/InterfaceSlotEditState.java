package com.cytadex.ponderer.editor.capture;

import com.google.gson.Gson;
import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SessionOps;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;
import com.cytadex.ponderer.scene.interfaces.InterfaceStepSpecs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Static state of an interface slot edit: the slot bindings being edited on one sandbox session,
 * keyed by menu slot index. Item bindings are written into the session's slots; other kinds are
 * drawn as ghosts. A binding without an ingredient marks a slot that is cleared.
 */
public final class InterfaceSlotEditState {
    private static final Gson GSON = new Gson();
    private static final Map<Integer, DslScene.InterfaceSlotBinding> bindings = new TreeMap<>();
    private static Map<String, String> snapshot;
    private static SnapshotReturnContext context;
    private static SandboxSession session;
    private static boolean previewDirty;

    private InterfaceSlotEditState() {
    }

    /**
     * Starts editing the bindings on the session's slots, as a step editor does; the editor is reopened with the
     * state given plus the edited bindings when the edit ends.
     */
    public static void begin(SandboxSession target, List<DslScene.InterfaceSlotBinding> initial,
        Map<String, String> state, SnapshotReturnContext returnContext) {
        reset();
        session = target;
        snapshot = new HashMap<>(state);
        context = returnContext;
        for (DslScene.InterfaceSlotBinding binding : initial)
            if (binding != null && binding.slotIndex != null)
                bindings.put(binding.slotIndex, binding);
        previewDirty = true;
    }

    public static boolean isActive() {
        return context != null;
    }

    public static boolean ownsSession(SandboxSession candidate) {
        return isActive() && candidate != null && candidate == session;
    }

    /** Writes the bindings into the owned session's slots when they changed since the last write. */
    public static void applyPreview(SandboxSession target) {
        if (!previewDirty || !ownsSession(target))
            return;
        previewDirty = false;
        for (DslScene.InterfaceSlotBinding binding : bindings.values()) {
            // Ghost and cleared slots are emptied, so the slot shows only what is bound to it.
            InterfaceDescriptor.ItemSpec item = isItem(binding) && !isClearBinding(binding)
                ? new InterfaceDescriptor.ItemSpec(binding.ingredientId.trim(),
                    binding.itemCount == null ? 1 : binding.itemCount, binding.itemComponents, binding.itemNbt)
                : null;
            SessionOps.writeSlot(target, new InterfaceStepSpecs.SlotWrite(binding.slotIndex, item,
                binding.slotX, binding.slotY));
        }
    }

    /** The preview is written again on the next apply, e.g. after the scene changed the slots. */
    public static void invalidatePreview() {
        previewDirty = true;
    }

    /** Bindings of other kinds than items, which are drawn as ghosts over their slots. */
    public static Map<Integer, DslScene.InterfaceSlotBinding> getGhostBindingsForRender() {
        Map<Integer, DslScene.InterfaceSlotBinding> ghosts = new LinkedHashMap<>();
        if (!isActive())
            return ghosts;
        bindings.forEach((index, binding) -> {
            if (!isItem(binding) && !isClearBinding(binding))
                ghosts.put(index, binding);
        });
        return ghosts;
    }

    /** The binding on the slot, or null when it has none or is cleared. */
    public static DslScene.InterfaceSlotBinding getBindingForSlot(Slot slot) {
        DslScene.InterfaceSlotBinding binding = bindings.get(slot.index);
        return binding == null || isClearBinding(binding) ? null : binding;
    }

    public static void clearBinding(Slot slot) {
        DslScene.InterfaceSlotBinding cleared = new DslScene.InterfaceSlotBinding();
        cleared.slotIndex = slot.index;
        cleared.slotX = slot.x;
        cleared.slotY = slot.y;
        bindings.put(slot.index, cleared);
        previewDirty = true;
    }

    /** Binds a copy of the binding to the slot at the index and position given. */
    public static void putBinding(int slotIndex, int slotX, int slotY, DslScene.InterfaceSlotBinding binding) {
        DslScene.InterfaceSlotBinding copy = new DslScene.InterfaceSlotBinding(slotIndex, binding.ingredientId,
            binding.ingredientKind);
        copy.slotX = slotX;
        copy.slotY = slotY;
        copy.itemCount = binding.itemCount;
        copy.itemComponents = binding.itemComponents;
        copy.itemNbt = binding.itemNbt;
        bindings.put(slotIndex, copy);
        previewDirty = true;
    }

    /** An item binding of the stack's item and count, not yet on a slot; null for an empty stack. */
    public static DslScene.InterfaceSlotBinding bindingFromStack(ItemStack stack) {
        if (stack.isEmpty())
            return null;
        DslScene.InterfaceSlotBinding binding = new DslScene.InterfaceSlotBinding(0,
            BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), "item");
        binding.itemCount = stack.getCount();
        return binding;
    }

    /** Ends the edit and reopens the editor with the bindings, in slot order, under "interfaceSlots". */
    public static void finishAndReopenEditor() {
        if (!isActive())
            return;
        Map<String, String> state = new HashMap<>(snapshot);
        state.put("interfaceSlots", GSON.toJson(new ArrayList<>(bindings.values())));
        SnapshotReturnContext returnContext = context;
        reset();
        returnContext.reopenEditor(state);
    }

    public static void reset() {
        bindings.clear();
        snapshot = null;
        context = null;
        session = null;
        previewDirty = false;
    }

    private static boolean isItem(DslScene.InterfaceSlotBinding binding) {
        return binding.ingredientKind == null || binding.ingredientKind.isBlank()
            || "item".equalsIgnoreCase(binding.ingredientKind.trim());
    }

    public static boolean isClearBinding(DslScene.InterfaceSlotBinding binding) {
        return binding.ingredientId == null || binding.ingredientId.isBlank();
    }
}
