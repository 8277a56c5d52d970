/*
 * Opens the apple scene, whose playback hooks the example mod sets, and drives the screen through
 * its key and mouse listener methods directly. It checks the player-enhancement flag, that the
 * mod's key extension records a G press, that the mod's lock flag stops Space from starting the
 * free preview while set, and that a right-click on slow mode flips the saved text-progress
 * setting. The lock flag and the setting are static state other tests also see, so both are set
 * back before the test ends.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.example.ExampleStepsMod;
import com.cytadex.ponderer.runtime.mixin.PonderUIAccessor;
import com.cytadex.ponderer.runtime.viewer.PonderFreePreview;
import com.cytadex.ponderer.runtime.viewer.PonderUiFeaturesAccess;
import com.cytadex.ponderer.runtime.viewer.PonderUiPreviewAccess;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The playback hooks ExampleStepsMod sets (player enhancements, a key extension, an input lock) and the
 * text-progress preference the application's client bindings install.
 */
class PlaybackHooksTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void hooksSetByAModTakeEffectInPlayback() {
        TestGame.run("ponder minecraft:apple");
        Object screen = Minecraft.getInstance().screen;
        GuiEventListener keys = (GuiEventListener) screen;
        assertTrue(((PonderUiFeaturesAccess) screen).ponderer$playerEnhanced(), "player enhancements are on");
        keys.keyPressed('G', 0, 0);
        assertTrue(ExampleStepsMod.HANDLED_KEYS.contains((int) 'G'), "the mod's key extension");
        PonderFreePreview preview = ((PonderUiPreviewAccess) screen).ponderer$getFreePreview();
        // The lock is a public static field on the mod, and setting it changes how the screen that
        // is already open handles Space.
        ExampleStepsMod.locked = true;
        press(keys, ' ');
        assertFalse(preview.isActive(), "Space is locked by the mod");
        ExampleStepsMod.locked = false;
        press(keys, ' ');
        assertTrue(preview.isActive());
        press(keys, ' ');
        PonderButton slowMode = ((PonderUIAccessor) screen).ponderer$getSlowMode();
        boolean before = Config.DEFAULT_TEXT_PROGRESS.get();
        // Clicks one pixel inside the button's top-left corner with button 1, the right mouse
        // button, so the click lands on the widget.
        keys.mouseClicked(slowMode.getX() + 1, slowMode.getY() + 1, 1);
        assertEquals(!before, Config.DEFAULT_TEXT_PROGRESS.get(), "a right-click on slow mode saves the application's setting");
        keys.mouseClicked(slowMode.getX() + 1, slowMode.getY() + 1, 1); // sets it back: Ponder screens open from it
    }

    /**
     * Sends both the down and the up event, as a real key press does, so a handler that acts on
     * the release also sees it.
     */
    private static void press(GuiEventListener screen, int key) {
        screen.keyPressed(key, 0, 0);
        screen.keyReleased(key, 0, 0);
    }
}
