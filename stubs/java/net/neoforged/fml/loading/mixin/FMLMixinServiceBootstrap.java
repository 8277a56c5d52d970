// Stand-in for NeoForge's mixin service bootstrap (NeoForge is not served): names the stand-in host's mixin service.
package net.neoforged.fml.loading.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class FMLMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return FMLMixinService.NAME;
    }

    @Override
    public String getServiceClassName() {
        return FMLMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
