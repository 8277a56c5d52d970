/*
 * Checks interface capture and slot-binding editing end to end, against a chest that boot places
 * at 3 0 3 and that every test reuses. In the first test, the Capture row on a show_interface
 * editor puts InterfaceCapture into observing. Opening the chest and pressing C then returns to
 * the editor with a snapshot, and Save writes it as the step's interfaceSpec. Escape while
 * observing ends the capture and reports a cancel notice through the callback given to start. The
 * last test drags a change_interface_slot binding in Ponder and checks what Save writes. After
 * each test, both static capture states are reset and the screen closed, so an observing capture
 * cannot leak into the next test.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.editor.capture.InterfaceCapture;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.scene.SceneCodec;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Capturing a live container GUI for a show-interface step from its screen, and editing slot bindings by dragging. */
class InterfaceCaptureTest {
    /**
     * The game directory from boot; scene files are written under its config/ponderer/scripts.
     */
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
        // A chest in the world at 3 0 3.
        TestGame.run("hold minecraft:chest", "use 3 0 3");
    }

    @AfterAll
    static void emptyHand() {
        // Leaves the player empty-handed once the class is done, since these tests hold a chest
        // and diamonds.
        TestGame.run("hold minecraft:air");
    }

    @AfterEach
    void closeScreens() {
        // InterfaceCapture and InterfaceSlotEditState keep static state; without these resets, a
        // test that stops mid-capture would leave observing on.
        InterfaceCapture.reset();
        InterfaceSlotEditState.reset();
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void captureFromTheShowInterfaceScreenPutsTheChestIntoTheStep() throws Exception {
        Path file = gameDir.resolve("config/ponderer/scripts/captured.json");
        Files.writeString(file, """
                {"id": "ponderer:captured", "items": ["minecraft:minecart"], "title": "Captured", "structure": "demo:base",
                 "scenes": [{"id": "main", "steps": [{"id": "base", "type": "show_structure"}]}]}
                """);
        // The reload makes the game know the new scene before its editor is opened.
        TestGame.run("/ponderer reload");
        var scene = SceneCodec.decode(Files.readString(file));
        // Setting sourceFile is what lets Save write back to this file, which the test then
        // re-reads.
        scene.sourceFile = file.toString();
        StepScreensTest.open(StepEditorFactory.createAddScreen("show_interface", scene, 0, new SceneEditorScreen(scene, 0)));
        StepScreensTest.click(StepScreensTest.row("Capture").getFirst());
        // Clicking Capture does not capture yet; it only starts observing for a container screen.
        assertTrue(InterfaceCapture.isObserving());
        // Open the chest, put the held diamonds (hotbar slot 0) into its first slot, press the capture key.
        String shown = TestGame.run("hold minecraft:diamond 4", "use 3 0 3", "click 141 187", "click 141 62", "show");
        // Show lines read "x,y text"; 133,54 is the chest's first slot, now holding the 4
        // diamonds.
        assertTrue(shown.contains("[ContainerScreen]") && shown.contains("133,54 item 4 diamond"), shown);
        shown = TestGame.run("key C", "show");
        // The capture key returns to the step editor with a notice and the row marked captured.
        assertTrue(shown.contains("[ShowInterfaceScreen]") && shown.contains("Interface captured") && shown.contains("Captured \u2714"), shown);
        StepScreensTest.click(StepScreensTest.find("Save"));
        var step = SceneCodec.decode(Files.readString(file)).scenes.getFirst().steps.getLast();
        var descriptor = step.interfaceSpec;
        // generic_9x3 is vanilla's menu type for a single 27-slot chest.
        assertEquals("minecraft:generic_9x3", descriptor.get("menuType").getAsString());
        assertEquals("minecraft:chest", descriptor.getAsJsonObject("target").get("block").getAsString());
        // lookupOrigin records the chest's position, 3 0 3.
        assertEquals("[3,0,3]", descriptor.get("lookupOrigin").toString());
        // Only non-empty slots are recorded: slot 0 with 4 diamonds.
        assertEquals("[{\"index\":0,\"item\":{\"id\":\"minecraft:diamond\",\"count\":4}}]", descriptor.get("slots").toString());

        // The step shows the captured chest in Ponder (built from the recorded menu type and opening data, with no
        // title for that type).
        shown = TestGame.run("/ponderer reload", "ponder minecraft:minecart", "tick 2", "show");
        // The replayed scene shows the chest's panel, with the player inventory label at 133,110
        // and the diamonds back in slot 0.
        assertTrue(shown.contains("133,110 Inventory") && shown.contains("133,54 item 4 diamond"), shown);
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void escapeCancelsTheCapture() {
        Map<String, String> reopened = new HashMap<>();
        // The callback copies whatever map the capture hands back into reopened, so the test can
        // inspect the notice and snapshot keys.
        InterfaceCapture.start(Map.of(), reopened::putAll);
        assertTrue(InterfaceCapture.isObserving());
        TestGame.run("use 3 0 3", "key ESCAPE");
        assertFalse(InterfaceCapture.isObserving());
        // Escape both closes the chest screen and ends the capture, leaving no screen open.
        assertNull(Minecraft.getInstance().screen);
        assertEquals("ponderer.interface.capture.cancelled", reopened.get(InterfaceCapture.NOTICE_KEY));
        // A cancelled capture hands back a notice but no snapshot.
        assertFalse(reopened.containsKey(InterfaceCapture.SNAPSHOT_KEY));
    }

    @Test
    void draggingMovesASlotBindingFromTheSlotStepScreenAndSaveWritesIt() throws Exception {
        Path file = gameDir.resolve("config/ponderer/scripts/slot_edit.json");
        // Step d starts with two bindings: slot 0 with 2 apples and slot 1 with 1 stone.
        Files.writeString(file, """
                {"id": "ponderer:slot_edit", "items": ["minecraft:bedrock"], "title": "Slots", "structure": "demo:base",
                 "scenes": [{"id": "main", "steps": [{"id": "a", "type": "show_structure"}, {"id": "b", "type": "show_interface", "interface":
                   {"target": {"kind": "block", "block": "minecraft:chest"}}}, {"id": "c", "type": "idle", "duration": 40},
                   {"id": "d", "type": "change_interface_slot", "interfaceSlots": [{"slotIndex": 0, "ingredientId": "minecraft:apple", "itemCount": 2},
                     {"slotIndex": 1, "ingredientId": "minecraft:stone", "itemCount": 1}]}]}]}
                """);
        TestGame.run("/ponderer reload");
        var scene = SceneCodec.decode(Files.readString(file));
        scene.sourceFile = file.toString();
        // Step index 3 is the last step, d, the one whose slots are edited.
        StepScreensTest.open(StepEditorFactory.createEditScreen(scene.scenes.getFirst().steps.getLast(), 3, scene, 0,
                new SceneEditorScreen(scene, 0)));
        // The button opens the scene's chest in Ponder where the step stands, its binding previewed in its slot.
        StepScreensTest.click(StepScreensTest.row("Edit slots").getFirst());
        String shown = TestGame.run("show");
        // Ponder opens at the step with the first binding shown in slot 0, at x 133.
        assertTrue(shown.contains("[PonderUI]") && shown.contains("133,54 item 2 apple"), shown);
        // Only the second binding moves: the form's fields (the first binding's) stay as they were.
        shown = TestGame.run("drag 159 62 213 62", "show");
        // The stone now sits at 205,54 (slot 4), and slot 1 at 151,54 shows no item.
        assertTrue(shown.contains("205,54 item 1 stone") && !shown.contains("151,54 item"), shown);
        shown = TestGame.run("key ESCAPE", "show");
        // Back in the form there are three bindings: the two originals plus the slot the drag
        // emptied.
        assertTrue(shown.contains("[ChangeInterfaceSlotScreen]") && shown.contains("3 slots"), shown);
        StepScreensTest.click(StepScreensTest.find("Save"));
        var slots = SceneCodec.decode(Files.readString(file)).scenes.getFirst().steps.getLast().interfaceSlots;
        assertEquals(3, slots.size());
        assertEquals(0, slots.get(0).slotIndex);
        assertEquals("minecraft:apple", slots.get(0).ingredientId);
        assertEquals(2, slots.get(0).itemCount);
        // The dragged stone binding is written at slot 4.
        assertEquals(4, slots.get(1).slotIndex);
        assertEquals("minecraft:stone", slots.get(1).ingredientId);
        // The slot the drag left is kept as a third binding with no ingredient.
        assertEquals(1, slots.get(2).slotIndex);
        assertNull(slots.get(2).ingredientId);
    }
}
