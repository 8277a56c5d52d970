/*
 * Mixin config plugin that decides, from each mixin's simple class name, whether it applies, by
 * checking one startup feature through RuntimeFeatures. Names starting with Sandbox follow
 * INTERFACES. Every other mixin must be listed explicitly: an unlisted name throws instead of
 * defaulting either way. The other plugin hooks do nothing, and getMixins adds no mixins.
 */
package com.cytadex.ponderer.runtime.launch;

import com.cytadex.ponderer.runtime.api.RuntimeFeature;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Applies runtime-gated Mixins according to the enabled startup features. */
public class RuntimeMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Package names are ignored, so rules match on the simple name; for example
        // a.b.PonderUIMixin becomes PonderUIMixin.
        var simple = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        if (simple.startsWith("Sandbox")) {
            // The prefix check runs before the switch, so no Sandbox mixin ever reaches the
            // switch's default.
            return enabled(RuntimeFeature.INTERFACES);
        }
        return switch (simple) {
            case "PonderUIMixin",
                    "PonderPlaybackMixin",
                    "LerpedFloatInterpolationMixin",
                    "WorldSectionInterpolationMixin" -> enabled(RuntimeFeature.PLAYER);
            case "PonderProgressBarMixin" -> enabled(RuntimeFeature.TIMELINE);
            case "PonderSceneViewOffsetMixin", "SceneTransformOffsetMixin" ->
                    enabled(RuntimeFeature.VIEW);
            case "PonderSceneTextIndexMixin" -> enabled(RuntimeFeature.TEXT);
            case "PonderUINbtMixin", "PonderUINbtMixinFabric",
                    "PonderSceneRegistryNbtMixin", "PonderSceneRegistryNbtMixinFabric",
                    "PonderTooltipNbtMixin", "PonderTooltipNbtMixinFabric" ->
                    enabled(RuntimeFeature.NBT_BINDINGS);
            case "WorldSectionRenderCacheMixin", "TextureAtlasAccessor" ->
                    enabled(RuntimeFeature.RENDER_CACHE);
            case "AnimationTickHolderMixin", "TextWindowElementAccessor", "InputWindowElementAccessor" ->
                    enabled(RuntimeFeature.DETACHED_RENDERING);
            case "RenderSystemShaderLightsAccessor" ->
                    enabled(RuntimeFeature.SHADER_LIGHTS);
            // This mixin applies only when UI_EXTENSIONS is on and PLAYER is off, so it never
            // applies alongside the PLAYER mixins.
            case "PlaybackUiExtensionMixin" ->
                    enabled(RuntimeFeature.UI_EXTENSIONS) && !enabled(RuntimeFeature.PLAYER);
            case "PonderLevelMixin",
                    "PonderSceneCameraMixin",
                    "PonderSceneLocalizedTextMixin",
                    "PonderStructureSourceMixin",
                    "WorldSectionElementImplMixin",
                    "PonderLevelModelDataMixin",
                    "PonderSceneAccessor",
                    "TickingInstructionAccessor",
                    "PonderUIAccessor" -> enabled(RuntimeFeature.CORE);
            // Failing here makes adding a mixin without a rule an error at load time, rather than
            // letting it be applied or skipped silently.
            default -> throw new IllegalArgumentException(
                    "Missing startup feature rule for Mixin " + mixinClassName
            );
        };
    }

    /**
     * The answer depends on what RuntimeFeatures reports when Mixin asks, so the feature set must
     * be settled before any gated mixin is considered.
     */
    private static boolean enabled(RuntimeFeature feature) {
        return RuntimeFeatures.enabled(feature);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
