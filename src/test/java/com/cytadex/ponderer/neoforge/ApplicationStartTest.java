/*
 * Checks, after a single boot, that the application mod came up: its product features are on, its
 * feedback mixin is applied to the game's Gui, its construction is logged and its client config
 * was migrated and read. The tag test empties Ponder's tag registry to register the tags afresh,
 * then restores the usual set with /ponderer reload in finally.
 */
package com.cytadex.ponderer.neoforge;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.bootstrap.launch.ProductFeature;
import com.cytadex.ponderer.bootstrap.launch.ProductFeatures;
import com.cytadex.ponderer.bootstrap.ProductRuntime;
import com.cytadex.ponderer.feedback.mixin.GuiFeedbackAccessor;
import com.cytadex.ponderer.product.catalog.PondererAttribution;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.registration.DefaultPonderTagRegistrationHelper;
import net.createmod.ponder.foundation.registration.PonderLocalization;
import net.createmod.ponder.foundation.registration.PonderTagRegistry;
import net.minecraft.client.gui.Gui;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The application's mod started by the stand-in game in src/test/resources/gamedir. */
class ApplicationStartTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void applicationStartsWithItsFeaturesMixinsAndConfig() {
        assertTrue(ProductFeatures.enabled(ProductFeature.APPLICATION));
        assertTrue(ProductFeatures.enabled(ProductFeature.FEEDBACK));
        // The cast through Object keeps the compiler from rejecting the check, which holds only
        // when the mixin has added the accessor to Gui.
        assertTrue((Object) new Gui() instanceof GuiFeedbackAccessor, "feedback mixin applied");
        assertTrue(TestGame.log().contains("Constructing mod ponderer (" + PondererNeoForge.class.getName() + ")"));
        assertEquals("native", Config.EDITOR_UI_SCALE.get());
    }

    @Test
    void configFileIsMigratedThenRead() {
        // gamedir/config/ponderer-client.toml holds the old default of 6 turns, which the migration raises.
        assertEquals(12, Config.AI_MAX_AGENT_TURNS.get());
    }

    @Test
    void attributionTagIsListedInPondersTags() {
        PonderTagRegistry tags = (PonderTagRegistry) PonderIndex.getTagAccess();
        // Passes when any listed tag has an id that PondererAttribution recognises as the
        // attribution tag.
        assertTrue(tags.getListedTags().stream().anyMatch(tag -> PondererAttribution.isTag(tag.getId().toString())));
        // The example content's attribution lists the same tag first; the application's own registration lists it too.
        tags.clearRegistry();
        try {
            // Registers only the application's tags into the emptied registry, so the first
            // attribution tag found must come from this registration.
            ProductRuntime.engine().plugin().registerTags(
                    new DefaultPonderTagRegistrationHelper("ponderer", tags, (PonderLocalization) PonderIndex.getLangAccess()));
            assertEquals(PondererAttribution.ATTRIBUTION_TITLE_EN_US, tags.getListedTags().stream()
                    .filter(tag -> PondererAttribution.isTag(tag.getId().toString())).findFirst().orElseThrow().getTitle());
        } finally {
            TestGame.run("/ponderer reload");
        }
    }
}
