/*
 * Maps a DSL step type name to the editor screen that edits it, once for adding a new step and
 * once for editing an existing one. Both methods lowercase the type with Locale.ROOT and switch
 * over the same built-in names, so the two switches must be kept case for case in step. Add
 * screens get only the scene, its index and the parent screen, while edit screens also get the
 * step's index and the step itself. Any unlisted type falls through to the scene's step engine,
 * which decides whether the generic CustomStepScreen can edit it; otherwise the caller gets null.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.scene.DslScene;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Creates the typed editor screen for each built-in DSL step type.
 *
 * <p>Extension steps with editable parameters are all edited by one generic
 * {@link CustomStepScreen}.</p>
 */
public final class StepEditorFactory {

    /**
     * Holds only static factory methods, so it is never instantiated.
     */
    private StepEditorFactory() {}

    /**
     * Create an editor screen for adding a new step of the given type.
     *
     * @return the editor screen, or {@code null} if the type has no editor
     */
    @Nullable
    public static AbstractStepEditorScreen createAddScreen(String type, DslScene scene, int sceneIndex,
                                                           SceneEditorScreen parent) {
        // Matching ignores case through the ROOT-locale lowercase, so "Set_Block" and "set_block"
        // both reach SetBlockScreen. The type must be non-null, because toLowerCase on null throws
        // a NullPointerException before any case is tried. A case added here without a matching
        // case in createEditScreen would let new steps open their typed editor while saved steps
        // of that type fall to the default branch.
        return switch (type.toLowerCase(Locale.ROOT)) {
            // Core narrative steps
            case "show_structure" -> new ShowStructureScreen(scene, sceneIndex, parent);
            case "show_extra_structure" -> new ShowExtraStructureScreen(scene, sceneIndex, parent);
            case "idle" -> new IdleScreen(scene, sceneIndex, parent);
            case "text" -> new TextStepScreen(scene, sceneIndex, parent);
            case "shared_text" -> new SharedTextScreen(scene, sceneIndex, parent);
            case "create_entity" -> new CreateEntityScreen(scene, sceneIndex, parent);
            case "create_item_entity" -> new CreateItemEntityScreen(scene, sceneIndex, parent);
            case "rotate_camera_y" -> new RotateCameraScreen(scene, sceneIndex, parent);
            case "zoom_scene" -> new ZoomSceneScreen(scene, sceneIndex, parent);
            case "highlight_section" -> new HighlightSectionScreen(scene, sceneIndex, parent);
            case "show_controls" -> new ShowControlsScreen(scene, sceneIndex, parent);
            // Interface steps
            case "show_interface" -> new ShowInterfaceScreen(scene, sceneIndex, parent);
            case "interface_panel" -> new InterfacePanelScreen(scene, sceneIndex, parent);
            case "change_interface_slot" -> new ChangeInterfaceSlotScreen(scene, sceneIndex, parent);
            case "click_interface" -> new ClickInterfaceScreen(scene, sceneIndex, parent);
            // World and block manipulation
            case "encapsulate_bounds" -> new EncapsulateBoundsScreen(scene, sceneIndex, parent);
            case "play_sound" -> new PlaySoundScreen(scene, sceneIndex, parent);
            case "set_block" -> new SetBlockScreen(scene, sceneIndex, parent);
            case "destroy_block" -> new DestroyBlockScreen(scene, sceneIndex, parent);
            case "replace_blocks" -> new ReplaceBlocksScreen(scene, sceneIndex, parent);
            // The section and redstone types share SelectionOperationScreen and are told apart by
            // the type string passed first; the boolean flags differ per type and are forwarded
            // unchanged.
            case "hide_section" -> new SelectionOperationScreen(
                    "hide_section", true, false, true, scene, sceneIndex, parent);
            case "show_section_and_merge" -> new SelectionOperationScreen(
                    "show_section_and_merge", true, true, true, scene, sceneIndex, parent);
            // Unlike the two section cases above, this case calls the constructor overload that
            // takes two flags rather than three.
            case "toggle_redstone_power" -> new SelectionOperationScreen(
                    "toggle_redstone_power", false, false, scene, sceneIndex, parent);
            // Rotation and movement share SectionTransformScreen, with the single flag true only
            // for rotate_section.
            case "rotate_section" -> new SectionTransformScreen(
                    "rotate_section", true, scene, sceneIndex, parent);
            case "move_section" -> new SectionTransformScreen(
                    "move_section", false, scene, sceneIndex, parent);
            case "modify_block_entity_nbt" -> new ModifyBlockEntityNbtScreen(scene, sceneIndex, parent);
            // Particles
            case "spawn_particles", "indicate_redstone", "indicate_success" ->
                    new ParticleEffectScreen(scene, sceneIndex, parent);
            // Entity-related
            case "clear_entities" -> new ClearEntitiesScreen("clear_entities", scene, sceneIndex, parent);
            // ClearEntitiesScreen and ModifyEntitiesNbtScreen each serve an entity and an
            // item-entity variant, so the exact type name is passed in rather than worked out by
            // the screen.
            case "clear_item_entities" -> new ClearEntitiesScreen("clear_item_entities", scene, sceneIndex, parent);
            case "modify_entities_nbt" -> new ModifyEntitiesNbtScreen("modify_entities_nbt", scene, sceneIndex, parent);
            case "modify_item_entities_nbt" ->
                    new ModifyEntitiesNbtScreen("modify_item_entities_nbt", scene, sceneIndex, parent);
            // Unlisted types are checked in their original spelling, not the lowercased one,
            // against the step registry of the engine bound to this scene. Only types with
            // editable parameters get a CustomStepScreen, built with step index -1 and a null step
            // in place of an existing one; every other type yields null.
            default -> RuntimeAccess.engineFor(scene).steps().editableParameters(type)
                    ? new CustomStepScreen(type, scene, sceneIndex, parent, -1, null) : null;
        };
    }

