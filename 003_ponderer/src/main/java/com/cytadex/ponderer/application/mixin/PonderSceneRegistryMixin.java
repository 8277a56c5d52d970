package com.cytadex.ponderer.application.mixin;

import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PonderSceneRegistry.class)
public class PonderSceneRegistryMixin {

    /**
     * A structure of the workspace (ponderer:NAME, the local structures folder, as the exporter
     * finds it) loads from its file; any other id, or one the workspace lacks, is left to Ponder's
     * own asset lookup.
     */
    @Inject(method = "loadSchematic(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate;",
            at = @At("HEAD"), cancellable = true)
    private static void ponderer$loadWorkspaceStructure(ResourceLocation location,
                                                        CallbackInfoReturnable<StructureTemplate> cir) {
        if (!"ponderer".equals(location.getNamespace())) return;
        Path file = WorkspaceAccess.get().layout().getStructurePath(location);
        if (file == null || !Files.exists(file)) return;
        try (InputStream in = Files.newInputStream(file)) {
            cir.setReturnValue(PonderSceneRegistry.loadSchematic(in));
        } catch (IOException e) {
            LogUtils.getLogger().error("Cannot read workspace structure {}", file, e);
        }
    }
}
