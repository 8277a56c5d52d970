/*
 * Initializes RuntimeFeatures when the mixin configuration loads, passing the root paths of every
 * loaded mod, flattened into one list, plus the game directory.
 */
package com.cytadex.ponderer.fabric.runtime;

import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.launch.RuntimeMixinPlugin;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricRuntimeMixinPlugin extends RuntimeMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        var loader = FabricLoader.getInstance();
        var roots = loader.getAllMods().stream().flatMap(mod -> mod.getRootPaths().stream()).toList();
        RuntimeFeatures.initialize(roots, loader.getGameDir());
    }
}
