// Stand-in for the game's IntegratedServer: the server a single-player world runs in, beside the client.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDirectory) {
        super(worldDirectory);
    }
}
