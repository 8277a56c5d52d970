/*
 * Lets Ponder load structures with the ponderer namespace from files on disk. The hook runs first
 * in loadSchematic(ResourceLocation). It tries the workspace structure path, then the pack folders
 * in sorted order. When it finds a file, it parses the stream with Ponder's own
 * loadSchematic(InputStream) and returns that result. Otherwise it sets nothing and Ponder's
 * lookup runs unchanged.
 */
package com.cytadex.ponderer.application.mixin;

import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceLayoutView;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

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
     * finds it) loads from its file, else from the first loaded pack (by name) whose structures
     * hold it; any other id, or one found in neither, is left to Ponder's own asset lookup.
     */
    @Inject(method = "loadSchematic(Lnet/minecraft/resources/ResourceLocation;)Lnet/minecraft/world/level/levelgen/structure/templatesystem/StructureTemplate;",
            at = @At("HEAD"), cancellable = true)
    private static void ponderer$loadWorkspaceStructure(ResourceLocation location,
                                                        CallbackInfoReturnable<StructureTemplate> cir) {
        // Any other namespace returns at once, so the original method runs untouched.
        if (!"ponderer".equals(location.getNamespace())) return;
        WorkspaceLayoutView layout = WorkspaceAccess.get().layout();
        Path file = layout.getStructurePath(location);
        // The workspace file wins, and the packs are searched only when the layout gives no path
        // or the file is missing.
        if (file == null || !Files.exists(file)) file = ponderer$packStructure(layout, location.toString());
        // Returning without a value lets Ponder's own asset lookup run.
        if (file == null) return;
        try (InputStream in = Files.newInputStream(file)) {
            // Setting the return value on this cancellable head inject skips the original method
            // body.
            cir.setReturnValue(PonderSceneRegistry.loadSchematic(in));
        } catch (IOException e) {
            // After a read error nothing is set, so Ponder's lookup still runs.
            LogUtils.getLogger().error("Cannot read workspace structure {}", file, e);
        }
    }

    private static Path ponderer$packStructure(WorkspaceLayoutView layout, String id) {
        try (Stream<Path> packs = Files.list(layout.getPacksRoot())) {
            // Pack folders are sorted by path, so the earliest-named folder holding the structure
            // wins; a null path from resolveStructurePath is skipped.
            return packs.filter(Files::isDirectory).sorted()
                    .map(dir -> layout.resolveStructurePath(id, dir.getFileName().toString()))
                    .filter(packed -> packed != null && Files.exists(packed)).findFirst().orElse(null);
        } catch (IOException e) {
            // A packs root that is missing or cannot be listed counts as no match.
            return null;
        }
    }
}
