package com.cytadex.ponderer.runtime.interfaces;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxNetworkFirewall;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Scenes with interface steps: a chest's container screen in a sandbox, shown inside Ponder. Its slots sit at
 * x = 133 + 18 * index, y = 54 (click their centres at 141 + 18 * index, 62).
 */
class InterfaceSceneTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
    }

    @AfterEach
    void closePonder() {
        Minecraft.getInstance().setScreen(null);
    }

    private static void scene(String name, String item, String steps) throws Exception {
        Files.writeString(gameDir.resolve("config/ponderer/scripts/" + name + ".json"), """
                {"id": "ponderer:%s", "items": ["%s"], "title": "Chest UI", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"},
                   {"type": "show_interface", "interface": {"target": {"kind": "block", "block": "minecraft:chest"},
                     "slots": [{"index": 0, "item": {"id": "minecraft:diamond", "count": 5}}]}}, %s]}]}
                """.formatted(name, item, steps));
        TestGame.run("/ponderer reload", "ponder " + item);
    }

    private static SandboxSession session() {
        return InterfaceHost.sessionOf(((PonderUI) Minecraft.getInstance().screen).getActiveScene());
    }

    @Test
    void interfaceStepsRunInOrderAndHideClosesIt() throws Exception {
        scene("chest_steps", "minecraft:chest", """
                {"type": "idle", "duration": 3},
                {"type": "set_interface_slots", "slots": [{"index": 1, "item": {"id": "minecraft:apple", "count": 3}}]},
                {"type": "interface_action", "action": "click", "target": {"slot": 0}, "duration": 2},
                {"type": "interface_action", "action": "click", "target": {"slot": 2}, "duration": 2},
                {"type": "set_interface_context", "player": {"xp": {"level": 7}}},
                {"type": "set_interface_data", "data": [{"id": 0, "value": 3}]},
                {"type": "idle", "duration": 3},
                {"type": "hide_interface"},
                {"type": "idle", "duration": 20}""");
        String shown = TestGame.run("tick 1", "show");
        assertTrue(shown.contains("133,42 container.chest") && shown.contains("133,54 item 5 diamond"), shown);
        assertFalse(shown.contains("apple"), shown);
        shown = TestGame.run("tick 7", "show");
        // The slot step filled slot 1, the two clicks carried the diamonds from slot 0 to slot 2.
        assertTrue(shown.contains("151,54 item 3 apple") && shown.contains("169,54 item 5 diamond"), shown);
        assertFalse(shown.contains("133,54 item"), shown);
        TestGame.run("tick 2");
        assertEquals(7, session().player().experienceLevel);
        // The data step found no data slot on a chest menu, which the session reports.
        assertTrue(session().reports().contains("set_interface_data: data slot 0 does not exist"), session().reports().toString());
        shown = TestGame.run("tick 4", "show");
        assertFalse(shown.contains("container.chest"), shown);
        assertTrue(shown.contains("Chest UI"), shown);
    }

    @Test
    void exerciseAndTryInputReachOnlyTheSandboxedMenu() throws Exception {
        scene("chest_try", "minecraft:diamond_sword", """
                {"type": "await_interface", "goal": {"slot": 3, "item": "minecraft:diamond"}, "hint": "Move the diamonds"},
                {"type": "idle", "duration": 60},
                {"type": "hide_interface"}""");
        var real = Minecraft.getInstance().player;
        var realMenu = real.containerMenu;
        long intercepted = SandboxNetworkFirewall.interceptedCount();
        String shown = TestGame.run("tick 20", "show");
        // The exercise holds the scene with its hint until the goal is met.
        assertTrue(shown.contains("Move the diamonds") && shown.contains(" Skip\n"), shown);
        shown = TestGame.run("click 141 62", "click 195 62", "tick 1", "show");
        assertTrue(shown.contains("187,54 item 5 diamond") && shown.contains(" Try it\n"), shown);
        // The clicks reached the sandboxed menu only: their packets stopped at the firewall, the real player's
        // menu and inventory are untouched, and the tripwire saw nothing.
        assertTrue(SandboxNetworkFirewall.interceptedCount() >= intercepted + 2);
        assertTrue(session().outboundCounts().getOrDefault("ServerboundContainerClickPacket", 0) >= 2, session().outboundCounts().toString());
        assertSame(realMenu, real.containerMenu);
        assertTrue(real.getInventory().isEmpty() || real.getInventory().findSlotMatchingItem(
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND)) < 0);
        assertEquals(0, session().tripwire().violations());
        // Watching, a click on the interface does nothing; trying (the tab), it moves the diamonds; Esc leaves the
        // try mode and resets the sandbox to the script.
        shown = TestGame.run("click 195 62", "show");
        assertTrue(shown.contains("187,54 item 5 diamond"), shown);
        String[] tab = shown.lines().filter(line -> line.endsWith(" Try it")).findFirst().orElseThrow().split("[, ]");
        shown = TestGame.run("click " + (Integer.parseInt(tab[0]) + 2) + " " + (Integer.parseInt(tab[1]) + 2),
                "click 195 62", "click 213 62", "show");
        assertTrue(shown.contains("205,54 item 5 diamond") && shown.contains(" Exit\n"), shown);
        shown = TestGame.run("key ESCAPE", "show");
        assertTrue(shown.contains("133,54 item 5 diamond") && shown.contains(" Try it\n"), shown);
    }

    @Test
    void aPanelShowsTheCroppedTopOfTheInterface() throws Exception {
        Files.writeString(gameDir.resolve("config/ponderer/scripts/panel.json"), """
                {"id": "ponderer:panel", "items": ["minecraft:lever"], "title": "Panel", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"},
                   {"type": "interface_panel", "point": [2.5, 1.5, 2.5], "panelCrop": [0.0, 0.0, 1.0, 0.5], "panelTransform": [0, 0, 1],
                    "steps": [{"type": "show_interface", "interface": {"target": {"kind": "block", "block": "minecraft:chest"}}},
                     {"type": "idle", "duration": 30}]}]}]}
                """);
        TestGame.run("/ponderer reload", "ponder minecraft:lever", "tick 10", "show");
        SandboxSession session = session();
        // Drawn into its panel without failing, at scale 1: the whole width and the top half of the chest screen.
        assertEquals(com.cytadex.ponderer.runtime.interfaces.sandbox.Fidelity.INTERACTIVE, session.fidelity(), session.fidelityReason());
        int[] gui = session.guiRect();
        int[] shown = InterfaceHost.screenRect(session);
        assertEquals(gui[2], shown[2]);
        assertEquals(gui[3] / 2, shown[3]);
        assertTrue(InterfaceHost.isNativeRectVisible(session, gui[0] + 8, gui[1] + 18, 16, 16));
        assertFalse(InterfaceHost.isNativeRectVisible(session, gui[0] + 8, gui[1] + 142, 16, 16));
    }
}
