package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.TestGame;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** A Java scene that the example mod registers through EditableScenes, played from the start's `ponder` line. */
class JavaSceneApiTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void javaSceneOfAnotherModPlaysTheStepsItsCodeWrote() {
        TestGame.run("ponder minecraft:diamond");
        PonderScene scene = ((PonderUI) (Object) Minecraft.getInstance().screen).getActiveScene();
        BlockPos placed = new BlockPos(1, 1, 1);
        // Implicit show_structure and idle 20, then the text beside idle 10, then set_block.
        String shown = TestGame.run("tick 25", "show");
        assertTrue(shown.contains("Diamonds") && shown.contains("Granite goes here"), shown);
        assertTrue(scene.getWorld().getBlockState(placed).isAir());
        TestGame.run("tick 10");
        assertEquals(Blocks.GRANITE, scene.getWorld().getBlockState(placed).getBlock());
    }
}
