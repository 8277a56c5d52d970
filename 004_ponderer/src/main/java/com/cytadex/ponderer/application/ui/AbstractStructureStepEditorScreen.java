/*
 * Localizes structure ids before a structure step is saved. A typed id in the minecraft or
 * ponderer namespace is moved into the ponderer namespace. On save, if no local or builtin copy
 * exists, the editor asks the server for a download and holds the save. While that request is
 * pending, the save button is off and the structure field is read-only. The static
 * onDownloadResult hook passes the reply to the open editor, which commits the step on its own
 * only if the form has not changed since the request.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.scene.DslScene;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/** Resolves and localizes a structure before ordinary step-save validation. */
public abstract class AbstractStructureStepEditorScreen extends AbstractStepEditorScreen {

    /**
     * Holds the parsed source id, the step with its id already rewritten, and the form as it was
     * when the request went out; finishDownload compares that snapshot against the live form.
     */
    private record PendingDownload(
            net.minecraft.resources.ResourceLocation source,
            com.cytadex.ponderer.scene.DslScene.DslStep step,
            java.util.Map<String, String> form) {}

    protected final StepTextFieldHandle structureField = new StepTextFieldHandle("structure");

    /**
     * Set when a download is requested and cleared when its result arrives; while set, saving and
     * editing the structure field are blocked.
     */
    @Nullable
    private PendingDownload pendingDownload;
    /**
     * Last source that downloaded successfully; resolveStructure accepts it without checking the
     * disk again.
     */
    @Nullable
    private net.minecraft.resources.ResourceLocation downloadedSource;

    protected AbstractStructureStepEditorScreen(Component title, DslScene scene, int sceneIndex,
                                                SceneEditorScreen parent, int editIndex,
                                                @Nullable DslScene.DslStep existingStep) {
        super(title, scene, sceneIndex, parent, editIndex, existingStep);
    }

    @Override
    protected void init() {
        super.init();
        // Reapplies the field's editable state to the newly built widget so it stays locked while
        // a download is pending.
        updateStructureField();
    }

    @Override
    protected boolean isSaveButtonActive() {
        return pendingDownload == null && super.isSaveButtonActive();
    }

    @Nullable
    protected abstract DslScene.DslStep buildStructureStep();

    /**
     * Preview path: never starts a download, so a missing structure only reports
     * preview_unavailable.
     */
    @Override
    @Nullable
    protected final DslScene.DslStep buildStep() {
        return resolveStructure(false);
    }

    /**
     * Save path: a missing structure starts a download and returns null until the reply comes.
     */
    @Override
    @Nullable
    protected final DslScene.DslStep buildStepForSave() {
        return resolveStructure(true);
    }

