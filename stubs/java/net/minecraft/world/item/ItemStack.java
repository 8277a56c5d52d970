// Stand-in for the game's ItemStack: an item, a count and its patched data components.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    public static final Codec<ItemStack> CODEC = codec(false);
    public static final Codec<ItemStack> OPTIONAL_CODEC = codec(true);

    private final @Nullable Item item;
    private int count;
    private final PatchedDataComponentMap components;

    private ItemStack(@Nullable Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new PatchedDataComponentMap(item.asItem().components()));
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count);
        components.applyPatch(patch);
    }

    private ItemStack(Item item, int count, PatchedDataComponentMap components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int newCount) {
        if (this != EMPTY) {
            this.count = newCount;
        }
    }

    public void limitSize(int max) {
        if (!isEmpty() && count > max) {
            setCount(max);
        }
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public DataComponentMap getComponents() {
        return isEmpty() ? DataComponentMap.EMPTY : components;
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch();
    }

    public void applyComponents(DataComponentPatch patch) {
        components.applyPatch(patch);
    }

    public void applyComponents(DataComponentMap map) {
        for (DataComponentType<?> type : map.keySet()) {
            setUnchecked(type, map.get(type));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setUnchecked(DataComponentType type, Object value) {
        components.set(type, value);
    }

    public @Nullable <T> T get(DataComponentType<? extends T> type) {
        return getComponents().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        return getComponents().getOrDefault(type, fallback);
    }

    public boolean has(DataComponentType<?> type) {
        return getComponents().has(type);
    }

    public @Nullable <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        return components.set(type, value);
    }

    public @Nullable <T> T remove(DataComponentType<? extends T> type) {
        return components.remove(type);
    }

    public @Nullable <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /**
     * Forwards straight to the item; the game first refuses placing in adventure mode without a
     * matching can_place_on component and awards the item-used statistic afterwards.
     */
    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    /**
     * The game also treats a stack with the unbreakable component as not damageable; this stub
     * ignores that component.
     */
    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() {
        return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public int getMaxDamage() {
        return getOrDefault(DataComponents.MAX_DAMAGE, 0);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    public Component getDisplayName() {
        // Only wraps the name in brackets; the game also italicises a custom name, colours it by
        // rarity and adds a hover that shows the item.
        MutableComponent name = Component.empty().append(getHoverName());
        return Component.literal("[").append(name).append("]");
    }

    public static boolean matches(ItemStack first, ItemStack second) {
        if (first == second) {
            return true;
        }
        return first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem())) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || first.components.equals(second.components);
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encodeStart(RegistryOps.create(NbtOps.INSTANCE, registries), this).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        Tag encoded = save(registries);
        if (prefix instanceof CompoundTag compound && encoded instanceof CompoundTag encodedCompound) {
            return compound.merge(encodedCompound);
        }
        return encoded;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // Errors are dropped silently; the game logs each item it fails to load.
        return CODEC.parse(RegistryOps.create(NbtOps.INSTANCE, registries), tag).resultOrPartial();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private static Codec<ItemStack> codec(boolean optional) {
        return new Codec<>() {
            @Override
            public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
                return decode(ops, input, optional);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack value) {
                if (value.isEmpty()) {
                    // For an empty stack the game's optional codec writes an empty map rather than
                    // ops.empty().
                    return optional ? DataResult.success(ops.empty()) : DataResult.error(() -> "Item must not be minecraft:air");
                }
                return encode(ops, value);
            }
        };
    }

    private static <T> DataResult<ItemStack> decode(DynamicOps<T> ops, T input, boolean optional) {
        DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(input);
        if (entries.isError()) {
            return optional && input.equals(ops.empty()) ? DataResult.success(EMPTY) : DataResult.error(() -> "Not an item stack: " + input);
        }
        Map<String, T> fields = new LinkedHashMap<>();
        entries.getOrThrow().forEach(entry -> ops.getStringValue(entry.getFirst()).result().ifPresent(key -> fields.put(key, entry.getSecond())));
        if (optional && fields.isEmpty()) {
            return DataResult.success(EMPTY);
        }
        String idText = fields.containsKey("id") ? ops.getStringValue(fields.get("id")).result().orElse(null) : null;
        ResourceLocation id = idText == null ? null : ResourceLocation.tryParse(idText);
        if (id == null) {
            return DataResult.error(() -> "No key id in item stack");
        }
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(id);
        if (item.isEmpty()) {
            return DataResult.error(() -> "Unknown registry key in minecraft:item: " + id);
        }
        if (item.get() == Items.AIR) {
            // The game's optional codec maps only an empty map to the empty stack; an air id is an
            // error there too.
            return optional ? DataResult.success(EMPTY) : DataResult.error(() -> "Item must not be minecraft:air");
        }
        int count = 1;
        if (fields.containsKey("count")) {
            DataResult<Integer> parsed = Codec.intRange(1, 99).parse(ops, fields.get("count"));
            if (parsed.isError()) {
                return DataResult.error(() -> parsed.error().get().message());
            }
            count = parsed.getOrThrow();
        }
        ItemStack stack = new ItemStack(item.get(), count);
        List<String> errors = new ArrayList<>();
        if (fields.containsKey("components")) {
            DataResult<Stream<Pair<T, T>>> componentEntries = ops.getMapValues(fields.get("components"));
            if (componentEntries.isError()) {
                errors.add("Components are not a map");
            } else {
                componentEntries.getOrThrow().forEach(entry -> {
                    String key = ops.getStringValue(entry.getFirst()).result().orElse("");
                    boolean removal = key.startsWith("!");
                    ResourceLocation typeId = ResourceLocation.tryParse(removal ? key.substring(1) : key);
                    DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                    if (type == null) {
                        errors.add("No element " + key + " in registry minecraft:data_component_type");
                    } else if (removal) {
                        stack.remove(type);
                    } else if (type.codec() == null) {
                        errors.add("Encountered transient component " + typeId);
                    } else {
                        applyDecoded(stack, type, ops, entry.getSecond(), errors);
                    }
                });
            }
        }
        return errors.isEmpty() ? DataResult.success(stack) : DataResult.error(() -> String.join("; ", errors), stack);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void applyDecoded(ItemStack stack, DataComponentType type, DynamicOps<T> ops, T value, List<String> errors) {
        DataResult<?> decoded = type.codec().parse(ops, value);
        decoded.resultOrPartial(errors::add).ifPresent(result -> stack.set(type, result));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> DataResult<T> encode(DynamicOps<T> ops, ItemStack stack) {
        List<Pair<T, T>> fields = new ArrayList<>();
        fields.add(Pair.of(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString())));
        fields.add(Pair.of(ops.createString("count"), ops.createInt(stack.getCount())));
        DataComponentPatch patch = stack.getComponentsPatch();
        if (!patch.isEmpty()) {
            List<Pair<T, T>> components = new ArrayList<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
                DataComponentType type = entry.getKey();
                ResourceLocation typeId = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (type.codec() == null || typeId == null) {
                    continue;
                }
                if (entry.getValue().isEmpty()) {
                    components.add(Pair.of(ops.createString("!" + typeId), ops.createMap(Stream.empty())));
                } else {
                    DataResult<T> encoded = type.codec().encodeStart(ops, entry.getValue().get());
                    if (encoded.isError()) {
                        return encoded;
                    }
                    components.add(Pair.of(ops.createString(typeId.toString()), encoded.getOrThrow()));
                }
            }
            fields.add(Pair.of(ops.createString("components"), ops.createMap(components.stream())));
        }
        return DataResult.success(ops.createMap(fields.stream()));
    }
}
