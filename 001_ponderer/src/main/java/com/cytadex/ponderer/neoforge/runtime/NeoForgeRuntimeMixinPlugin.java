/*
 * When the mixin config loads, the runtime feature detection is given the root path of every mod
 * file in the loading list, plus the game directory.
 */
package com.cytadex.ponderer.neoforge.runtime;

import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.launch.RuntimeMixinPlugin;

import net.neoforged.fml.loading.FMLLoader;

public final class NeoForgeRuntimeMixinPlugin extends RuntimeMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        // findResource("") resolves to each mod file's root, so one path is passed per loaded mod.
        RuntimeFeatures.initialize(
                FMLLoader.getLoadingModList().getMods().stream()
                        .map(mod -> mod.getOwningFile().getFile().findResource(""))
                        .toList(),
                FMLLoader.getGamePath());
    }
}
