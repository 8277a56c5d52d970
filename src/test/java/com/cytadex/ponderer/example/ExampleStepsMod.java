package com.cytadex.ponderer.example;

import com.cytadex.ponderer.runtime.api.PlaybackInputLocks;
import com.cytadex.ponderer.runtime.api.PlaybackUiExtensions;
import com.cytadex.ponderer.runtime.api.ResourceSceneContents;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.api.SceneVariants;
import com.cytadex.ponderer.runtime.api.StepCodec;
import com.cytadex.ponderer.runtime.api.StepBuildContext;
import com.cytadex.ponderer.runtime.api.StepType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.common.Mod;

/**
 * A mod that uses the runtime library's API: a custom step and a Java fragment for its content pack scenes, a Java
 * copy of one of them as a scene variant, and playback hooks (key extension, input lock, text-progress preference).
 */
@Mod("examplesteps")
public final class ExampleStepsMod {
    /** The Java export of the content scene examplesteps:steps, as the mod would ship it. */
    public static final String JAVA_VARIANT = "{\"id\":\"examplesteps:steps\",\"items\":[\"minecraft:apple\"],\"scenes\":[]}";
    public static final BlockPos FRAGMENT_POS = new BlockPos(0, 1, 0);
    public static final List<Integer> HANDLED_KEYS = new CopyOnWriteArrayList<>();
    public static volatile boolean locked;
    public static AutoCloseable playerRequest;

    public ExampleStepsMod() {
        ResourceSceneContents.registerExtension("examplesteps:steps", engine -> {
            engine.steps().register("examplesteps:mark", new MarkStep());
            engine.fragments().afterScene("examplesteps:steps", "0",
                    context -> context.builder().world().setBlock(FRAGMENT_POS, Blocks.GLASS.defaultBlockState(), false));
        });
        playerRequest = RuntimeFeatures.requestPlayerEnhancements("examplesteps");
        PlaybackUiExtensions.install((screen, key, scanCode, modifiers) -> key == 'G' && HANDLED_KEYS.add(key));
        PlaybackInputLocks.register(() -> locked);
        // The Java copy joins the variants before the content pack's copy is loaded.
        javaVariantActive();
    }

    /** Whether the mod's Java copy of examplesteps:steps is the variant in use. */
    public static boolean javaVariantActive() {
        return SceneVariants.standaloneActive("examplesteps", JAVA_VARIANT);
    }

    /** Places cobblestone at the step's "pos". */
    private static final class MarkStep implements StepType<BlockPos> {
        @Override
        public StepCodec<BlockPos> codec() {
            return new StepCodec<>() {
                @Override
                public BlockPos decode(JsonObject parameters) {
                    JsonArray pos = parameters.getAsJsonArray("pos");
                    return new BlockPos(pos.get(0).getAsInt(), pos.get(1).getAsInt(), pos.get(2).getAsInt());
                }

                @Override
                public JsonObject encode(BlockPos pos) {
                    JsonArray array = new JsonArray();
                    array.add(pos.getX());
                    array.add(pos.getY());
                    array.add(pos.getZ());
                    JsonObject parameters = new JsonObject();
                    parameters.add("pos", array);
                    return parameters;
                }
            };
        }

        @Override
        public void build(BlockPos pos, StepBuildContext context) {
            context.builder().world().setBlock(pos, Blocks.COBBLESTONE.defaultBlockState(), false);
        }
    }
}