    @Nullable
    private DslScene.DslStep resolveStructure(boolean downloadIfMissing) {
        // Both paths refuse while a download is outstanding; a null result means there is nothing
        // to commit yet.
        if (pendingDownload != null) {
            setInfoMessage(com.cytadex.ponderer.support.ui.UIText
                    .of("ponderer.ui.show_structure.structure.error.wait_download"));
            return null;
        }
        var step = buildStructureStep();
        // A null step or empty structure goes back unchanged for the subclass or base validation
        // to judge.
        if (step == null || step.structure == null) return step;

        String raw = step.structure.toLowerCase(java.util.Locale.ROOT);
        // The prefix test ignores case, so "Minecraft:house" passes here but fails tryParse below,
        // because that parse uses the original string and uppercase is not allowed in a resource
        // id.
        if (!raw.startsWith("minecraft:") && !raw.startsWith("ponderer:")) return step;

        var source = net.minecraft.resources.ResourceLocation.tryParse(step.structure);
        if (source == null) {
            setErrorMessage(com.cytadex.ponderer.support.ui.UIText
                    .of("ponderer.ui.show_structure.structure.error.invalid_id"));
            return null;
        }
        // Keeps the path and swaps the namespace, e.g. minecraft:village/house becomes
        // ponderer:village/house; the step is rewritten before the existence check, so a pending
        // step already carries the local id.
        var target = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "ponderer", source.getPath());
        step.structure = target.toString();
        var structures = com.cytadex.ponderer.workspace.api.WorkspaceAccess.get().structures();
        // Because && binds tighter than ||, this accepts a source downloaded earlier, or a
        // ponderer id found on disk or for which ensureBuiltinStructure returns true; a minecraft
        // id always needs a download first.
        if (source.equals(downloadedSource) || source.equals(target)
                && (localStructureExists(target) || structures.ensureBuiltinStructure(target.getPath()))) return step;
        if (!downloadIfMissing) {
            setErrorMessage(com.cytadex.ponderer.support.ui.UIText
                    .of("ponderer.ui.scene_editor.preview_unavailable"));
            return null;
        }
        // The form is snapshotted before the request so later edits can be detected when the reply
        // comes.
        pendingDownload = new PendingDownload(source, step, snapshotForm());
        updateStructureField();
        setInfoMessage(com.cytadex.ponderer.support.ui.UIText
                .of("ponderer.ui.show_structure.structure.error.wait_download"));
        // The request uses the original source id, which finishDownload matches against the
        // reply's id string.
        com.cytadex.ponderer.application.command.PondererClientCommands.requestStructureDownload(source);
        return null;
    }

    /**
     * Resolves the id to an .nbt file under the workspace structure directory; a null path counts
     * as missing.
     */
    private static boolean localStructureExists(net.minecraft.resources.ResourceLocation id) {
        var path = com.cytadex.ponderer.util.SafePaths.resolveNamespacedPath(
                com.cytadex.ponderer.workspace.api.WorkspaceAccess.get().layout().getStructureDir(),
                id, "ponderer", ".nbt");
        return path != null && java.nio.file.Files.exists(path);
    }

    protected final void openFilePicker() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        mc.setScreen(new StructurePickerScreen(createReturnContext(), snapshotForm(),
                "structure", structureField.getValue()));
    }

    /**
     * Returns false when the screen receiving the response is not a structure editor or did not
     * claim the reply, so the caller shows it as general feedback.
     */
    public static boolean onDownloadResult(String id, boolean success, String message) {
        if (com.cytadex.ponderer.feedback.ClientFeedback.responseScreen()
                instanceof AbstractStructureStepEditorScreen editor) {
            return editor.finishDownload(id, success, message);
        }
        return false;
    }

    private boolean finishDownload(String id, boolean success, String message) {
        var pending = pendingDownload;
        // Replies for another id, or arriving when nothing is pending, are left for the caller.
        if (pending == null || !pending.source().toString().equals(id)) return false;
        // Cleared first so the field and save button unlock on failure too.
        pendingDownload = null;
        updateStructureField();
        if (!success) {
            setErrorMessage(message == null || message.isBlank() ? com.cytadex.ponderer.support.ui.UIText
                    .of("ponderer.ui.show_structure.structure.error.not_found", id) : message);
            return true;
        }
        downloadedSource = pending.source();
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Commits on its own only if this screen is still shown and the form is unchanged;
        // otherwise it shows the message, and the next save passes through downloadedSource
        // without another download.
        if (mc.screen == this && pending.form().equals(snapshotForm())) {
            if (commitStep(pending.step())) closeAfterStepSave();
        } else {
            setInfoMessage(message);
        }
        return true;
    }

    /** The structure row with its two pickers (the workspace's files and the server's structures) before the rows. */
    @Override
    protected void collectStepEntries(java.util.List<com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry> entries) {
        entries.add(FieldSpecs.text(structureField, "ponderer.ui.step.field.structure", null, null, 160));
        entries.add(FieldSpecs.labeledButton("ponderer.ui.step.structure.files", null, this::openFilePicker,
                () -> com.cytadex.ponderer.support.ui.UIText.of("ponderer.ui.step.structure.choose"), null));
        entries.add(FieldSpecs.labeledButton("ponderer.ui.step.structure.server", null,
                () -> net.minecraft.client.Minecraft.getInstance().setScreen(new StructureListScreen(this,
                        structureField::setValue, structureField.getValue())),
                () -> com.cytadex.ponderer.support.ui.UIText.of("ponderer.ui.step.structure.choose"), null));
        super.collectStepEntries(entries);
    }

    @Override
    protected void populateFromStep(DslScene.DslStep step) {
        super.populateFromStep(step);
        structureField.setValue(step.structure == null ? "" : step.structure);
    }

    /** The step with the typed structure; an empty one is refused when required, else left unset. */
    @Nullable
    protected final DslScene.DslStep withStructure(@Nullable DslScene.DslStep step, boolean required) {
        if (step == null) return null;
        String structure = structureField.getValue().trim();
        if (structure.isEmpty() && required) {
            setErrorMessage(com.cytadex.ponderer.support.ui.UIText.of("ponderer.ui.step.error.required",
                    com.cytadex.ponderer.support.ui.UIText.of("ponderer.ui.step.field.structure")));
            return null;
        }
        step.structure = structure.isEmpty() ? null : structure;
        return step;
    }

    private void updateStructureField() {
        // The widget is null until init builds it.
        if (structureField.widget() != null) structureField.widget().setEditable(pendingDownload == null);
    }
}
