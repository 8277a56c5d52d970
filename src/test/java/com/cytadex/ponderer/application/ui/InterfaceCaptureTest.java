package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.editor.capture.InterfaceCapture;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.scene.DslScene;
import com.google.gson.JsonParser;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Capturing a live container GUI for a show-interface step from its screen, and editing slot bindings by dragging. */
class InterfaceCaptureTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() {
        gameDir = TestGame.boot();
        // A chest in the world at 3 0 3.
        TestGame.run("hold minecraft:chest", "use 3 0 3");
    }

    @AfterAll
    static void emptyHand() {
        TestGame.run("hold minecraft:air");
    }

    @AfterEach
    void closeScreens() {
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
        TestGame.run("/ponderer reload");
        var scene = SceneCodec.decode(Files.readString(file));
        scene.sourceFile = file.toString();
        StepScreensTest.open(StepEditorFactory.createAddScreen("show_interface", scene, 0, new SceneEditorScreen(scene, 0)));
        StepScreensTest.click(StepScreensTest.row("Capture").getFirst());
        assertTrue(InterfaceCapture.isObserving());
        // Open the chest, put the held diamonds (hotbar slot 0) into its first slot, press the capture key.
        String shown = TestGame.run("hold minecraft:diamond 4", "use 3 0 3", "click 141 187", "click 141 62", "show");
        assertTrue(shown.contains("[ContainerScreen]") && shown.contains("133,54 item 4 diamond"), shown);
        shown = TestGame.run("key C", "show");
        assertTrue(shown.contains("[ShowInterfaceScreen]") && shown.contains("Interface captured") && shown.contains("Captured \u2714"), shown);
        StepScreensTest.click(StepScreensTest.find("Save"));
        var step = SceneCodec.decode(Files.readString(file)).scenes.getFirst().steps.getLast();
        var descriptor = step.interfaceSpec;
        assertEquals("minecraft:generic_9x3", descriptor.get("menuType").getAsString());
        assertEquals("minecraft:chest", descriptor.getAsJsonObject("target").get("block").getAsString());
        assertEquals("[3,0,3]", descriptor.get("lookupOrigin").toString());
        assertEquals("[{\"index\":0,\"item\":{\"id\":\"minecraft:diamond\",\"count\":4}}]", descriptor.get("slots").toString());

        // The step shows the captured chest in Ponder (built from the recorded menu type and opening data, with no
        // title for that type).
        shown = TestGame.run("/ponderer reload", "ponder minecraft:minecart", "tick 2", "show");
        assertTrue(shown.contains("133,110 Inventory") && shown.contains("133,54 item 4 diamond"), shown);
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void escapeCancelsTheCapture() {
        Map<String, String> reopened = new HashMap<>();
        InterfaceCapture.start(Map.of(), reopened::putAll);
        assertTrue(InterfaceCapture.isObserving());
        TestGame.run("use 3 0 3", "key ESCAPE");
        assertFalse(InterfaceCapture.isObserving());
        assertNull(Minecraft.getInstance().screen);
        assertEquals("ponderer.interface.capture.cancelled", reopened.get(InterfaceCapture.NOTICE_KEY));
        assertFalse(reopened.containsKey(InterfaceCapture.SNAPSHOT_KEY));
    }

    @Test
    void draggingMovesASlotBindingAndEscapeHandsTheBindingsBack() throws Exception {
        Files.writeString(gameDir.resolve("config/ponderer/scripts/slot_edit.json"), """
                {"id": "ponderer:slot_edit", "items": ["minecraft:bedrock"], "title": "Slots", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}, {"type": "show_interface", "interface":
                   {"target": {"kind": "block", "block": "minecraft:chest"}}}, {"type": "idle", "duration": 40}]}]}
                """);
        TestGame.run("/ponderer reload", "ponder minecraft:bedrock", "tick 2");
        var session = InterfaceHost.sessionOf(((PonderUI) Minecraft.getInstance().screen).getActiveScene());
        var apples = new DslScene.InterfaceSlotBinding(0, "minecraft:apple", "item");
        apples.itemCount = 2;
        Map<String, String> reopened = new HashMap<>();
        // As the slot step's editor starts it: the binding is previewed in its slot.
        InterfaceSlotEditState.begin(session, List.of(apples), Map.of("type", "change_interface_slot"), reopened::putAll);
        assertTrue(TestGame.run("show").contains("133,54 item 2 apple"));
        String shown = TestGame.run("drag 141 62 213 62", "show");
        assertTrue(shown.contains("205,54 item 2 apple") && !shown.contains("133,54 item"), shown);
        TestGame.run("key ESCAPE");
        assertFalse(InterfaceSlotEditState.isActive());
        var slots = JsonParser.parseString(reopened.get("interfaceSlots")).getAsJsonArray();
        assertEquals(2, slots.size(), slots.toString());
        assertFalse(slots.get(0).getAsJsonObject().has("ingredientId"), slots.toString());
        assertEquals(4, slots.get(1).getAsJsonObject().get("slotIndex").getAsInt());
        assertEquals("minecraft:apple", slots.get(1).getAsJsonObject().get("ingredientId").getAsString());
        Minecraft.getInstance().setScreen(null);
    }
}
