// Stand-in for the game's MinecraftServer: the world directory of the running server, its players and their permission
// levels, the tasks queued for the server thread, which the start runs each tick (there is no world simulation), and the
// data of the world's data packs (WORLD/datapacks/NAME/data) with the world-generation registries (structures, template pools) read from it.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements Executor {
    private final Path worldDirectory;
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private ResourceManager resources;
    private RegistryAccess.Frozen registries;

    public MinecraftServer(Path worldDirectory) {
        this.worldDirectory = worldDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDirectory.resolve(resource.getId()).normalize();
    }

    /** An operator has the highest level (4), every other player none. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    public PlayerList getPlayerList() {
        return playerList;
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

    /** The data of the world's data packs. */
    public ResourceManager getResourceManager() {
        if (resources == null) {
            Path packs = worldDirectory.resolve("datapacks");
            List<PathPackResources> found = List.of();
            if (Files.isDirectory(packs)) {
                try (Stream<Path> dirs = Files.list(packs)) {
                    found = dirs.filter(Files::isDirectory).sorted()
                            .map(dir -> new PathPackResources(dir.getFileName().toString(), dir)).toList();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            resources = new MultiPackResourceManager(PackType.SERVER_DATA, found);
        }
        return resources;
    }

    /** The built-in registries and the world-generation registries of the data packs. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RegistryAccess registryAccess() {
        if (registries == null) {
            MappedRegistry<Registry<?>> all = new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
            BuiltInRegistries.REGISTRY.stream().forEach(registry ->
                    all.register((ResourceKey) ResourceKey.create(all.key(), registry.key().location()), registry));
            for (Registry<?> registry : List.of(load(Registries.STRUCTURE, Structure.DIRECT_CODEC),
                    load(Registries.TEMPLATE_POOL, StructureTemplatePool.DIRECT_CODEC))) {
                all.register((ResourceKey) ResourceKey.create(all.key(), registry.key().location()), registry);
            }
            registries = RegistryAccess.fromRegistryOfRegistries(all);
        }
        return registries;
    }

    /** Each DIR/NAME.json of the data packs, where DIR is the registry's name, becomes the entry NAMESPACE:NAME. */
    private <T> Registry<T> load(ResourceKey<Registry<T>> key, Codec<T> codec) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        String dir = key.location().getPath();
        getResourceManager().listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String name = file.getPath().substring(dir.length() + 1, file.getPath().length() - ".json".length());
            try (Reader reader = resource.openAsReader()) {
                registry.register(ResourceKey.create(key, file.withPath(name)),
                        codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader)).getOrThrow());
            } catch (IOException | RuntimeException e) {
                LogUtils.getLogger().warn("Cannot read {} {}", dir, file, e);
            }
        });
        return registry;
    }
}
