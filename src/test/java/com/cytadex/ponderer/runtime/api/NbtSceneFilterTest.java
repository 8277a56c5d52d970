package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.TestGame;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Content scenes bound to an item with an NBT filter (examplesteps:nbt, {level:2} on paper). */
class NbtSceneFilterTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void filteredSceneIsOfferedOnlyForMatchingStacks() {
        assertTrue(RuntimeFeatures.enabled(RuntimeFeature.NBT_BINDINGS), "enabled by the scene's filter at startup");
        ResourceLocation paper = ResourceLocation.parse("minecraft:paper");
        CompoundTag data = new CompoundTag();
        data.putInt("level", 2);
        data.putString("owner", "steve");
        ItemStack matching = new ItemStack(Items.PAPER);
        matching.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        assertTrue(NbtSceneFilter.hasVisibleScenes(matching, paper));
        assertFalse(NbtSceneFilter.hasVisibleScenes(new ItemStack(Items.PAPER), paper));
    }

    @Test
    void malformedFilterDropsOnlyItsScene() {
        String log = TestGame.log();
        assertTrue(log.contains("scene examplesteps:ponderer/scenes/badnbt.json unavailable: "
                + "com.mojang.brigadier.exceptions.CommandSyntaxException"), log);
        assertTrue(log.contains("content examplesteps:ponderer/content/steps.json: loaded 2 scenes"), log);
    }
}
