// Stand-in for the game's IntegratedServer: the server a single-player world runs in, beside the client.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    /** The LAN port once the world is opened to LAN; -1 while it is not (the stand-in game never opens it). */
    private int publishedPort = -1;

    public IntegratedServer(Path worldDirectory) {
        super(worldDirectory);
    }

    public boolean isPublished() {
        return publishedPort > -1;
    }
}
