/*
 * Entry point for the mod id pondererlib. It installs the client hooks only on the client
 * distribution, so a dedicated server never touches the client-only class.
 */
package com.cytadex.ponderer.neoforge.runtime;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("pondererlib")
public final class PondererLibNeoForge {
    public PondererLibNeoForge(IEventBus modBus) {
        if (FMLEnvironment.dist == Dist.CLIENT) PondererLibNeoForgeClient.install(modBus);
    }
}
