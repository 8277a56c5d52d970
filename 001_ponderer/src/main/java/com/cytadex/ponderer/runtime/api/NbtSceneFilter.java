package com.cytadex.ponderer.runtime.api;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Which Ponder scenes an item's NBT variants may see. Each registered scene of an item carries an
 * optional filter; a stack sees the scene when its custom data contains everything the filter
 * names.
 */
public final class NbtSceneFilter {
    private record Entry(Registration owner, String sceneId, @Nullable CompoundTag filter) {}

    /**
     * Entries of every open registration, keyed by item id, in registration order.
     */
    private static final Map<ResourceLocation, List<Entry>> ENTRIES = new ConcurrentHashMap<>();

    private NbtSceneFilter() {}

    /** True when at least one scene registered for the item is limited by a filter. */
    public static boolean hasFilters(ResourceLocation itemId) {
        return ENTRIES.getOrDefault(itemId, List.of()).stream().anyMatch(entry -> entry.filter() != null);
    }

    /** True when the stack sees at least one scene registered for the item. */
    public static boolean hasVisibleScenes(ItemStack stack, ResourceLocation itemId) {
        return ENTRIES.getOrDefault(itemId, List.of()).stream()
                .anyMatch(entry -> entry.filter() == null || matchesNbt(stack, entry.filter()));
    }

    /** True when the stack sees the scene: it is registered for the item unfiltered, with a filter the stack matches, or not here at all. */
    public static boolean isSceneVisible(ItemStack stack, ResourceLocation itemId, String sceneId) {
        List<Entry> entries = ENTRIES.getOrDefault(itemId, List.of()).stream().filter(entry -> entry.sceneId().equals(sceneId)).toList();
        return entries.isEmpty() || entries.stream().anyMatch(entry -> entry.filter() == null || matchesNbt(stack, entry.filter()));
    }

    /**
     * Whether the stack's custom data contains the expected tag: every key of a compound must be
     * present with a matching value, nested compounds match the same way, and every element of an
     * expected list must match some element of the actual list. {"a":1} matches {"a":1,"b":2}.
     */
    public static boolean matchesNbt(ItemStack stack, CompoundTag expected) {
        CompoundTag actual = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return contains(expected, actual);
    }

    /** Parses SNBT text; null for null, blank or malformed text. */
    @Nullable
    public static CompoundTag parseNbt(@Nullable String text) {
        if (text == null || text.isBlank()) return null;
        try {
            return TagParser.parseTag(text.trim());
        } catch (CommandSyntaxException e) {
            return null;
        }
    }

    private static boolean contains(@Nullable Tag expected, @Nullable Tag actual) {
        if (expected == null) return true;
        if (actual == null) return false;
        if (expected instanceof CompoundTag compound) {
            if (!(actual instanceof CompoundTag actualCompound)) return false;
            for (String key : compound.getAllKeys())
                if (!contains(compound.get(key), actualCompound.get(key))) return false;
            return true;
        }
        if (expected instanceof ListTag list && actual instanceof ListTag actualList) {
            for (Tag element : list)
                if (actualList.stream().noneMatch(candidate -> contains(element, candidate))) return false;
            return true;
        }
        return expected.equals(actual);
    }

    /**
     * The scene filters one plugin registered. Clearing or closing removes only its own entries.
     */
    public static final class Registration implements AutoCloseable {
        public Registration() {}

        public void registerScene(ResourceLocation itemId, String sceneId, @Nullable CompoundTag filter) {
            ENTRIES.computeIfAbsent(itemId, id -> new CopyOnWriteArrayList<>())
                    .add(new Entry(this, sceneId, filter == null ? null : filter.copy()));
        }

        public void clear() {
            ENTRIES.values().forEach(entries -> entries.removeIf(entry -> entry.owner() == this));
            ENTRIES.values().removeIf(List::isEmpty);
        }

        @Override
        public void close() {
            clear();
        }
    }
}
