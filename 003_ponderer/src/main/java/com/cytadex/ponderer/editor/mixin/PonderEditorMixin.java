package com.cytadex.ponderer.editor.mixin;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.ui.SceneEditorScreen;
import com.cytadex.ponderer.runtime.api.SceneCatalog;

import java.util.List;

import javax.annotation.Nullable;

import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.AbstractPonderScreen;
import net.createmod.ponder.foundation.ui.PonderButton;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The Ponder screen's edit entry: a button that opens the scene editor on the scene being shown, when it is editable. */
@Mixin(PonderUI.class)
public abstract class PonderEditorMixin extends AbstractPonderScreen {
    @Unique
    private PonderButton ponderer$editButton;

    protected PonderEditorMixin() { super(); }

    /** Above Ponder's slow-mode button in the right-hand column. */
    @Inject(method = "init", at = @At("TAIL"))
    private void ponderer$addSceneEditButton(CallbackInfo ci) {
        ponderer$editButton = addRenderableWidget(new PonderButton(width - 40, height - 40 - 60));
        ponderer$editButton.withCallback(this::ponderer$openEditor);
        ponderer$editButton.visible = ponderer$editableScene() != null;
    }

    /** The scene shown changes when the player turns pages, so the button follows it each tick. */
    @Inject(method = "tick", at = @At("HEAD"))
    private void ponderer$updateSceneEditButton(CallbackInfo ci) {
        if (ponderer$editButton != null) ponderer$editButton.visible = ponderer$editableScene() != null;
    }

    @Inject(method = "renderWindow", at = @At("TAIL"))
    private void ponderer$renderSceneEditTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        if (ponderer$editButton != null && ponderer$editButton.visible && ponderer$editButton.isMouseOver(mouseX, mouseY))
            graphics.renderTooltip(font, Component.translatable("ponderer.ui.ponder.edit_scene"), mouseX, mouseY);
    }

    @Unique
    private void ponderer$openEditor() {
        SceneCatalog.SceneMatch match = ponderer$editableScene();
        if (match != null) Minecraft.getInstance().setScreen(new SceneEditorScreen(match.scene(), match.sceneIndex()));
    }

    /**
     * The document and segment of the active scene when its document is editable. The same Ponder
     * id can be registered more than once; the scenes before the active one with that id give its
     * occurrence.
     */
    @Unique
    @Nullable
    private SceneCatalog.SceneMatch ponderer$editableScene() {
        PonderUI self = (PonderUI) (Object) this;
        PonderScene active = self.getActiveScene();
        List<PonderScene> scenes = self.getScenes();
        int occurrence = 0;
        for (PonderScene scene : scenes.subList(0, Math.max(0, scenes.indexOf(active))))
            if (scene.getId().equals(active.getId())) occurrence++;
        SceneCatalog.SceneMatch match = RuntimeAccess.findBySceneId(active.getId(), occurrence);
        if (match == null) return null;
        // A document that does not say takes the configured default, as the compiler does.
        Boolean editable = match.scene().editable;
        return (editable != null ? editable : Config.DEFAULT_EDITABLE.get()) ? match : null;
    }
}
