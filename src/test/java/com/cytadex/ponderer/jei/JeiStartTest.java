/*
 * Boots the game with JEI present and checks, through TestGame's jei commands and the last
 * rendered frame, that Ponder scenes and the scene editor work with JEI ingredients. Setup writes
 * jei_steps.json, which the editor tests open, and sets the editor scale to 1. Other tests write
 * their own scripts and delete them in finally, then reload so later tests see only the shared
 * script. drew tells whether the last frame held a box of a given kind, such as JEI's water
 * sprite. cellsClearOf parses `jei list` output and checks that JEI's grid keeps out of a screen
 * area. Slots starts interface slot editing on the open Ponder screen.
 */
package com.cytadex.ponderer.jei;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.ui.ProjectorConfigScreen;
import com.cytadex.ponderer.compat.StepEditor;
import com.cytadex.ponderer.compat.jei.JeiCompat;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;

import static org.junit.jupiter.api.Assertions.*;

/** The start with the JEI stand-in (the jei-tests JVM): the mod's JEI plugin, its handlers and JEI's ingredients. */
class JeiStartTest {
    /**
     * Game directory returned by the boot; every test resolves its script paths against it.
     */
    private static Path gameDir;

    @BeforeAll
    static void boot() throws Exception {
        gameDir = TestGame.boot();
        // At the game's scale the editor's forms fill the screen; at scale 1 JEI's list has room beside them.
        com.cytadex.ponderer.Config.EDITOR_UI_SCALE.set("1");
        // One scene with a single idle step; the editor tests open a show_controls step editor on
        // this script.
        Files.writeString(gameDir.resolve("config/ponderer/scripts/jei_steps.json"), """
                {"id": "ponderer:jei_steps", "items": ["minecraft:oak_log"], "title": "Steps", "structure": "demo:base",
                 "scenes": [{"id": "main", "steps": [{"id": "wait", "type": "idle", "duration": 5}]}]}
                """);
        // Reloading registers the new script before any test runs.
        TestGame.run("/ponderer reload");
    }

    /**
     * True when any box in the last rendered frame has exactly this kind, for example a JEI fluid
     * sprite.
     */
    private static boolean drew(String kind) {
        return Minecraft.getInstance().gameRenderer.lastFrame().drawnBoxes().stream().anyMatch(box -> box.kind().equals(kind));
    }

    @Test
    void ponderSceneIngredientsRenderThroughJeiAndAnIdJeiDoesNotKnowIsLeftOut() throws Exception {
        assertTrue(JeiCompat.isAvailable());
        // The first show_controls step names a fluid, which needs JEI to become an ingredient; the
        // second names an id JEI does not know.
        Files.writeString(gameDir.resolve("config/ponderer/scripts/jei_controls.json"), """
                {"id": "ponderer:jei_controls", "items": ["minecraft:bedrock"], "title": "Controls", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "text", "text": "Fluids", "point": [1, 1, 1], "duration": 20}, {"type": "show_controls", "point": [1, 1, 1], "direction": "down", "duration": 40,
                   "item": "minecraft:water"}, {"type": "show_controls", "point": [1, 1, 1], "direction": "down",
                   "duration": 40, "item": "jei:nothing"}]}]}
                """);
        try {
            TestGame.run("/ponderer reload", "ponder minecraft:bedrock", "tick 5", "show");
            assertTrue(drew("sprite minecraft:block/water_still"), "JEI draws the fluid");
            // The absence of the no-JEI fluid warning shows that the water went through JEI; the
            // unknown id is only logged, and the scene still plays.
            assertFalse(TestGame.log().contains("fluid 'minecraft:water' found but JEI is not available"));
            assertTrue(TestGame.log().contains("show_controls: unable to resolve ingredient 'jei:nothing'"));
        } finally {
            Minecraft.getInstance().setScreen(null);
            Files.delete(gameDir.resolve("config/ponderer/scripts/jei_controls.json"));
            TestGame.run("/ponderer reload");
        }
    }

