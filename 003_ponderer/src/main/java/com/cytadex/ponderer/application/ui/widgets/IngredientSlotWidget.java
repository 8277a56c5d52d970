/*
 * Slot-styled widget that previews the id typed into a linked field. Each render and tooltip call
 * re-reads the text through the supplier and drops any trailing component or NBT data. It then
 * resolves the id by mode: items directly, blocks through their item, entities through their spawn
 * egg. In INGREDIENT mode, ids no vanilla item matches go to a JEI-resolved ingredient. Tags in
 * item and ingredient modes cycle through their members every TAG_CYCLE_TICKS. previewId caches
 * the last id, so lookups are redone only when the text changes or a tag is cycling.
 */
package com.cytadex.ponderer.application.ui.widgets;

import com.cytadex.ponderer.application.ui.IdFieldMode;
import com.cytadex.ponderer.compat.jei.JeiCompat;
import com.cytadex.ponderer.runtime.api.SceneItemBindings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class IngredientSlotWidget extends AbstractWidget {

    public static final int OUTER_SIZE = 22;
    public static final int SIZE = 20;

    private static final ResourceLocation SLOT_SPRITE = ResourceLocation.withDefaultNamespace("container/slot");

    /**
     * Animation ticks each tag member stays shown before the preview moves to the next one.
     */
    private static final int TAG_CYCLE_TICKS = 20;

    private final IdFieldMode mode;
    private final Supplier<String> valueGetter;
    /**
     * One-slot container used only to hold the preview stack. hasItem tells an item preview apart
     * from a JEI ingredient or no preview at all.
     */
    private final Slot slot = new Slot(new SimpleContainer(1), 0, 0, 0);

    @Nullable
    private final String tooltipText;

    @Nullable
    private String previewId;

    /**
     * Non-ItemStack preview representation, used when JEI resolves the binding
     * to a non-item ingredient. Null when item preview is active
     * or when no preview is available.
     */
    @Nullable
    private ScreenElement previewIngredient;

    /**
     * -1 means no member is shown, so the first advance lands on index 0.
     */
    private int tagPreviewIndex = -1;
    /**
     * Animation tick of the last tag switch. Compared with the current tick to time the next one.
     */
    private int lastTagCycleTick;

    public IngredientSlotWidget(IdFieldMode mode, Supplier<String> valueGetter, @Nullable String tooltipText) {
        super(0, 0, SIZE, SIZE, CommonComponents.EMPTY);
        this.mode = mode;
        this.valueGetter = valueGetter;
        this.tooltipText = tooltipText;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first. The 2-pixel offset centres the 16-pixel item inside the
        // 20-pixel slot.
        graphics.blitSprite(SLOT_SPRITE, getX(), getY(), SIZE, SIZE);
        // Refreshed every frame so edits in the linked field show at once.
        updatePreview();

        ItemStack stack = slot.getItem();
        int itemX = getX() + 2;
        int itemY = getY() + 2;
        if (slot.hasItem()) {
            graphics.renderItem(stack, itemX, itemY);
            graphics.renderItemDecorations(Minecraft.getInstance().font, stack, itemX, itemY);
        } else if (previewIngredient != null) {
            previewIngredient.render(graphics, itemX, itemY);
        }

        if (isHoveredOrFocused()) {
            AbstractContainerScreen.renderSlotHighlight(graphics, itemX, itemY, 0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
    }

    /**
     * Render the item tooltip at the given mouse position.
     */
    public void renderSlotTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!isMouseOver(mouseX, mouseY))
            return;
        // Refreshed here too, because the tooltip pass can run separately from rendering.
        updatePreview();
        if (slot.hasItem()) {
            graphics.renderTooltip(Minecraft.getInstance().font, slot.getItem(), mouseX, mouseY);
        } else if (!JeiCompat.renderIngredientTooltip(previewIngredient, graphics, mouseX, mouseY)) {
            List<Component> lines = new ArrayList<>();
            if (tooltipText != null)
                lines.add(Component.literal(tooltipText));
            String jeiHint = JeiCompat.getIngredientListVisibilityHint();
            if (jeiHint != null)
                lines.add(Component.literal(jeiHint));
            if (!lines.isEmpty())
                graphics.renderComponentTooltip(Minecraft.getInstance().font, lines, mouseX, mouseY);
        }
    }

    private void updatePreview() {
        String value = valueGetter.get().trim();
        // Strip component / NBT data
        int nbtStart = value.length();
        for (char c : new char[] { '[', '{' }) {
            int idx = value.indexOf(c);
            if (idx >= 0) nbtStart = Math.min(nbtStart, idx);
        }
        value = value.substring(0, nbtStart).trim();

        boolean isTagPreview = (mode == IdFieldMode.ITEM || mode == IdFieldMode.INGREDIENT)
                && SceneItemBindings.isTag(value);
        boolean valueChanged = !value.equals(previewId);
        // An unchanged plain id keeps its cached result. Tags continue, so they can keep cycling.
        if (!valueChanged && !isTagPreview)
            return;

        if (valueChanged) {
            previewId = value;
            // State is cleared before resolving, so an id that fails to resolve leaves an empty
            // slot rather than the old preview.
            slot.set(ItemStack.EMPTY);
            previewIngredient = null;
            tagPreviewIndex = -1;
        }

        if (isTagPreview) {
            updateTagPreview(value, valueChanged);
            return;
        }

        ResourceLocation id = ResourceLocation.tryParse(value);
        // Text that is not a valid resource location leaves the slot empty.
        if (id == null)
            return;

        ItemStack stack = ItemStack.EMPTY;
        switch (mode) {
            case ITEM, INGREDIENT -> {
                if (BuiltInRegistries.ITEM.containsKey(id))
                    stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
            }
            case BLOCK -> {
                if (BuiltInRegistries.BLOCK.containsKey(id))
                    stack = new ItemStack(BuiltInRegistries.BLOCK.get(id).asItem());
            }
            case ENTITY -> {
                if (BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    // Entities show their spawn egg. Without one, an item with the same id is used
                    // if it exists.
                    SpawnEggItem egg = SpawnEggItem.byId(BuiltInRegistries.ENTITY_TYPE.get(id));
                    if (egg != null)
                        stack = new ItemStack(egg);
                    else if (BuiltInRegistries.ITEM.containsKey(id))
                        stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
                }
            }
            default -> { }
        }
        // INGREDIENT mode falls back to JEI resolver when no vanilla item matches.
        if (mode == IdFieldMode.INGREDIENT && stack.isEmpty())
            previewIngredient = JeiCompat.resolveIngredientById(value);
        slot.set(stack);
    }

    private void updateTagPreview(String tagId, boolean valueChanged) {
        int now = AnimationTickHolder.getTicks(true);
        int elapsed = now - lastTagCycleTick;
        // A negative elapsed value means the tick counter went back, so the preview advances at
        // once instead of stalling.
        if (valueChanged || elapsed < 0 || elapsed >= TAG_CYCLE_TICKS) {
            lastTagCycleTick = now;
            // Members are resolved again on each advance, so changes to the tag show up in the
            // preview.
            var members = SceneItemBindings.resolve(List.of(tagId));
            if (members.isEmpty()) {
                tagPreviewIndex = -1;
                slot.set(ItemStack.EMPTY);
                return;
            }
            // With 3 members the index runs -1, 0, 1, 2, 0. The modulo also keeps it in range if
            // the tag shrinks.
            tagPreviewIndex = (tagPreviewIndex + 1) % members.size();
            slot.set(new ItemStack(BuiltInRegistries.ITEM.get(members.get(tagPreviewIndex))));
        }
    }
}
