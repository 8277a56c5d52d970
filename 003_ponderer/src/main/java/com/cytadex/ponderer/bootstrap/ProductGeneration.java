/*
 * Builds the AI scene agent pipeline. Its resources read prompts from ponderer/prompts under the
 * platform config directory and structures from the local workspace, and its turn limit comes from
 * config.
 */
package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.ai.AiSceneAgentPipeline;
import com.cytadex.ponderer.ai.GenerationResources;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.InputStream;
import java.nio.file.Path;

/** Supplies the Java agent pipeline with product-owned workspace and prompt resources. */
public final class ProductGeneration {
    private ProductGeneration() {
    }

    /**
     * The turn limit is passed as a supplier that reads Config.AI_MAX_AGENT_TURNS on each get().
     */
    public static AiSceneAgentPipeline pipeline() {
        // Each method looks up the workspace through WorkspaceAccess when it is called, so it uses
        // whatever workspace is current at that time.
        return new AiSceneAgentPipeline(new GenerationResources() {
            @Override
            public Path promptDirectory() {
                return PondererServices.PLATFORM.getConfigDir().resolve("ponderer/prompts");
            }

            @Override
            public Path structureRoot() {
                return WorkspaceAccess.get().layout().getStructureDir();
            }

            @Override
            public Path resolve(String relative, String pack) {
                return WorkspaceAccess.get().layout().resolveStructurePath(relative, pack);
            }

            @Override
            public InputStream builtin(String path) {
                return WorkspaceAccess.get().structures().openBuiltinStructure(path);
            }
        }, () -> Config.AI_MAX_AGENT_TURNS.get());
    }
}