    @Test
    void ingredientsDraggedFromJeiFillAStepEditorsItemFieldWhichShowsJeiTooltips() throws Exception {
        // Opens the editor of a show_controls step on the shared script; slot() then gives the
        // screen position of its item field.
        StepEditor.open(gameDir.resolve("config/ponderer/scripts/jei_steps.json"), "show_controls");
        try {
            int[] slot = StepEditor.slot();
            // With JEI's list hidden nothing is dragged from it, and the empty slot tells how to show it.
            String shown = TestGame.run("jei toggle", "jei drag minecraft:water " + slot[0] + " " + slot[1],
                    "scroll " + slot[0] + " " + slot[1] + " 0", "show", "jei toggle");
            assertTrue(shown.contains("jei: minecraft:water is not in the displayed list")
                    && shown.contains(" Show JEI's ingredient list (Ctrl+O"), shown);
            // With the list shown again, the drop lands and the field prints the fluid's id on a
            // line of its own.
            shown = TestGame.run("jei drag minecraft:water " + slot[0] + " " + slot[1], "show");
            assertTrue(shown.contains("jei: dropped minecraft:water") && shown.contains(" minecraft:water\n"), shown);
            // Over the slot, the fluid's tooltip comes from JEI.
            shown = TestGame.run("scroll " + slot[0] + " " + slot[1] + " 0", "show");
            // A zero scroll puts the pointer over the slot so that its tooltip renders; JEI's
            // fluid tooltip carries the amount, 1000 mB.
            assertTrue(drew("sprite minecraft:block/water_still") && shown.contains("tooltip") && shown.contains(" 1000 mB\n"), shown);
            // A second drop replaces the fluid with stone, and the saved step must hold stone as
            // its item.
            TestGame.run("jei drag minecraft:stone " + slot[0] + " " + slot[1]);
            StepEditor.save();
            assertEquals("minecraft:stone", StepEditor.saved(gameDir.resolve("config/ponderer/scripts/jei_steps.json")).item);
        } finally {
            Minecraft.getInstance().setScreen(null);
        }
    }

    @Test
    void ingredientsDraggedFromJeiBindInterfaceSlotsAndAFluidShowsAsAJeiGhost() throws Exception {
        Path file = gameDir.resolve("config/ponderer/scripts/jei_slots.json");
        // The chest interface starts with no slots set, so each drop fills an empty slot.
        Files.writeString(file, """
                {"id": "ponderer:jei_slots", "items": ["minecraft:sand"], "title": "Slots", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "show_interface", "interface":
                   {"target": {"kind": "block", "block": "minecraft:chest"}}}, {"type": "idle", "duration": 40}]}]}
                """);
        try {
            TestGame.run("/ponderer reload", "ponder minecraft:sand", "tick 2");
            // Begins slot editing; the returned map is filled with the editor's result when
            // editing ends.
            java.util.Map<String, String> reopened = Slots.begin();
            // The chest's slots sit at x = 133 + 18 * index, y = 54.
            String shown = TestGame.run("jei drag minecraft:apple 141 62", "jei drag minecraft:water 159 62", "show");
            assertTrue(shown.contains("jei: dropped minecraft:apple") && shown.contains("133,54 item 1 apple"), shown);
            assertTrue(drew("sprite minecraft:block/water_still"), "the fluid's ghost is drawn by JEI");
            // With JEI's list hidden, a slot under the pointer tells how to show it (the editor's JEI ingredients).
            shown = TestGame.run("jei toggle", "scroll 177 62 0", "show", "jei toggle");
            assertTrue(shown.contains("tooltip") && shown.contains(" Show JEI's ingredient list (Ctrl+O"), shown);
            // Escape ends slot editing, which hands the bound slots back into reopened as a JSON
            // array under interfaceSlots.
            TestGame.run("key ESCAPE");
            var slots = com.google.gson.JsonParser.parseString(reopened.get("interfaceSlots")).getAsJsonArray();
            // Each binding keeps its slot index, its ingredient id and whether it is an item or a
            // fluid.
            assertEquals(java.util.List.of("0 minecraft:apple item", "1 minecraft:water fluid"), slots.asList().stream()
                    .map(slot -> slot.getAsJsonObject()).map(slot -> slot.get("slotIndex").getAsInt() + " "
                            + slot.get("ingredientId").getAsString() + " " + slot.get("ingredientKind").getAsString()).toList());
        } finally {
            Minecraft.getInstance().setScreen(null);
            Files.delete(file);
            TestGame.run("/ponderer reload");
        }
    }

