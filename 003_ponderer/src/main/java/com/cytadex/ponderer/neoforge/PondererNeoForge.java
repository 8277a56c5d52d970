package com.cytadex.ponderer.neoforge;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.ai.AiConfigMigration;
import com.cytadex.ponderer.bootstrap.ProductFeedbackProtocol;
import com.cytadex.ponderer.neoforge.platform.NeoForgeNetworkHelper;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.registry.ModItems;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

/** The application's mod: its config, its registrations, and on the client its client side. */
@Mod(PondererNeoForge.MOD_ID)
public final class PondererNeoForge {
    public static final String MOD_ID = "ponderer";

    public PondererNeoForge(IEventBus modBus, ModContainer container) {
        // Old AI settings in the client config file are migrated before the spec reads it.
        AiConfigMigration.migrate(PondererServices.PLATFORM.getConfigDir().resolve(MOD_ID + "-client.toml"));
        container.registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
        ModItems.init();
        // Both sides install the same request and response lists: the wrappers name a payload by its index.
        ProductFeedbackProtocol.install();
        modBus.addListener(NeoForgeNetworkHelper::onRegisterPayloads);
        // Client classes are reached only on the physical client.
        if (FMLEnvironment.dist == Dist.CLIENT) PondererNeoForgeClient.install(modBus, container);
    }
}
