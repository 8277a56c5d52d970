/*
 * Checks that the examplesteps manifest's attribution request registers a tag of its own PonderTag
 * subclass, attaches it to the apple scene's item and loads the attribution model.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.TestGame;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The examplesteps content manifest asks for attribution; its scene examplesteps:steps carries the tag. */
class PonderAttributionTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void attributionTagWithItsModelIconIsAddedToTheContentScenes() {
        PonderTag tag = PonderIndex.getTagAccess().getRegisteredTag(PonderAttribution.tag("examplesteps"));
        // Comparing the exact class, rather than using instanceof, requires a subclass of
        // PonderTag.
        assertNotEquals(PonderTag.class, tag.getClass(), "the tag that draws the attribution model");
        assertTrue(PonderIndex.getTagAccess().getTags(ResourceLocation.parse("minecraft:apple")).contains(tag));
        assertTrue(TestGame.log().contains(PonderAttribution.modelLocation() + "#standalone"), "model loaded");
    }
}