    @Test
    void recipesAndUsesOfAnItemInAPonderInterfaceAreLookedUpInJei() throws Exception {
        Path file = gameDir.resolve("config/ponderer/scripts/jei_lookup.json");
        // Slot 0 holds five diamonds; slot 1 is left empty for the failing lookup below.
        Files.writeString(file, """
                {"id": "ponderer:jei_lookup", "items": ["minecraft:grass_block"], "title": "Lookup", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "show_interface", "interface":
                   {"target": {"kind": "block", "block": "minecraft:chest"},
                    "slots": [{"index": 0, "item": {"id": "minecraft:diamond", "count": 5}}]}}, {"type": "idle", "duration": 40}]}]}
                """);
        try {
            TestGame.run("/ponderer reload", "ponder minecraft:grass_block", "tick 2");
            // 141,62 is inside slot 0, so JEI opens the diamond's recipes; the uses lookup follows
            // after the recipe screen is closed.
            String shown = TestGame.run("jei recipes 141 62", "show");
            assertTrue(shown.contains("[RecipesScreen]") && shown.contains("Recipes: ") && shown.contains("(minecraft:diamond)"), shown);
            shown = TestGame.run("key ESCAPE", "tick 1", "jei uses 141 62", "show");
            assertTrue(shown.contains("Uses: ") && shown.contains("(minecraft:diamond)"), shown);
            // 159,62 is the empty slot 1, so the lookup finds no ingredient and says so.
            assertTrue(TestGame.run("key ESCAPE", "jei recipes 159 62").contains("jei: no ingredient at 159,62"));
        } finally {
            Minecraft.getInstance().setScreen(null);
            Files.delete(file);
            TestGame.run("/ponderer reload");
        }
    }

    /** The cells of JEI's list that `jei list` printed, after checking that none overlaps the area. */
    private static int cellsClearOf(String list, Rect2i area) {
        // Each printed cell is treated as an 18 by 18 square from its top-left corner; a cell at
        // 100,50 against an area at x 110 and width 20 overlaps on x, because 100 < 130 and 110 <
        // 118, and it fails only if y overlaps as well.
        Matcher cell = Pattern.compile("jei cell (\\d+),(\\d+) ").matcher(list);
        int cells = 0;
        for (; cell.find(); cells++) {
            int x = Integer.parseInt(cell.group(1)), y = Integer.parseInt(cell.group(2));
            assertFalse(x < area.getX() + area.getWidth() && area.getX() < x + 18
                    && y < area.getY() + area.getHeight() && area.getY() < y + 18, list);
        }
        // A nonzero count is required by the callers, so an empty list cannot pass as keeping
        // clear.
        return cells;
    }

    @Test
    void jeiListKeepsClearOfTheEditorsDropdownAndTheProjectorsSceneList() throws Exception {
        StepEditor.open(gameDir.resolve("config/ponderer/scripts/jei_steps.json"), "show_controls");
        try {
            int[] slot = StepEditor.slot();
            // A click on the filled item field opens its tag dropdown below it, which JEI is told of.
            TestGame.run("jei drag minecraft:stone " + slot[0] + " " + slot[1], "show", "click " + (slot[0] + 40) + " " + slot[1], "show");
            Rect2i dropdown = StepEditor.extraAreas().getFirst();
            String list = TestGame.run("jei list");
            // The dropdown must be among the extra areas JEI lists, found by its top-left corner.
            assertTrue(list.contains("jei extra " + dropdown.getX() + "," + dropdown.getY() + " "), list);
            assertTrue(cellsClearOf(list, dropdown) > 0, list);
        } finally {
            Minecraft.getInstance().setScreen(null);
        }
        // Using the placed projector opens its configuration screen, whose first JEI extra area is
        // its scene list.
        TestGame.run("goto 120 64 102", "hold ponderer:projector", "use 120 64 100", "use 120 64 100");
        try {
            String list = TestGame.run("jei list");
            Rect2i scenes = ((ProjectorConfigScreen) Minecraft.getInstance().screen).getJeiExtraAreas().getFirst();
            assertTrue(cellsClearOf(list, scenes) > 0, list);
        } finally {
            TestGame.run("key ESCAPE");
        }
    }

    /** Slot editing on the open Ponder screen's interface, as a slot step's editor starts it. */
    private static final class Slots {
        /**
         * Finds the interface session of the active Ponder scene and begins editing with no
         * existing slots and a change_interface_slot step; whatever the editor hands back is
         * merged into the returned map.
         */
        static java.util.Map<String, String> begin() {
            var session = com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost.sessionOf(
                    ((net.createmod.ponder.foundation.ui.PonderUI) Minecraft.getInstance().screen).getActiveScene());
            java.util.Map<String, String> reopened = new java.util.HashMap<>();
            com.cytadex.ponderer.editor.capture.InterfaceSlotEditState.begin(session, java.util.List.of(),
                    java.util.Map.of("type", "change_interface_slot"), reopened::putAll);
            return reopened;
        }
    }
}
