package com.cytadex.ponderer.features.projector.client;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.features.projector.ProjectorBlockEntity;
import com.cytadex.ponderer.features.projector.ProjectorSceneResolver;
import com.cytadex.ponderer.runtime.api.CompilationResult;
import com.cytadex.ponderer.runtime.api.CompileRequest;
import com.cytadex.ponderer.runtime.api.PlaybackExecutionContext;
import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.slf4j.Logger;

/**
 * Client caches of the projectors: the scene keys bound to each item, and the scene each lit projector plays, driven
 * outside the Ponder screen as detached playback (drawing it in the world is the renderer's part).
 */
public final class ProjectorClientCaches {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<ResourceLocation, List<String>> SCENE_KEYS = new ConcurrentHashMap<>();
    private static final Map<BlockPos, Playback> PLAYING = new ConcurrentHashMap<>();

    private record Playback(String sceneKey, PonderScene scene) {
    }

    private ProjectorClientCaches() {
    }

    /** The keys of the scenes bound to the stack's item, as the resolver finds them. */
    public static List<String> sceneKeysFor(ItemStack stack) {
        if (stack.isEmpty()) {
            return List.of();
        }
        if (stack.has(DataComponents.CUSTOM_DATA)) {
            return ProjectorSceneResolver.sceneKeysFor(stack);
        }
        return SCENE_KEYS.computeIfAbsent(BuiltInRegistries.ITEM.getKey(stack.getItem()),
                id -> ProjectorSceneResolver.sceneKeysFor(stack));
    }

    /** The scene a projector shows: the one chosen for it, else the first one bound to its item. */
    @Nullable
    public static String sceneFor(ProjectorBlockEntity projector) {
        if (projector.sceneKey() != null) {
            return projector.sceneKey();
        }
        List<String> keys = sceneKeysFor(projector.getItem(0));
        return keys.isEmpty() ? null : keys.get(0);
    }

    /** The scene key the projector at pos is playing, or null. */
    @Nullable
    public static String playing(BlockPos pos) {
        Playback playback = PLAYING.get(pos);
        return playback == null ? null : playback.sceneKey();
    }

    /** Each client tick of a projector: a lit one plays its scene (from the start when it changes), an unlit one stops. */
    public static void tick(ProjectorBlockEntity projector, boolean lit) {
        BlockPos pos = projector.getBlockPos();
        // Projections are the runtime's detached rendering; without it the projector stays dark.
        String key = lit && RuntimeFeatures.enabled(RuntimeFeature.DETACHED_RENDERING) ? sceneFor(projector) : null;
        Playback playback = PLAYING.get(pos);
        if (key == null) {
            PLAYING.remove(pos);
            return;
        }
        if (playback == null || !playback.sceneKey().equals(key)) {
            playback = start(key);
            if (playback == null) {
                PLAYING.remove(pos);
                return;
            }
            PLAYING.put(pos, playback);
            LOGGER.info("Projector at {} plays {}", pos.toShortString(), key);
        }
        PonderScene scene = playback.scene();
        if (scene.isFinished()) {
            // The projection loops.
            PlaybackExecutionContext.run(scene::begin);
        }
        PlaybackExecutionContext.runWithFrameTime(scene.getCurrentTime(), 0f, scene::tick);
    }

    @Nullable
    private static Playback start(String key) {
        DslScene definition = RuntimeAccess.scenes().stream()
                .filter(scene -> key.equals(scene.sceneKey())).findFirst().orElse(null);
        if (definition == null) {
            return null;
        }
        CompilationResult compiled = PlaybackExecutionContext.supply(() -> RuntimeAccess.engineFor(definition)
                .compile(new CompileRequest(SceneSnapshot.of(definition), 0)));
        if (compiled == null) {
            return null;
        }
        PlaybackExecutionContext.run(compiled.scene()::begin);
        return new Playback(key, compiled.scene());
    }

    /** Empties every cache, so the next lookup reads the current scenes. */
    public static void invalidateAll() {
        SCENE_KEYS.clear();
        PLAYING.clear();
    }
}
