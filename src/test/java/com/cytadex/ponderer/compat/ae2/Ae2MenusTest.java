package com.cytadex.ponderer.compat.ae2;

import com.cytadex.ponderer.TestGame;
import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** With the AE2 stand-in among the mods (its own JVM, -Dstandin.ae2=true), an AE2 machine's menu opens in a scene. */
class Ae2MenusTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
    }

    @Test
    void anAe2MachineOpensThroughTheAe2Menus() throws Exception {
        assertTrue(ModList.get().isLoaded("ae2"));
        Files.writeString(gameDir.resolve("config/ponderer/scripts/inscriber.json"), """
                {"id": "ponderer:inscriber", "items": ["minecraft:diamond_sword"], "title": "Inscriber", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"},
                   {"type": "show_interface", "interface": {"target": {"kind": "block", "block": "ae2:inscriber"},
                     "slots": [{"index": 1, "item": "minecraft:diamond"}]}},
                   {"type": "idle", "duration": 20}]}]}
                """);
        String shown = TestGame.run("/ponderer reload", "ponder minecraft:diamond_sword", "tick 2", "show");
        // The machine is no menu provider: the AE2 strategy found its menu type, wrote its locator and built the
        // menu around the sandbox's own block entity, with the title its builder gives.
        assertTrue(shown.contains("133,43 Inscriber") && shown.contains("188,76 item 1 diamond"), shown);
        assertTrue(TestGame.log().contains("Interface sandbox block ae2:inscriber [schema2] -> T2 via ae2"), TestGame.log());
        Minecraft.getInstance().setScreen(null);
    }
}
