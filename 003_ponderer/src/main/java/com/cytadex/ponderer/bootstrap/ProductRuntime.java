/*
 * Creates the single runtime engine for the ponderer product. The engine combines schematic
 * loading from the Ponder registry, workspace file access, JEI ingredients, product registration
 * and the default-editable config flag. It is built once, when engine() first runs and initialises
 * the holder class, and every later call returns the same instance.
 */
package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.compat.jei.RuntimeJeiIngredients;
import com.cytadex.ponderer.runtime.api.RuntimeEngine;
import com.cytadex.ponderer.runtime.spi.StructureSource;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Binds the neutral runtime to this product's scene source and configuration. */
public final class ProductRuntime {
    private ProductRuntime() {
    }

    private static final class Holder {
        static final RuntimeEngine ENGINE = RuntimeEngine.create(
                "ponderer",
                new StructureSource() {
                    @Override
                    public StructureTemplate loadSchematic(ResourceLocation id) {
                        return PonderSceneRegistry.loadSchematic(id);
                    }

                    @Override
                    public InputStream open(String path, String pack) throws IOException {
                        Path file = WorkspaceAccess.get().layout().resolveStructurePath(path, pack);
                        return file != null && Files.exists(file) ? Files.newInputStream(file) : null;
                    }
                },
                new RuntimeJeiIngredients(),
                new ProductRegistration(),
                () -> Config.DEFAULT_EDITABLE.get());
    }

    public static RuntimeEngine engine() {
        return Holder.ENGINE;
    }
}
