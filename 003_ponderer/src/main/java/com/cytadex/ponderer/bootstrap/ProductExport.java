/*
 * Adapts workspace, world and resource lookups for the Java exporter. request() snapshots every
 * scene the runtime holds. service() supplies a resolver that maps a structure id and a pack to a
 * file path. The resolver tries its sources in a fixed order and returns the first file that
 * exists, or null when no source has one.
 */
package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.exporter.JavaModuleExportRequest;
import com.cytadex.ponderer.exporter.JavaModuleExportService;
import com.cytadex.ponderer.scene.SceneSnapshot;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;

/** Product adapters required by the Java exporter. */
public final class ProductExport {
    private ProductExport() {
    }

    public static JavaModuleExportRequest request(Path root, Set<String> keys) {
        return new JavaModuleExportRequest(root, keys,
                RuntimeAccess.scenes().stream().map(SceneSnapshot::of).toList());
    }

    public static JavaModuleExportService service() {
        // Example: for id ponderer:foo with pack p, the resolver tries the local sync copy for p,
        // then the workspace structure, then the single-player world's
        // generated/ponderer/structures/foo.nbt, then the asset ponder/foo.nbt copied into a
        // java-export cache. Ids in other namespaces skip the workspace steps and start at the
        // world.
        return new JavaModuleExportService((id, pack) -> {
            if ("ponderer".equals(id.getNamespace())) {
                // A null or blank pack skips the sync copy and goes straight to the workspace
                // path.
                if (pack != null && !pack.isBlank()) {
                    Path packed = WorkspaceAccess.get().layout()
                            .resolveLocalSyncStructurePath(id, pack);
                    if (packed != null && Files.exists(packed)) {
                        return packed;
                    }
                }
                Path local = WorkspaceAccess.get().layout()
                        .getStructurePath(id);
                if (local != null && Files.exists(local)) return local;
            }
            var server = Minecraft.getInstance().getSingleplayerServer();
            // This step runs only when an integrated single-player server exists.
            if (server != null) {
                Path generated = server.getWorldPath(LevelResource.ROOT)
                        .resolve("generated").resolve(id.getNamespace())
                        .resolve("structures").resolve(id.getPath() + ".nbt")
                        .normalize();
                if (Files.exists(generated)) return generated;
            }
            ResourceLocation asset = ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                    "ponder/" + id.getPath() + ".nbt");
            var resource = Minecraft.getInstance().getResourceManager().getResource(asset);
            if (resource.isEmpty()) return null;
            Path cache = WorkspaceAccess.get().layout().getReadonlyCacheRoot()
                    .getParent().resolve("java-export").toAbsolutePath().normalize();
            Path destination = cache.resolve(id.getNamespace())
                    .resolve(id.getPath() + ".nbt").normalize();
            // This check rejects an id whose normalised path would point outside the cache, for
            // example one containing ../.
            if (!destination.startsWith(cache)) return null;
            // The copy replaces an earlier export of the same id. An IO failure is logged and
            // treated as not found.
            try (var input = resource.get().open()) {
                Files.createDirectories(destination.getParent());
                Files.copy(input, destination, StandardCopyOption.REPLACE_EXISTING);
                return destination;
            } catch (IOException error) {
                com.mojang.logging.LogUtils.getLogger().warn(
                        "Cannot prepare exported structure {}", asset, error);
                return null;
            }
        });
    }
}
