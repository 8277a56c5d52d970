/*
 * Declares the lifetime of one runtime instance, with a static factory that builds the core
 * engine. The other methods expose the step registry, fragments, scene catalog and plugin, build
 * storyboards and programs for scenes, and compile requests.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.runtime.core.PonderRuntimeEngine;
import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.RegistrationContribution;
import com.cytadex.ponderer.runtime.spi.SceneSource;
import com.cytadex.ponderer.runtime.spi.StructureSource;
import com.cytadex.ponderer.scene.SceneSnapshot;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;

/**
 * Owns the lifetime of one Ponderer runtime instance.
 */
public interface RuntimeEngine extends AutoCloseable {
    /**
     * All five arguments go unchanged to the core engine constructor, so callers depend only on
     * this interface.
     */
    static RuntimeEngine create(String namespace,
                                StructureSource structures,
                                IngredientResolver ingredients,
                                RegistrationContribution registrations,
                                BooleanSupplier permissions) {
        return new PonderRuntimeEngine(namespace, structures, ingredients, registrations, permissions);
    }

    StepRegistry steps();

    JavaFragments fragments();

    PonderStoryBoard storyboard(SceneSnapshot scene, int segment);

    SceneProgram program(String storyboard, String method, SceneBuilder scene, SceneBuildingUtil util);

    SceneCatalog catalog();

    void replaceCatalog(SceneSource source);

    /**
     * Callers must handle a null result instead of assuming that a compilation always succeeds.
     */
    @Nullable
    CompilationResult compile(CompileRequest request);

    PonderPlugin plugin();

    /**
     * Redeclared without a throws clause, so try-with-resources on an engine needs no catch for
     * Exception.
     */
    @Override
    void close();
}
