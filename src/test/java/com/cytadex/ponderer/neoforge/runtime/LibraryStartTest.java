/*
 * Checks what the runtime library did at boot with the content pack in the game directory, mostly
 * by searching the game log and by querying Ponder's index. It covers the runtime features turned
 * on, the scenes registered for items, the scenes dropped for an unknown step type or a missing
 * file, and the texts and interface exclusions read on reload. Every check reads state left by the
 * single boot and changes nothing.
 */
package com.cytadex.ponderer.neoforge.runtime;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.sandbox.InterfaceExclusions;
import com.cytadex.ponderer.scene.LocalizedText;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The runtime library started by the stand-in game on the content pack in src/test/resources/gamedir. */
class LibraryStartTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void libraryStartsWithTheFeaturesItsContentNeeds() {
        assertTrue(RuntimeFeatures.enabled(RuntimeFeature.CORE));
        assertTrue(RuntimeFeatures.enabled(RuntimeFeature.RENDER_CACHE));
        // The content asks for no interfaces; the game directory's config/pondererlib.properties turns them ON.
        assertEquals(RuntimeFeatures.Policy.ON, RuntimeFeatures.interfacePolicy());
        assertTrue(RuntimeFeatures.enabled(RuntimeFeature.INTERFACES));
        assertTrue(TestGame.log().contains("Constructing mod pondererlib"));
        assertTrue(TestGame.log().contains("registered 2 resource content manifests"));
    }

    @Test
    void contentScenesAreRegisteredForTheirItems() {
        assertTrue(TestGame.log().contains("content demo:ponderer/content/main.json: loaded 3 scenes"));
        var scenes = PonderIndex.getSceneAccess();
        // Stone and oak planks have scenes from the content while dirt has none, so the lookup
        // answers per item.
        assertTrue(scenes.doScenesExistForId(ResourceLocation.parse("minecraft:stone")));
        assertTrue(scenes.doScenesExistForId(ResourceLocation.parse("minecraft:oak_planks")));
        assertFalse(scenes.doScenesExistForId(ResourceLocation.parse("minecraft:dirt")));
    }

    @Test
    void unknownStepTypeAndMissingSceneAreReportedAlone() {
        String log = TestGame.log();
        // The scene with the unknown step type is reported together with the provider it lacks,
        // and the missing scene file separately; the other scenes still register, as the previous
        // test shows.
        assertTrue(log.contains("scene demo:ponderer/scenes/spin.json unavailable")
                && log.contains("missing step provider demo:spin"), log);
        assertTrue(log.contains("scene demo:ponderer/scenes/missing.json unavailable"));
    }

    @Test
    void sceneTextsAndInterfaceExclusionsAreReadOnReload() {
        // The text is resolved by scene id and key from the content's language data.
        assertEquals("Stone goes on top", LocalizedText.ref("demo:gears", "intro.text_1").resolve());
        assertTrue(InterfaceExclusions.isWholeModExcluded("wholemod"));
        // badmod stays included, and the log names bad.json as an invalid rule.
        assertFalse(InterfaceExclusions.isWholeModExcluded("badmod"));
        assertTrue(TestGame.log().contains("Invalid interface exclusion rule demo:ponderer/interface_exclusions/bad.json"));
    }
}
