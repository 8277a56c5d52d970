/*
 * At mixin load time, starts the runtime feature layer with each loaded mod's root resource path
 * plus the game directory.
 */
package com.cytadex.ponderer.neoforge.launch;

import com.cytadex.ponderer.bootstrap.launch.ProductMixinPlugin;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;

import net.neoforged.fml.loading.FMLLoader;

public final class NeoForgeProductMixinPlugin extends ProductMixinPlugin {
    @Override
    public void onLoad(String mixinPackage) {
        RuntimeFeatures.initialize(
                FMLLoader.getLoadingModList().getMods().stream()
                        .map(mod -> mod.getOwningFile().getFile().findResource(""))
                        .toList(),
                FMLLoader.getGamePath()
        );
    }
}
