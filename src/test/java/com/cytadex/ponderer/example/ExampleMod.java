/*
 * Registers a mod that builds two scene documents in code on one RuntimeEngine and adds that
 * engine's plugin to PonderIndex. Both documents use structure demo:base and hold a single
 * segment. The diamond document's segment is written with JavaScene. The iron ingot document's
 * segment idles for 5 ticks. helperSteps, hooked in as a fragment, then adds steps after it
 * through PonderActions, PonderEntityAnimations and PonderPlayerSupport.
 */
package com.cytadex.ponderer.example;

import com.cytadex.ponderer.runtime.api.EditableScenes;
import com.cytadex.ponderer.runtime.api.JavaScene;
import com.cytadex.ponderer.runtime.api.PonderActions;
import com.cytadex.ponderer.runtime.api.PonderEntityAnimations;
import com.cytadex.ponderer.runtime.api.PonderPlayerSupport;
import com.cytadex.ponderer.runtime.api.RuntimeEngine;
import com.cytadex.ponderer.runtime.api.StepBuildContext;
import com.cytadex.ponderer.runtime.spi.AssetStructureSource;
import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.RegistrationContribution;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;

import java.util.List;
import java.util.Map;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.Mod;

/**
 * Another mod using the runtime library: a Java-authored scene for diamonds, and a scene for iron
 * ingots whose steps are written with the library's helpers.
 */
@Mod("example")
public final class ExampleMod {
    public ExampleMod() {
        // The engine loads structures from the "example" assets and uses no ingredient resolver
        // and no registration contribution. Its last supplier always returns false.
        RuntimeEngine engine = RuntimeEngine.create("example", new AssetStructureSource("example"),
                IngredientResolver.NONE, RegistrationContribution.NONE, () -> false);
        // Each document is supplied lazily; calling reload builds it at once.
        EditableScenes.register(engine, () -> document("example:diamond", "minecraft:diamond", diamond())).reload();
        EditableScenes.register(engine, () -> document("example:helpers", "minecraft:iron_ingot", helpers())).reload();
        engine.fragments().afterScene("example:helpers", "helpers", ExampleMod::helperSteps);
        // The plugin is added after both documents are registered.
        PonderIndex.addPlugin(engine.plugin());
    }

    private static DslScene document(String id, String item, DslScene.SceneSegment segment) {
        DslScene document = new DslScene();
        document.id = id;
        document.items = List.of(item);
        document.structure = "demo:base";
        // Empty tags and custom tags rather than leaving the fields unset.
        document.tags = List.of();
        document.customTags = Map.of();
        document.scenes = List.of(segment);
        return document;
    }

    private static DslScene.SceneSegment diamond() {
        JavaScene scene = new JavaScene("intro", LocalizedText.of("Diamonds"));
        // The text points at 1.5, 1.5, 1.5, the centre of block (1, 1, 1), which the next steps
        // fill with granite.
        scene.showText(LocalizedText.of("Granite goes here"), new Vec3(1.5, 1.5, 1.5), 30, null, null);
        scene.idle(10);
        // Each null leaves one optional argument of setBlock unset.
        scene.setBlock("minecraft:granite", null, new BlockPos(1, 1, 1), null, null, null, null, null, null,
                null, null, null, null);
        scene.idle(10);
        return scene.build();
    }

    private static DslScene.SceneSegment helpers() {
        JavaScene scene = new JavaScene("helpers", LocalizedText.of("Helpers"));
        scene.idle(5);
        return scene.build();
    }

    /** Runs after the segment's own steps. */
    private static void helperSteps(StepBuildContext context) {
        var scene = context.builder();
        // Oak planks at the same (1, 1, 1), placed after the segment's own idle.
        PonderActions.setBlock(scene, context.actions(), "minecraft:oak_planks", null, new BlockPos(1, 1, 1), null,
                null, null, null, null, null, null, null, null, null);
        // Creates a pig under the link id "pig" at 0.5, 1, 0.5 with the drop-in animation.
        PonderEntityAnimations.createEntityWithDropIn(scene, PonderEntityAnimations.newEntityAnimContext(), "pig",
                "minecraft:pig", new Vec3(0.5, 1, 0.5), null, null, null, null, 3, 10);
        PonderPlayerSupport.addPlayer(scene, new Vec3(2.5, 1, 2.5));
        // Green text above the pig for 40 ticks. The idle that follows holds the scene for as long
        // as the text shows.
        PonderActions.showText(scene, "The pig landed", new Vec3(0.5, 2, 0.5), 40, "green", false);
        scene.idle(40);
    }
}
