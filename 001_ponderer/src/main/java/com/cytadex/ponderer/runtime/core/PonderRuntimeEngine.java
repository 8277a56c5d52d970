/*
 * Serves Ponder scenes from a catalog of DSL scene documents, handing storyboard building, scene
 * programs and compilation to a SceneCompiler that shares the engine's step registry and Java
 * fragments. Each compiled result is wrapped in an OwnedSession that joins a shared set, and
 * closing that session removes it from the set. Replacing the catalog or closing the engine first
 * closes every live session. After close, storyboard, program, replaceCatalog and compile throw
 * IllegalStateException, and further close calls return at once.
 */
package com.cytadex.ponderer.runtime.core;

import com.cytadex.ponderer.runtime.api.CompilationResult;
import com.cytadex.ponderer.runtime.api.CompileRequest;
import com.cytadex.ponderer.runtime.api.EditableScenes;
import com.cytadex.ponderer.runtime.api.JavaFragments;
import com.cytadex.ponderer.runtime.api.PlaybackSession;
import com.cytadex.ponderer.runtime.api.RuntimeEngine;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.api.SceneCatalog;
import com.cytadex.ponderer.runtime.api.SceneProgram;
import com.cytadex.ponderer.runtime.api.SceneRequirements;
import com.cytadex.ponderer.runtime.api.SceneVariants;
import com.cytadex.ponderer.runtime.api.StepRegistry;
import com.cytadex.ponderer.runtime.interfaces.host.InterfaceHost;
import com.cytadex.ponderer.runtime.render.PonderRenderCache;
import com.cytadex.ponderer.runtime.spi.IngredientResolver;
import com.cytadex.ponderer.runtime.spi.RegistrationContribution;
import com.cytadex.ponderer.runtime.spi.SceneSource;
import com.cytadex.ponderer.runtime.spi.StructureSource;
import com.cytadex.ponderer.runtime.support.lifecycle.Cleanup;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneSnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;

/**
 * Runtime engine that owns the scene catalog, compiler, plugin and playback
 * sessions, and releases them on close.
 */
public final class PonderRuntimeEngine implements RuntimeEngine {

    /**
     * Sessions handed out by compile and not yet closed; closing a session removes it from this
     * set.
     */
    private final Set<OwnedSession> sessions = new HashSet<>();
    private boolean closed;
    private final JavaFragments fragments = new JavaFragments();
    private final StepRegistry steps = new StepRegistry();
    private final SceneCatalog catalog = new SceneCatalog();
    private final SceneCompiler compiler;
    private final DynamicPonderPlugin plugin;

    public PonderRuntimeEngine(String namespace, StructureSource structures,
            IngredientResolver ingredients, RegistrationContribution contribution,
            BooleanSupplier defaultEditable) {
        // The core feature check runs before the compiler or plugin is built.
        RuntimeFeatures.require(RuntimeFeature.CORE, "PonderRuntimeEngine");
        this.compiler = new SceneCompiler(namespace, structures,
                ingredients, defaultEditable, steps, fragments);
        // The plugin gets the same catalog and compiler, so catalog changes made through this
        // engine are visible to it.
        this.plugin = new DynamicPonderPlugin(catalog, compiler, contribution, structures);
        // Paired with SceneVariants.release(this) in close.
        SceneVariants.attach(this);
    }

    @Override public SceneCatalog catalog() { return catalog; }
    @Override public StepRegistry steps() { return steps; }
    @Override public JavaFragments fragments() { return fragments; }

    @Override
    public PonderStoryBoard storyboard(SceneSnapshot snapshot, int segmentIndex) {
        if (closed) {
            throw new IllegalStateException("Runtime engine is closed");
        }
        DslScene document = snapshot.document();
        // Requirements are checked against the registered steps before the document is split into
        // segments.
        SceneRequirements.require(document, steps);
        List<DslScene.SceneSegment> segments = compiler.normalizeScenes(document);
        // segmentIndex is not range-checked here, so with three segments an index of 3 makes
        // List.get throw IndexOutOfBoundsException.
        return compiler.createStoryBoard(document, segments.get(segmentIndex),
                segmentIndex, segments.size());
    }

    @Override
    public SceneProgram program(String sceneId, String segmentId,
            SceneBuilder builder, SceneBuildingUtil util) {
        if (closed) {
            throw new IllegalStateException("Runtime engine is closed");
        }
        return compiler.program(sceneId, segmentId, builder, util);
    }

    @Override
    public void replaceCatalog(SceneSource source) {
        if (closed) {
            throw new IllegalStateException("Runtime engine is closed");
        }
        // The set is copied because each session's close removes itself from sessions, which would
        // disturb a stream running over the live set.
        Cleanup.all(new ArrayList<>(sessions).stream()
                .map(session -> (Runnable) session::close).toArray(Runnable[]::new));
        // Only each snapshot's document is kept in the catalog.
        catalog.setScenes(source.scenes().stream()
                .map(SceneSnapshot::document).toList());
    }

    @Override
    public CompilationResult compile(CompileRequest request) {
        if (closed) {
            throw new IllegalStateException("Runtime engine is closed");
        }
        CompilationResult result = compiler.compile(
                request.scene().document(), request.segmentIndex());
        // A null compile result is returned as is, and no session is registered for it.
        if (result == null) {
            return null;
        }
        OwnedSession session = new OwnedSession(result);
        sessions.add(session);
        // The caller gets the OwnedSession in place of the raw playback, so its close also updates
        // this engine's session set and releases the scene.
        return new CompilationResult(result.scene(), result.stepTicks(), session);
    }

    @Override
    public PonderPlugin plugin() {
        return plugin;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        // The flag is set before any release work, so a nested or repeated close returns early.
        closed = true;
        EditableScenes.release(this);
        SceneVariants.release(this);
        try {
            Cleanup.all(new ArrayList<>(sessions).stream()
                    .map(session -> (Runnable) session::close).toArray(Runnable[]::new));
        } finally {
            // Runs in finally so registries, the catalog and the plugin are cleared even when a
            // session close throws.
            sessions.clear();
            steps.clear();
            fragments.clear();
            catalog.setScenes(List.of());
            catalog.clearPonderIdMapping();
            plugin.close();
        }
    }

    /**
     * Forwards preview calls to the compiled playback and owns its teardown.
     */
    private final class OwnedSession implements PlaybackSession {
        private final CompilationResult result;
        /**
         * Makes close idempotent, so the engine closing a session the caller already closed does
         * nothing.
         */
        private boolean released;

        private OwnedSession(CompilationResult result) {
            this.result = result;
        }

        @Override
        public void previewStep(int stepIndex) {
            result.playback().previewStep(stepIndex);
        }

        @Override
        public boolean isPreviewingStep() {
            return result.playback().isPreviewingStep();
        }

        @Override
        public boolean isStepComplete() {
            return result.playback().isStepComplete();
        }

        @Override
        public void resumeTimeline() {
            result.playback().resumeTimeline();
        }

        @Override
        public void close() {
            if (released) {
                return;
            }
            released = true;
            // Removes itself from the engine's set before teardown, so later bulk closes skip it.
            sessions.remove(this);
            Cleanup.all(
                    result.playback()::close,
                    () -> {
                        // The interface host is hidden only while the interfaces feature is
                        // enabled.
                        if (RuntimeFeatures.interfacesEnabled()) {
                            InterfaceHost.hide(result.scene());
                        }
                    },
                    () -> PonderRenderCache.releaseDiscardedScene(result.scene()));
        }
    }
}