    /**
     * Create an editor screen for editing an existing step.
     *
     * @return the editor screen, or {@code null} if the step type has no editor
     */
    @Nullable
    public static AbstractStepEditorScreen createEditScreen(DslScene.DslStep step, int stepIndex,
                                                            DslScene scene, int sceneIndex,
                                                            SceneEditorScreen parent) {
        // A null step or a step without a type returns null up front, so unlike createAddScreen
        // this method does not throw on a missing type.
        if (step == null || step.type == null) return null;
        // Each case mirrors createAddScreen but calls the editing constructor, which also takes
        // stepIndex and the step.
        return switch (step.type.toLowerCase(Locale.ROOT)) {
            // Core narrative steps
            case "show_structure" -> new ShowStructureScreen(scene, sceneIndex, parent, stepIndex, step);
            case "show_extra_structure" -> new ShowExtraStructureScreen(scene, sceneIndex, parent, stepIndex, step);
            case "idle" -> new IdleScreen(scene, sceneIndex, parent, stepIndex, step);
            case "text" -> new TextStepScreen(scene, sceneIndex, parent, stepIndex, step);
            case "shared_text" -> new SharedTextScreen(scene, sceneIndex, parent, stepIndex, step);
            case "create_entity" -> new CreateEntityScreen(scene, sceneIndex, parent, stepIndex, step);
            case "create_item_entity" -> new CreateItemEntityScreen(scene, sceneIndex, parent, stepIndex, step);
            case "rotate_camera_y" -> new RotateCameraScreen(scene, sceneIndex, parent, stepIndex, step);
            case "zoom_scene" -> new ZoomSceneScreen(scene, sceneIndex, parent, stepIndex, step);
            case "highlight_section" -> new HighlightSectionScreen(scene, sceneIndex, parent, stepIndex, step);
            case "show_controls" -> new ShowControlsScreen(scene, sceneIndex, parent, stepIndex, step);
            // Interface steps
            case "show_interface" -> new ShowInterfaceScreen(scene, sceneIndex, parent, stepIndex, step);
            case "interface_panel" -> new InterfacePanelScreen(scene, sceneIndex, parent, stepIndex, step);
            case "change_interface_slot" -> new ChangeInterfaceSlotScreen(scene, sceneIndex, parent, stepIndex, step);
            case "click_interface" -> new ClickInterfaceScreen(scene, sceneIndex, parent, stepIndex, step);
            // World and block manipulation
            case "encapsulate_bounds" -> new EncapsulateBoundsScreen(scene, sceneIndex, parent, stepIndex, step);
            case "play_sound" -> new PlaySoundScreen(scene, sceneIndex, parent, stepIndex, step);
            case "set_block" -> new SetBlockScreen(scene, sceneIndex, parent, stepIndex, step);
            case "destroy_block" -> new DestroyBlockScreen(scene, sceneIndex, parent, stepIndex, step);
            case "replace_blocks" -> new ReplaceBlocksScreen(scene, sceneIndex, parent, stepIndex, step);
            case "hide_section" -> new SelectionOperationScreen(
                    "hide_section", true, false, true, scene, sceneIndex, parent, stepIndex, step);
            case "show_section_and_merge" -> new SelectionOperationScreen(
                    "show_section_and_merge", true, true, true, scene, sceneIndex, parent, stepIndex, step);
            case "toggle_redstone_power" -> new SelectionOperationScreen(
                    "toggle_redstone_power", false, false, scene, sceneIndex, parent, stepIndex, step);
            case "rotate_section" -> new SectionTransformScreen(
                    "rotate_section", true, scene, sceneIndex, parent, stepIndex, step);
            case "move_section" -> new SectionTransformScreen(
                    "move_section", false, scene, sceneIndex, parent, stepIndex, step);
            case "modify_block_entity_nbt" -> new ModifyBlockEntityNbtScreen(scene, sceneIndex, parent, stepIndex, step);
            // Particles
            case "spawn_particles", "indicate_redstone", "indicate_success" ->
                    new ParticleEffectScreen(scene, sceneIndex, parent, stepIndex, step);
            // Entity-related
            case "clear_entities" -> new ClearEntitiesScreen("clear_entities", scene, sceneIndex, parent, stepIndex, step);
            case "clear_item_entities" -> new ClearEntitiesScreen("clear_item_entities", scene, sceneIndex, parent, stepIndex, step);
            case "modify_entities_nbt" -> new ModifyEntitiesNbtScreen("modify_entities_nbt", scene, sceneIndex, parent, stepIndex, step);
            case "modify_item_entities_nbt" ->
                    new ModifyEntitiesNbtScreen("modify_item_entities_nbt", scene, sceneIndex, parent, stepIndex, step);
            // Same engine fallback as for adding, except the CustomStepScreen receives the real
            // step index and step instead of -1 and null.
            default -> RuntimeAccess.engineFor(scene).steps().editableParameters(step.type)
                    ? new CustomStepScreen(step.type, scene, sceneIndex, parent, stepIndex, step) : null;
        };
    }
}
