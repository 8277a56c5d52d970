package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.runtime.core.RuntimeStructureSources;

import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PonderSceneRegistry.class)
public class PonderStructureSourceMixin {

    /**
     * A runtime schematic handle is loaded from the structure source that routed it; any other
     * location is left to Ponder's own asset lookup.
     */
    @Inject(method = "loadSchematic(Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate;",
            at = @At("HEAD"), cancellable = true)
    private static void ponderer$loadRuntimeStructure(ResourceManager resources, ResourceLocation location,
                                                      CallbackInfoReturnable<StructureTemplate> cir) {
        StructureTemplate template = RuntimeStructureSources.load(location);
        if (template != null)
            cir.setReturnValue(template);
    }
}
