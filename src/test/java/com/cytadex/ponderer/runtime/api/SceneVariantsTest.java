package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.example.ExampleStepsMod;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** A mod's Java copy of a content scene is a variant of it; the variant rules pick which one is used. */
class SceneVariantsTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void exportedContentVariantWinsUntilAnotherIsSelected() {
        assertFalse(ExampleStepsMod.javaVariantActive(), "the exported content pack variant is preferred");
        DslScene scene = SceneCodec.decode(ExampleStepsMod.JAVA_VARIANT);
        String before = SceneVariants.preference(scene);
        try {
            SceneVariants.selectNext(scene);
            assertTrue(ExampleStepsMod.javaVariantActive(), "the selected variant wins");
        } finally {
            SceneVariants.restorePreference(scene, before);
        }
    }
}
