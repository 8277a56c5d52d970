/*
 * Shows a small slot that previews whatever id is typed into a linked field, reading the text
 * through valueGetter on every render and tooltip call. updatePreview first drops any '[' or '{'
 * suffix from the text. It then turns the id into a stack for the item, block or entity mode, or
 * into an ingredient found through JeiCompat, and caches it against previewId so unchanged text is
 * not looked up again. Tag ids in item or ingredient mode are the exception: they are revisited
 * each call and step through their elements every TAG_CYCLE_TICKS ticks. The owning screen must
 * call renderSlotTooltip itself, since the widget's own narration output is left empty.
 */
package com.cytadex.ponderer.ui.catnip;

import com.cytadex.ponderer.compat.jei.JeiCompat;
import com.cytadex.ponderer.ponder.SceneItemBindings;
import com.cytadex.ponderer.ui.IdFieldMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.class_1277;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1826;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_465;
import net.minecraft.class_5244;
import net.minecraft.class_6382;
import net.minecraft.class_7923;

/**
 * Slotted ingredient editor for item/ingredient-like asset ids. A tag id cycles through its elements.
 */
public class IngredientSlotWidget extends class_339 {
    /**
     * Used for both the widget bounds and the sprite size; the item is drawn 2 pixels in, which
     * centres a 16 pixel item in the 20 pixel slot.
     */
    public static final int SIZE = 20;
    public static final int OUTER_SIZE = 22;
    private static final class_2960 SLOT_SPRITE = new class_2960("ponderer", "textures/gui/interface_slot.png");
    /**
     * A tag preview moves to its next element at most once per this many animation ticks.
     */
    private static final int TAG_CYCLE_TICKS = 20;

    private final IdFieldMode mode;
    private final Supplier<String> valueGetter;
    /**
     * One-slot holder used only to keep the current preview stack; an empty stack here means "show
     * previewIngredient instead, if any".
     */
    private final class_1735 slot = new class_1735(new class_1277(1), 0, 0, 0);

    @Nullable
    private final String tooltipText;
    /**
     * Last normalized id. It starts null, so the first updatePreview always counts as a change
     * because a non-null id never equals null.
     */
    @Nullable
    private String previewId;
    @Nullable
    private ScreenElement previewIngredient;
    /**
     * -1 means no element shown yet; updateTagPreview increments before indexing, so the first
     * element shown is index 0.
     */
    private int tagPreviewIndex = -1;
    private int lastTagCycleTick;

    public IngredientSlotWidget(IdFieldMode mode, Supplier<String> valueGetter, @Nullable String tooltipText) {
        super(0, 0, SIZE, SIZE, class_5244.field_39003);
        this.mode = mode;
        this.valueGetter = valueGetter;
        this.tooltipText = tooltipText;
    }

