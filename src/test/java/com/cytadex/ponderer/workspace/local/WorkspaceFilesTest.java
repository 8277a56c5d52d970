/*
 * Runs a workspace over a temporary game directory through one scene and one structure. It saves
 * and loads them and uploads the structure to a server built on the world folder. It then packs
 * the workspace as "starter", loads the pack back, removes it as orphaned, and finally imports a
 * broken pack. Each step reads files that an earlier one wrote, so the steps must stay in this
 * order.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.workspace.api.Workspace;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class WorkspaceFilesTest {
    @TempDir
    Path gameDir;

    @Test
    void keepsScenesAndStructuresAndLoadsScenePacks() throws Exception {
        // The config root, the game root and a supplier that always answers true.
        WorkspaceFiles files = new WorkspaceFiles(gameDir.resolve("config"), gameDir, () -> true);
        Workspace workspace = files;

        DslScene scene = SceneCodec.decode("""
                {"id": "demo:gears", "structure": "ponderer:base",
                 "scenes": [{"steps": [{"type": "idle", "duration": 5}]}]}""");
        WorkspaceResults.LocalSaveResult saved = workspace.scenes().saveSceneToLocalDetailed(scene);
        assertTrue(saved.isSuccess());
        // Scenes are stored by namespace and path, so "demo:gears" becomes demo/gears.json under
        // the scripts folder.
        assertEquals(gameDir.resolve("config/ponderer/scripts/demo/gears.json"), saved.path());
        Path structure = workspace.layout().getStructurePath("ponderer:base");
        Files.createDirectories(structure.getParent());
        Files.write(structure, new byte[] {1, 2, 3});
        MinecraftServer server = new MinecraftServer(gameDir.resolve("saves/world"));
        // The upload succeeds with null as the third argument and a one-byte payload, and the
        // server then lists the structure under its id.
        assertTrue(workspace.structures().saveStructureToServer(server, "ponderer:base", null, new byte[] {4}));
        assertEquals("ponderer:base", workspace.structures().collectServerStructureRefs(server).get(0).id());
        DslScene loaded = workspace.scenes().loadScenes().get(0);
        assertEquals("demo:gears", loaded.sceneKey());
        assertEquals(5, loaded.scenes.get(0).steps.get(0).duration);

        // The workspace packed into a resource pack, then loaded back as the pack "starter".
        assertTrue(workspace.packs().packScenesAndStructuresDetailed("starter", "1.0", "me").success());
        WorkspaceResults.AutoLoadResult load = workspace.packs().autoLoadPonderPacks();
        // The first load of the pack reports an update from no earlier version to "1.0".
        assertEquals("1.0", load.updates().get(0).newVersion);
        assertNull(load.updates().get(0).oldVersion);
        assertTrue(workspace.registry().hasPack("starter"));
        // Pack scenes are keyed with the pack name in front, so the local and the packed copy of
        // demo:gears are both listed.
        assertEquals(List.of("demo:gears", "starter/demo:gears"),
                workspace.scenes().loadScenes().stream().map(DslScene::sceneKey).toList());
        // The pack carries the local structure's bytes, and they resolve inside the pack's own
        // directory.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(workspace.layout().resolveStructurePath("base", "starter")));
        assertTrue(workspace.layout().resolveStructurePath("base", "starter").startsWith(workspace.layout().getPackDir("starter")));

        // An empty list of packs to keep makes starter an orphan, so both its registry entry and
        // its folder go.
        workspace.packs().removeOrphanedPacks(List.of());
        assertFalse(workspace.registry().hasPack("starter"));
        assertFalse(Files.exists(workspace.layout().getPackDir("starter")));

        Path broken = gameDir.resolve("resourcepacks/broken");
        Files.createDirectories(broken.resolve("data/ponderer/scripts"));
        Files.writeString(broken.resolve("ponderer_pack.json"), "{\"name\": \"broken\", \"version\": \"1\"}");
        // A scene file without an id makes the import fail with a message naming the file, and the
        // pack is not registered.
        Files.writeString(broken.resolve("data/ponderer/scripts/x.json"), "{\"scenes\": []}");
        WorkspaceResults.PackImportResult imported = workspace.packs().importPackFromResourcePack(broken);
        assertFalse(imported.success());
        assertEquals("Invalid scene x.json: no id", imported.message());
        assertFalse(workspace.registry().hasPack("broken"));
    }
}
