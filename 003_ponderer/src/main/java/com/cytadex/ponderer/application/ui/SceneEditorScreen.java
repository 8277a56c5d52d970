package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.SceneRefreshCoordinator;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.workspace.api.SceneRepository;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The scene editor: shows the steps of one segment of a scene and saves the scene's edits. */
public class SceneEditorScreen extends Screen {
    /**
     * The document each scene was opened or last saved as, by identity: the base its next save
     * merges against. Dropped when the world changes, since a server pull may rewrite the files.
     */
    private static final Map<String, DslScene> BASELINES = new HashMap<>();

    private DslScene scene;
    private final int sceneIndex;

    public SceneEditorScreen(DslScene scene, int sceneIndex) {
        super(Component.literal(String.valueOf(scene.sceneKey())));
        this.scene = scene;
        this.sceneIndex = sceneIndex;
        BASELINES.putIfAbsent(scene.identity(), SceneCodec.copy(scene));
    }

    public static void resetSession() {
        BASELINES.clear();
    }

    /**
     * Saves the scene with the segment's steps replaced, merged with changes made to its file
     * meanwhile, and reloads the scenes. A failed save changes nothing.
     */
    WorkspaceResults.LocalSaveResult saveSteps(int segment, List<DslScene.DslStep> steps) {
        DslScene edited = SceneCodec.copy(scene);
        edited.scenes.get(segment).steps = steps;
        SceneRepository.EditedScene saved = WorkspaceAccess.get().scenes().saveEdit(BASELINES.get(scene.identity()),
                edited, scene.sourceFile == null ? null : Path.of(scene.sourceFile), false);
        if (saved.result().isSuccess()) {
            scene = saved.document();
            scene.sourceFile = saved.result().path().toString();
            BASELINES.put(scene.identity(), SceneCodec.copy(scene));
            SceneRefreshCoordinator.refresh();
        }
        return saved.result();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        List<DslScene.DslStep> steps = scene.scenes == null || sceneIndex >= scene.scenes.size()
                || scene.scenes.get(sceneIndex).steps == null ? List.of() : scene.scenes.get(sceneIndex).steps;
        for (int i = 0; i < steps.size(); i++) {
            graphics.drawString(font, (i + 1) + ". " + steps.get(i).type, 20, 40 + i * 12, 0xE0E0E0);
        }
    }
}
