package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.runtime.launch.RuntimeMixinPlugin;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The startup features (PLAYER from the game directory's config) decide which mixins the start applies. */
class RuntimeMixinGateTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void featuresGateTheMixinsAndAnUnlistedMixinFails() {
        TestGame.run("ponder minecraft:stone");
        assertTrue(Minecraft.getInstance().screen instanceof com.cytadex.ponderer.runtime.viewer.PonderUiFeaturesAccess);
        String log = TestGame.log();
        String applied = log.substring(log.indexOf("Applied mixins to net.createmod.ponder.foundation.ui.PonderUI:"));
        applied = applied.substring(0, applied.indexOf('\n'));
        // PLAYER is on: its mixins apply, the extension fallback that stands in for them does not.
        assertTrue(applied.contains("PonderUIMixin") && applied.contains("PonderPlaybackMixin"), applied);
        assertFalse(applied.contains("PlaybackUiExtensionMixin"), applied);
        // INTERFACES is on (the game directory's config): the Sandbox mixins are applied.
        assertTrue(log.contains("Applied mixins to net.minecraft.client.gui.screens.Screen: [SandboxScreenWidgetsMixin]"), log);
        var plugin = new RuntimeMixinPlugin();
        var error = assertThrows(IllegalArgumentException.class,
                () -> plugin.shouldApplyMixin("net.createmod.ponder.foundation.ui.PonderUI", "a.b.UnlistedMixin"));
        assertEquals("Missing startup feature rule for Mixin a.b.UnlistedMixin", error.getMessage());
    }
}
