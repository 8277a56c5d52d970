/*
 * Opens the apple scene and checks that, ten ticks in, both a custom step type written in the
 * scene JSON and a Java fragment from the example mod have changed the scene world: cobblestone at
 * 1,1,1 and glass at the mod's fragment position.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.example.ExampleStepsMod;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** A mod's custom step type and Java fragment, installed through a content extension, run in its scene. */
class StepRegistryTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void customStepFromSceneJsonAndJavaFragmentRunWhenTheScenePlays() {
        TestGame.run("ponder minecraft:apple");
        PonderScene scene = ((PonderUI) (Object) Minecraft.getInstance().screen).getActiveScene();
        BlockPos marked = new BlockPos(1, 1, 1);
        // The block is checked before any tick, so the cobblestone seen later must have been
        // placed by playback and not by the structure.
        assertTrue(scene.getWorld().getBlockState(marked).isAir());
        TestGame.run("tick 10");
        assertEquals(Blocks.COBBLESTONE, scene.getWorld().getBlockState(marked).getBlock(), "examplesteps:mark ran");
        assertEquals(Blocks.GLASS, scene.getWorld().getBlockState(ExampleStepsMod.FRAGMENT_POS).getBlock(), "fragment ran");
    }
}
