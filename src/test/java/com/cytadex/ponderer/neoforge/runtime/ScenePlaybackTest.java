/*
 * Opens Ponder screens through TestGame commands and checks each scene's world and printed text as
 * ticks pass. The first test plays a scene from the content pack. The other two copy the pack's
 * base structure into the workspace, write a script on it and reload, then check that the scene's
 * world holds the structure's stone. They also check that no lookup of that structure under
 * Ponder's schematic path is logged. In finally the files are deleted and the screen closed, then
 * a reload or the pack's removal leaves later tests with the resource content only.
 */
package com.cytadex.ponderer.neoforge.runtime;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.feedback.PackFeedbackTest;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A scene of the content pack played from the start's `ponder` line. */
class ScenePlaybackTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void resourceScenePlaysItsStepsInOrderWithTheirTiming() {
        TestGame.run("ponder minecraft:stone");
        PonderUI ui = (PonderUI) (Object) Minecraft.getInstance().screen;
        assertEquals(2, ui.getScenes().size(), "one scene per segment of demo:gears; demo:spin was dropped");
        PonderScene scene = ui.getActiveScene();
        // The position set_block fills once the timed steps have run.
        BlockPos placed = new BlockPos(1, 1, 1);
        // show_structure, idle 20, then the text (40 ticks) beside idle 10, then set_block.
        assertEquals(Blocks.STONE, scene.getWorld().getBlockState(BlockPos.ZERO).getBlock(), "structure shown");
        // At tick 10 the scene is still inside idle 20, so the step text has not appeared yet.
        String early = TestGame.run("tick 10", "show");
        assertTrue(early.contains("Placing stone") && !early.contains("Stone goes on top"), early);
        // Tick 25 is past idle 20 and inside idle 10, which runs from 20 to 30, so the text shows
        // and set_block has not run yet.
        assertTrue(TestGame.run("tick 15", "show").contains("Stone goes on top"));
        assertTrue(scene.getWorld().getBlockState(placed).isAir());
        // By tick 65 the text that began at 20 has ended at 60, and set_block has run at 30.
        String late = TestGame.run("tick 40", "show");
        assertFalse(late.contains("Stone goes on top"), late);
        assertEquals(Blocks.STONE, scene.getWorld().getBlockState(placed).getBlock());
    }

    /** A local scene on a workspace structure plays with its blocks; an id found nowhere still logs as missing. */
    @Test
    void workspaceStructurePlaysWithItsBlocks() throws Exception {
        Path game = TestGame.boot();
        Path structure = game.resolve("config/ponderer/structures/yard.nbt");
        Path scene = game.resolve("config/ponderer/scripts/yard.json");
        Files.createDirectories(structure.getParent());
        // The copied base structure has stone at its origin, which the assertions below look for.
        Files.copy(game.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"), structure);
        Files.writeString(scene, """
                {"id": "ponderer:yard", "items": ["minecraft:diamond"], "structure": "ponderer:yard", "scenes": [
                 {"steps": [{"type": "show_structure"}]},
                 {"structure": "ponderer:nowhere", "steps": [{"type": "show_structure"}]}]}
                """);
        try {
            TestGame.run("/ponderer reload", "ponder minecraft:diamond");
            List<PonderScene> yard = new ArrayList<>();
            // Keeps only the yard scenes in screen order, so index 0 is the scene on ponderer:yard
            // and index 1 the scene on ponderer:nowhere.
            for (PonderScene shown : ((PonderUI) (Object) Minecraft.getInstance().screen).getScenes())
                if (shown.getId().getPath().startsWith("yard")) yard.add(shown);
            assertEquals(Blocks.STONE, yard.get(0).getWorld().getBlockState(BlockPos.ZERO).getBlock());
            assertTrue(yard.get(1).getWorld().getBlockState(BlockPos.ZERO).isAir());
            // The unknown structure is logged under Ponder's schematic path, while the workspace
            // structure was found without any lookup there.
            assertTrue(TestGame.log().contains("Ponder schematic missing: ponderer:ponder/nowhere.nbt"));
            assertFalse(TestGame.log().contains("ponderer:ponder/yard.nbt"));
        } finally {
            Files.delete(structure);
            Files.delete(scene);
            TestGame.run("key ESCAPE", "/ponderer reload");
        }
    }

    /** A pack's scene plays on the structure the pack carried, with no local structure of that name. */
    @Test
    void packScenePlaysOnItsPackedStructure() throws Exception {
        Path game = TestGame.boot();
        Path structure = game.resolve("config/ponderer/structures/porch.nbt");
        Path scene = game.resolve("config/ponderer/scripts/porch.json");
        Files.createDirectories(structure.getParent());
        Files.copy(game.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"), structure);
        Files.writeString(scene, """
                {"id": "ponderer:porch", "items": ["minecraft:lever"], "structure": "ponderer:porch",
                 "scenes": [{"steps": [{"type": "show_structure"}]}]}
                """);
        try {
            // Packs the scene with its structure; deleting both local files next leaves the pack
            // as the only copy.
            TestGame.run("/ponderer reload", "/ponderer pack porchpack 1.0 Tester ponderer:porch");
            Files.delete(structure);
            Files.delete(scene);
            TestGame.run("/ponderer load_pack porchpack", "tick 1", "ponder minecraft:lever");
            PonderScene shown = ((PonderUI) (Object) Minecraft.getInstance().screen).getActiveScene();
            assertEquals(Blocks.STONE, shown.getWorld().getBlockState(BlockPos.ZERO).getBlock());
            // No schematic lookup for porch is logged, so the blocks came from the structure the
            // pack carried.
            assertFalse(TestGame.log().contains("ponderer:ponder/porch.nbt"));
        } finally {
            TestGame.run("key ESCAPE");
            // Removes the loaded pack so that later tests do not see its scene.
            PackFeedbackTest.removePack(game, "porchpack");
        }
    }
}
