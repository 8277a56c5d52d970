/*
 * Edits a modify_block_entity_nbt step. The rows are a region from two picked corners, an NBT id,
 * block properties, and a redraw toggle off by default. A button row is added after them that
 * starts an NBT pick from a block entity into the nbt field.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;

import javax.annotation.Nullable;

import static com.cytadex.ponderer.application.ui.StepFieldRow.*;
import static com.cytadex.ponderer.editor.capture.PickState.TargetField.*;

/**
 * Editor of a "modify_block_entity_nbt" step: the NBT (and block properties) given to the block
 * entities of a region. The NBT can be picked from a block entity in the world.
 */
public final class ModifyBlockEntityNbtScreen extends AbstractStepEditorScreen {
    public ModifyBlockEntityNbtScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public ModifyBlockEntityNbtScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent, int editIndex,
                                      @Nullable DslScene.DslStep step) {
        super(typeTitle("modify_block_entity_nbt"), scene, sceneIndex, parent, editIndex, step);
        rows(pos("blockPos", true, POS1), pos("blockPos2", false, POS2), id("nbt", null), properties("blockProperties"),
                toggle("reDrawBlocks", false));
    }

    @Override
    protected String getStepType() {
        return "modify_block_entity_nbt";
    }

    @Override
    protected void collectStepEntries(List<DeclarativeFormEntry> entries) {
        // The base entries come first, so the pick button sits below the step's own rows.
        super.collectStepEntries(entries);
        // Uses labeledButton, so the button adds nothing to snapshots; false is passed through to
        // startNbtPickFromButton as given.
        entries.add(FieldSpecs.labeledButton("ponderer.ui.nbt_pick", "ponderer.ui.nbt_pick.tooltip",
                () -> startNbtPickFromButton("nbt", false), () -> UIText.of("ponderer.ui.nbt_pick.button"), null));
    }
}
