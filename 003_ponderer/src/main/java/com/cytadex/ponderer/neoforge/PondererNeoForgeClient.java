package com.cytadex.ponderer.neoforge;

import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.cytadex.ponderer.bootstrap.ClientSceneLanguage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

/** The application's client side: binds its client services when the mod is constructed. */
final class PondererNeoForgeClient {
    private PondererNeoForgeClient() {
    }

    static void install(IEventBus modBus) {
        ClientSceneLanguage.install();
        NeoForge.EVENT_BUS.addListener(PondererClientCommands::register);
    }
}
