package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.runtime.core.TextMarkerInstruction;
import java.util.ArrayList;
import java.util.List;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The example mod's scene whose steps are written with PonderActions, PonderEntityAnimations,
 * PonderPlayerSupport and PonderText (through a JavaFragments fragment).
 */
class PonderHelpersApiTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void helperCallsChangeThePlayedScene() {
        TestGame.run("ponder minecraft:iron_ingot");
        PonderScene scene = ((PonderUI) (Object) Minecraft.getInstance().screen).getActiveScene();
        // Implicit show_structure and idle 20, idle 5, then the helpers: the pig drops for 10 ticks.
        TestGame.run("tick 40");
        // Taken before the screen draws: a drawn text list would take the mark itself.
        assertEquals(new TextMarkerInstruction.Marker("The pig landed", false), TextMarkerInstruction.take(scene));
        assertEquals(Blocks.OAK_PLANKS, scene.getWorld().getBlockState(new BlockPos(1, 1, 1)).getBlock());
        List<Pig> pigs = new ArrayList<>();
        scene.forEachWorldEntity(Pig.class, pigs::add);
        assertEquals(1, pigs.size());
        assertEquals(1.0, pigs.get(0).getY(), 1e-6, "dropped from 4 down to its target");
        List<PonderPlayerElement> players = new ArrayList<>();
        scene.forEach(PonderPlayerElement.class, players::add);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isVisible());
        String shown = TestGame.run("show");
        assertTrue(shown.contains("The pig landed"), shown);
    }
}
