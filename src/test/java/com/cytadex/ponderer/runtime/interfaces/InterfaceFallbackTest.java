/*
 * Writes a scene with three show_interface steps, one for an unknown block, one for a block
 * without a menu and one for another mod's menu, then reloads and steps time into each. The first
 * two must show the fallback text with their reason, and the second also checks the session's list
 * of reasons. The third must draw the FancyPanel menu without the control the demo pack's rule
 * excludes. The gameDir field carries the booted directory into the test, and the screen is closed
 * once all tests have run.
 */
package com.cytadex.ponderer.runtime.interfaces;

import com.cytadex.ponderer.TestGame;
import demo.client.FancyPanel;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Interface steps whose screen has excluded controls, or that cannot be built. */
class InterfaceFallbackTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        // boot returns the game directory, kept to build the script path.
        gameDir = TestGame.boot();
        // A menu of another mod whose screen carries a plain label and a control the demo pack's rule excludes.
        FancyPanel.register();
    }

    @AfterAll
    static void closePonder() {
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void unbuildableInterfacesShowTheirReasonAndExcludedControlsAreLeftOut() throws Exception {
        Files.writeString(gameDir.resolve("config/ponderer/scripts/fallbacks.json"), """
                {"id": "ponderer:fallbacks", "items": ["minecraft:sand"], "title": "Fallbacks", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"},
                   {"type": "show_interface", "interface": {"target": {"kind": "block", "block": "minecraft:nope"}}},
                   {"type": "idle", "duration": 5},
                   {"type": "show_interface", "interface": {"target": {"kind": "block", "block": "minecraft:stone"}}},
                   {"type": "idle", "duration": 5},
                   {"type": "show_interface", "interface": {"target": {"kind": "menu"}, "menuType": "demo:fancy"}},
                   {"type": "idle", "duration": 40}]}]}
                """);
        // Two ticks put playback inside the first interface step, before its idle 5 ends.
        String shown = TestGame.run("/ponderer reload", "ponder minecraft:sand", "tick 2", "show");
        assertTrue(shown.contains("This interface cannot be shown here") && shown.contains("unknown block minecraft:nope"), shown);
        // Five more ticks, time 7, pass the first idle 5 and reach the stone step.
        shown = TestGame.run("tick 5", "show");
        // Without AE2 among the mods its strategy is skipped: only the provider's reason is left.
        assertFalse(net.neoforged.fml.ModList.get().isLoaded("ae2"));
        assertEquals(java.util.List.of("provider: Block{minecraft:stone} has no menu provider"), com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost
                .sessionOf(((net.createmod.ponder.foundation.ui.PonderUI) Minecraft.getInstance().screen).getActiveScene()).reports());
        // The drawn reason wraps across lines by its width, so the assertion matches the pieces on
        // either side of each line break.
        assertTrue(shown.contains("This interface cannot be shown here")
                && shown.contains("provider:\n") && shown.contains("Block{minecraft:stone} has no\n"), shown);
        // Time 15 is past the second idle 5 and inside the menu step's idle 40.
        shown = TestGame.run("tick 8", "show");
        // Plain must appear as a whole drawn line while Fancy is absent, so the excluded control
        // was not drawn.
        assertTrue(shown.contains(" Plain\n") && !shown.contains("Fancy"), shown);
    }
}
