// Stand-in for the game's MinecraftServer: the world directory of the running server, its players, and the tasks
// queued for the server thread, which the start runs each tick (there is no world simulation).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDirectory;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();

    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** 4 for an operator, 0 for anyone else. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    /** Queues the task for the server thread; it runs at the next {@link #runAllTasks()}. */
    public void execute(Runnable task) {
        pendingRunnables.add(task);
    }

    /** Runs every queued task, including tasks queued while draining. */
    public void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            task.run();
        }
    }
}
