/*
 * Checks that a content scene bound to paper through an NBT filter is offered only to stacks whose
 * custom data matches, and that a malformed filter drops only its own scene. All tests share the
 * game booted once for the class and read its growing log, so log checks count matches before and
 * after a step. The second test adds a local script and reloads, then deletes it and reloads again
 * so the later tests see the original scenes.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.TestGame;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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
        // The filter names only level, so the extra owner key shows a stack with more data than
        // the filter asks for still matches.
        data.putString("owner", "steve");
        ItemStack matching = new ItemStack(Items.PAPER);
        matching.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        assertTrue(NbtSceneFilter.hasVisibleScenes(matching, paper));
        assertFalse(NbtSceneFilter.hasVisibleScenes(new ItemStack(Items.PAPER), paper));
    }

    @Test
    void ponderOpensOnTheScenesTheStackSees() throws IOException {
        String none = "No Ponder scenes for minecraft:paper";
        // A split with limit -1 keeps trailing empty pieces, so the piece count is always the
        // number of matches plus one, even when the message ends the log; one more piece
        // afterwards means this ponder call logged the message once.
        int told = TestGame.log().split(none, -1).length;
        TestGame.run("ponder minecraft:paper");
        assertEquals(told + 1, TestGame.log().split(none, -1).length, "a stack without the NBT");
        // The matching stack opens on a single scene, so the counter reads 1/1.
        assertTrue(TestGame.run("ponder minecraft:paper {level:2}", "show").contains("10,22 1/1"));
        // An unfiltered local scene on paper joins: the plain stack sees it alone, the matching stack both.
        Path local = TestGame.boot().resolve("config/ponderer/scripts/plain_paper.json");
        Files.writeString(local, "{\"id\": \"ponderer:plain_paper\", \"items\": [\"minecraft:paper\"], \"title\": \"Plain paper\","
                + " \"scenes\": [{\"steps\": [{\"type\": \"idle\", \"duration\": 5}]}]}");
        try {
            String shown = TestGame.run("/ponderer reload", "ponder minecraft:paper", "show");
            assertTrue(shown.contains("10,10 Plain paper") && shown.contains("10,22 1/1"), shown);
            // With the unfiltered scene added, the matching stack sees two scenes and the counter
            // reads 1/2.
            assertTrue(TestGame.run("ponder minecraft:paper {level:2}", "show").contains("10,22 1/2"));
        } finally {
            Files.delete(local);
            // Escape leaves the open Ponder screen first, and the reload then rebuilds the scenes
            // without the deleted file.
            TestGame.run("key ESCAPE", "/ponderer reload");
        }
    }

    @Test
    void malformedFilterDropsOnlyItsScene() {
        String log = TestGame.log();
        // The exception type comes from parsing the bad filter text, while the manifest still
        // reports 2 loaded scenes, so the failure stayed with badnbt.
        assertTrue(log.contains("scene examplesteps:ponderer/scenes/badnbt.json unavailable: "
                + "com.mojang.brigadier.exceptions.CommandSyntaxException"), log);
        assertTrue(log.contains("content examplesteps:ponderer/content/steps.json: loaded 2 scenes"), log);
    }
}