    /**
     * The preview is refreshed every frame so edits in the linked field show up at once; a slot
     * stack takes precedence over a resolved ingredient.
     */
    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
        graphics.method_25290(SLOT_SPRITE, method_46426(), method_46427(), 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);
        updatePreview();
        class_1799 stack = slot.method_7677();
        int itemX = method_46426() + 2;
        int itemY = method_46427() + 2;
        if (slot.method_7681()) {
            graphics.method_51427(stack, itemX, itemY);
            graphics.method_51431(class_310.method_1551().field_1772, stack, itemX, itemY);
        } else if (previewIngredient != null) {
            previewIngredient.render(graphics, itemX, itemY);
        }
        if (method_25367()) {
            class_465.method_33285(graphics, itemX, itemY, 0);
        }
    }

    @Override
    protected void method_47399(class_6382 output) {
    }

    /**
     * Fallback order: item tooltip for a slot stack, then a JeiCompat tooltip for
     * previewIngredient, then the plain tooltipText and hint lines; it does nothing when the mouse
     * is outside the widget.
     */
    public void renderSlotTooltip(class_332 graphics, int mouseX, int mouseY) {
        if (!method_25405(mouseX, mouseY)) return;
        updatePreview();
        if (slot.method_7681()) {
            graphics.method_51446(class_310.method_1551().field_1772, slot.method_7677(), mouseX, mouseY);
            return;
        }
        // JeiCompat returns true only when it drew something, so false falls through to the plain
        // text lines.
        if (JeiCompat.renderIngredientTooltip(previewIngredient, graphics, mouseX, mouseY))
            return;
        List<class_2561> lines = new ArrayList<>();
        if (tooltipText != null)
            lines.add(class_2561.method_43470(tooltipText));
        String hint = JeiCompat.getIngredientListVisibilityHint();
        if (hint != null)
            lines.add(class_2561.method_43470(hint));
        // With neither tooltip text nor a hint, no tooltip is drawn at all.
        if (!lines.isEmpty())
            graphics.method_51434(class_310.method_1551().field_1772, lines, mouseX, mouseY);
    }

    /**
     * Example: "minecraft:stone{Count:2}" becomes "minecraft:stone" because the cut is made at the
     * earliest '[' or '{', and the remainder is trimmed again.
     */
    private void updatePreview() {
        String id = valueGetter.get().trim();
        int suffix = id.length();
        for (char delimiter : new char[] { '[', '{' }) {
            int index = id.indexOf(delimiter);
            if (index >= 0)
                suffix = Math.min(suffix, index);
        }
        id = id.substring(0, suffix).trim();

        boolean tagBinding = (mode == IdFieldMode.ITEM || mode == IdFieldMode.INGREDIENT) && SceneItemBindings.isTag(id);
        boolean bindingChanged = !id.equals(previewId);
        // A non-tag id that has not changed keeps its cached preview; a tag must pass through so
        // it can keep cycling.
        if (!bindingChanged && !tagBinding)
            return;
        // Any change clears the stack, the ingredient and the tag index, so a stale preview never
        // survives a new id.
        if (bindingChanged) {
            previewId = id;
            slot.method_7673(class_1799.field_8037);
            previewIngredient = null;
            tagPreviewIndex = -1;
        }
        if (tagBinding) {
            updateTagPreview(id, bindingChanged);
            return;
        }

        class_2960 key = class_2960.method_12829(id);
        // Text that does not parse as an id leaves the slot empty.
        if (key == null)
            return;
        class_1799 previewStack = class_1799.field_8037;
        switch (mode) {
            case ITEM, INGREDIENT -> {
                if (class_7923.field_41178.method_10250(key))
                    previewStack = new class_1799(class_7923.field_41178.method_10223(key));
            }
            case BLOCK -> {
                if (class_7923.field_41175.method_10250(key))
                    previewStack = new class_1799(class_7923.field_41175.method_10223(key).method_8389());
            }
            // Entities are shown by their spawn egg when one exists, otherwise by an item
            // registered under the same id, otherwise not at all.
            case ENTITY -> {
                if (class_7923.field_41177.method_10250(key)) {
                    class_1826 egg = class_1826.method_8019(class_7923.field_41177.method_10223(key));
                    if (egg != null)
                        previewStack = new class_1799(egg);
                    else if (class_7923.field_41178.method_10250(key))
                        previewStack = new class_1799(class_7923.field_41178.method_10223(key));
                }
            }
            default -> {}
        }
        // Only in ingredient mode, and only when no item matched, is JeiCompat asked for some
        // other ingredient; the stack stays empty so rendering falls through to previewIngredient.
        if (mode == IdFieldMode.INGREDIENT && previewStack.method_7960())
            previewIngredient = JeiCompat.resolveIngredientById(id);
        slot.method_7673(previewStack);
    }

    private void updateTagPreview(String binding, boolean bindingChanged) {
        int now = AnimationTickHolder.getTicks(true);
        int elapsed = now - lastTagCycleTick;
        // A negative elapsed value, meaning the tick counter went backwards, forces an advance.
        // Example: last cycle at 100, now 110 gives 10, which returns early; at 120 it advances.
        if (!bindingChanged && elapsed >= 0 && elapsed < TAG_CYCLE_TICKS)
            return;
        lastTagCycleTick = now;
        List<class_2960> items = SceneItemBindings.resolve(List.of(binding));
        if (items.isEmpty()) {
            tagPreviewIndex = -1;
            slot.method_7673(class_1799.field_8037);
            return;
        }
        // The modulo keeps the index in range even if the resolved list shrinks. With three
        // elements the index goes -1, 0, 1, 2, 0.
        tagPreviewIndex = (tagPreviewIndex + 1) % items.size();
        slot.method_7673(new class_1799(class_7923.field_41178.method_10223(items.get(tagPreviewIndex))));
    }
}
