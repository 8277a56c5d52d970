// Stand-in for JEI's runtime (JEI is not served): the ingredient types (the item registry's items and the fluid
// registry's fluids), the ingredient list beside the open screen, the ingredient manager, the render-only recipe
// slots and drawables, and the platform fluid helper.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.helpers.IPlatformFluidHelper;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;

final class StandInRuntime implements IJeiRuntime, IIngredientManager, IIngredientListOverlay, IRecipeManager, IJeiHelpers,
        IGuiHelper, IPlatformFluidHelper<StandInRuntime.FluidIngredient> {
    static final int CELL = 18;
    static final int BORDER = 4;
    static final IIngredientType<FluidIngredient> FLUID = () -> "fluid_stack";

    private final GuiHandlers handlers;
    private final Map<IIngredientType<?>, Kind<?>> kinds = new LinkedHashMap<>();
    /** The list's toggle (JEI's Ctrl+O). */
    boolean listEnabled = true;

    /** The loader's fluid stack as JEI lists it: a fluid and an amount in millibuckets. */
    record FluidIngredient(Holder<Fluid> fluid, long amount) {
    }

    record Typed<V>(IIngredientType<V> type, V ingredient) implements ITypedIngredient<V> {
        public IIngredientType<V> getType() { return type; }
        public V getIngredient() { return ingredient; }
    }

    record Cell(Rect2i area, ITypedIngredient<?> ingredient) {
    }

    interface Draw<V> {
        void draw(GuiGraphics graphics, V ingredient, int x, int y);
    }

    /** One ingredient type: its ingredients, ids, tooltip lines (the name first) and drawing. */
    record Kind<V>(Supplier<List<V>> all, Function<V, ResourceLocation> id, Function<V, List<Component>> tooltip, Draw<V> draw)
            implements IIngredientHelper<V>, IIngredientRenderer<V> {
        public String getDisplayName(V ingredient) { return tooltip.apply(ingredient).get(0).getString(); }
        public ResourceLocation getResourceLocation(V ingredient) { return id.apply(ingredient); }
        public void render(GuiGraphics graphics, V ingredient, int x, int y) { draw.draw(graphics, ingredient, x, y); }
        public List<Component> getTooltip(V ingredient) { return tooltip.apply(ingredient); }
    }

    StandInRuntime(GuiHandlers handlers) {
        this.handlers = handlers;
        // One stack of each registered item other than air is listed, with no variants; JEI builds
        // its item list from the creative tabs' contents, where items with different components
        // can be separate entries.
        kinds.put(VanillaTypes.ITEM_STACK, new Kind<ItemStack>(
                () -> BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR).map(ItemStack::new).toList(),
                stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()),
                stack -> List.of(stack.getHoverName(), modName(BuiltInRegistries.ITEM.getKey(stack.getItem()))),
                (graphics, stack, x, y) -> graphics.renderItem(stack, x, y)));
        kinds.put(FLUID, new Kind<FluidIngredient>(
                () -> BuiltInRegistries.FLUID.stream().filter(fluid -> !fluid.isEmpty())
                        .map(fluid -> new FluidIngredient(BuiltInRegistries.FLUID.wrapAsHolder(fluid), 1000)).toList(),
                stack -> BuiltInRegistries.FLUID.getKey(stack.fluid().value()),
                stack -> {
                    ResourceLocation id = BuiltInRegistries.FLUID.getKey(stack.fluid().value());
                    // The name is a block translation key built from the id, where JEI takes the
                    // fluid type's description; a fluid whose block key is not translated shows
                    // the raw key.
                    return List.of(Component.translatable("block." + id.getNamespace() + "." + id.getPath()),
                            Component.literal(stack.amount() + " mB"), modName(id));
                },
                (graphics, stack, x, y) -> {
                    // The sprite name is built from the fluid's id and drawn untinted, where JEI
                    // takes the still texture and tint colour from the fluid's client render
                    // properties.
                    ResourceLocation id = BuiltInRegistries.FLUID.getKey(stack.fluid().value());
                    graphics.blitSprite(id.withPath("block/" + id.getPath() + "_still"), x, y, 16, 16);
                }));
    }

    /**
     * Gives the id's namespace as plain text for the tooltip's last line, where JEI shows the
     * owning mod's display name.
     */
    private static Component modName(ResourceLocation id) {
        return Component.literal(id.getNamespace());
    }

    @SuppressWarnings("unchecked")
    <V> Kind<V> kind(IIngredientType<V> type) {
        Kind<V> kind = (Kind<V>) kinds.get(type);
        if (kind == null) throw new IllegalArgumentException("Unknown ingredient type " + type.getUid());
        return kind;
    }

    /** Every ingredient of every type, in JEI's list order. */
    List<ITypedIngredient<?>> ingredients() {
        List<ITypedIngredient<?>> all = new ArrayList<>();
        kinds.keySet().forEach(type -> add(all, type));
        return all;
    }

    private <V> void add(List<ITypedIngredient<?>> all, IIngredientType<V> type) {
        kind(type).all().get().forEach(ingredient -> all.add(new Typed<>(type, ingredient)));
    }

    /** The first ingredient of the list with that id. */
    Optional<ITypedIngredient<?>> find(String id) {
        return ingredients().stream().filter(typed -> id.equals(idOf(typed).toString())).findFirst();
    }

    <V> ResourceLocation idOf(ITypedIngredient<V> typed) {
        return kind(typed.getType()).getResourceLocation(typed.getIngredient());
    }

    /**
     * The list's cells on the open screen: 18 px cells filling the room right of the screen's panel, leaving out those
     * that overlap an extra area, each showing the next ingredient. Empty while the list is not displayed.
     */
    List<Cell> cells() {
        Screen screen = Minecraft.getInstance().screen;
        IGuiProperties properties = screen == null || !listEnabled ? null : handlers.properties(screen);
        if (properties == null) return List.of();
        List<Rect2i> extraAreas = handlers.extraAreas(screen);
        List<ITypedIngredient<?>> ingredients = ingredients();
        List<Cell> cells = new ArrayList<>();
        // There is no paging: ingredients left over once every fitting cell is filled are not
        // shown, where JEI's list pages through the rest.
        for (int y = BORDER; y + CELL <= properties.screenHeight() - BORDER; y += CELL) {
            for (int x = properties.guiLeft() + properties.guiXSize() + BORDER; x + CELL <= properties.screenWidth() - BORDER; x += CELL) {
                Rect2i area = new Rect2i(x, y, CELL, CELL);
                if (cells.size() < ingredients.size() && extraAreas.stream().noneMatch(extra -> overlaps(extra, area))) {
                    cells.add(new Cell(area, ingredients.get(cells.size())));
                }
            }
        }
        return cells;
    }

    static boolean overlaps(Rect2i a, Rect2i b) {
        return a.getX() < b.getX() + b.getWidth() && b.getX() < a.getX() + a.getWidth()
                && a.getY() < b.getY() + b.getHeight() && b.getY() < a.getY() + a.getHeight();
    }

    @Override
    public boolean isListDisplayed() {
        return !cells().isEmpty();
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IIngredientListOverlay getIngredientListOverlay() {
        return this;
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IPlatformFluidHelper<?> getPlatformFluidHelper() {
        return this;
    }

    @Override
    public IIngredientType<FluidIngredient> getFluidIngredientType() {
        return FLUID;
    }

    @Override
    public FluidIngredient create(Holder<Fluid> fluid, long amount) {
        return new FluidIngredient(fluid, amount);
    }

    @Override
    public Collection<IIngredientType<?>> getRegisteredIngredientTypes() {
        return List.copyOf(kinds.keySet());
    }

    @Override
    public <V> Collection<V> getAllIngredients(IIngredientType<V> ingredientType) {
        return kind(ingredientType).all().get();
    }

    @Override
    public <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType) {
        return kind(ingredientType);
    }

    @Override
    public <V> IIngredientRenderer<V> getIngredientRenderer(IIngredientType<V> ingredientType) {
        return kind(ingredientType);
    }

    /** Empty for an empty item stack, which JEI does not take as an ingredient. */
    @Override
    public <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> ingredientType, @Nullable V ingredient) {
        kind(ingredientType);
        if (ingredient == null || ingredient instanceof ItemStack stack && stack.isEmpty()) return Optional.empty();
        return Optional.of(new Typed<>(ingredientType, ingredient));
    }

    @Override
    public <V> Optional<IClickableIngredient<V>> createClickableIngredient(IIngredientType<V> ingredientType, V ingredient,
            Rect2i area, boolean normalize) {
        return createTypedIngredient(ingredientType, ingredient).map(typed -> () -> typed);
    }

    @Override
    public <V> IDrawable createDrawableIngredient(ITypedIngredient<V> ingredient) {
        Kind<V> kind = kind(ingredient.getType());
        return (graphics, x, y) -> kind.render(graphics, ingredient.getIngredient(), x, y);
    }

    /** A slot that shows the ingredient at the cycle offset; its tooltip is that ingredient's. */
    @Override
    public IRecipeSlotDrawable createRecipeSlotDrawable(RecipeIngredientRole role, List<Optional<ITypedIngredient<?>>> ingredients,
            Set<Integer> focusMatches, int ingredientCycleOffset) {
        Optional<ITypedIngredient<?>> shown = ingredients.isEmpty() ? Optional.empty()
                : ingredients.get(ingredientCycleOffset % ingredients.size());
        return new IRecipeSlotDrawable() {
            public Optional<ITypedIngredient<?>> getDisplayedIngredient() { return shown; }
            public List<Component> getTooltip() { return shown.map(StandInRuntime.this::tooltip).orElse(List.of()); }
        };
    }

    <V> List<Component> tooltip(ITypedIngredient<V> typed) {
        return kind(typed.getType()).getTooltip(typed.getIngredient());
    }
}
