/*
 * Edits one "interface_panel" scene step: a world or on-interface point, a panel offset and scale,
 * a slide direction, three display flags, an optional crop range, and a nested list of child
 * steps. The child at index 0 is the opening "show_interface" step, edited through its own button.
 * The later children appear as a reorderable list with copy, paste, insert and delete actions,
 * using StepClipboard and this screen's selection map as the owner token. Child steps are edited
 * in separate editor screens whose StepEditorTarget writes results back into the live children
 * list. The crop is set from the opening child's editor. buildStep turns the form into a step and
 * runs InterfacePanelSpec.validate before returning it.
 */
package com.cytadex.ponderer.application.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cytadex.ponderer.application.ui.widgets.AbstractReadonlyDeclarativeListScreen;
import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.application.ui.widgets.FullButtonListEntry;
import com.cytadex.ponderer.application.ui.widgets.PonderIconStencils;
import com.cytadex.ponderer.application.ui.widgets.PondererGuiIcons;
import com.cytadex.ponderer.application.ui.widgets.SceneStepListEntry;
import com.cytadex.ponderer.editor.capture.PickState;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.scene.interfaces.InterfacePanelSpec;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class InterfacePanelScreen extends AbstractStepEditorScreen {
    /**
     * Serializes snapshot values and deep-copies child step lists by a toJson/fromJson round trip,
     * so the copies share no objects with their source.
     */
    private static final Gson JSON = new GsonBuilder()
            .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter())
            .create();

    /**
     * The field direction indexes this array; the choice button cycles it with modulo, so "right"
     * (index 3) becomes (3 + 1) % 4 = 0, "down".
     */
    private static final String[] DIRECTIONS = {"down", "up", "left", "right"};

    private final StepXyzFieldHandle point = new StepXyzFieldHandle("point");
    /**
     * Holds offset X, offset Y and scale in its x, y and z slots, matching the field hints and the
     * order buildStep reads them in.
     */
    private final StepXyzFieldHandle transform = new StepXyzFieldHandle("panelTransform");
    /**
     * Index 0 is always the opening step and never moves; list entries, moves, copies and deletes
     * act only on indices from 1 up.
     */
    private final List<DslScene.DslStep> children = new ArrayList<>();
    /**
     * Maps each selected live child to the clipboard copy taken when it was selected. Identity
     * keys keep two children with equal content as separate selections. The map object itself is
     * passed to StepClipboard as the owner of its contents.
     */
    private final Map<DslScene.DslStep, DslScene.DslStep> copiedChildren = new IdentityHashMap<>();
    private int direction = 0;
    private boolean panelBackground = true;
    private boolean panelAnimation = true;
    private boolean panelBlocking = true;

    /**
     * Null means the full range; the crop button shows "range.full" in that case and
     * "range.custom" otherwise.
     */
    @Nullable
    private List<Double> panelCrop;

    public InterfacePanelScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent) {
        this(scene, sceneIndex, parent, -1, null);
    }

    public InterfacePanelScreen(DslScene scene, int sceneIndex, SceneEditorScreen parent,
                                int editIndex, @Nullable DslScene.DslStep existing) {
        super(Component.translatable("ponderer.ui.step.type.interface_panel"), scene, sceneIndex, parent, editIndex, existing);
        // When an interface is already shown earlier, the point is relative to that interface, so
        // it starts at the origin; otherwise it starts at a world position.
        if (hasInterfaceBeforeStep()) point.setValue(0.0, 0.0, 0.0);
        else point.setValue(2.5, 1.5, 2.5);
        transform.setValue(0.0, 0.0, 0.5);

        // Default children: an opening step that shows a crafting table, then a 20-tick idle.
        // populateFromStep replaces them only when the loaded step has a non-null child list.
        DslScene.DslStep show = new DslScene.DslStep();
        show.type = "show_interface";
        show.block = "minecraft:crafting_table";
        children.add(show);

        DslScene.DslStep idle = new DslScene.DslStep();
        idle.type = "idle";
        idle.duration = 20;
        children.add(idle);
    }

    @Override protected String getHeaderTitle() { return UIText.of("ponderer.ui.step.type.interface_panel"); }
    @Override protected String getStepType() { return "interface_panel"; }
    @Override protected boolean showsKeyFrame() { return false; }

    /** With an interface shown before this step, the panel's point is picked on that interface. */
    @Override
    protected boolean picksOnInterface(PickState.TargetField target) {
        return hasInterfaceBeforeStep() || super.picksOnInterface(target);
    }

    @Override
    protected void collectStepEntries(List<DeclarativeFormEntry> build) {
        // If something else now owns the clipboard, the highlighted selection no longer matches it
        // and is dropped.
        if (!StepClipboard.isOwnedBy(copiedChildren)) copiedChildren.clear();
        // Drops selections for children that were deleted. Math.min guards the empty list, where
        // subList(1, 0) would throw.
        copiedChildren.keySet().retainAll(children.subList(Math.min(1, children.size()), children.size()));
        // The opening child gets a button here instead of a list row, which keeps it out of move,
        // copy and delete.
        if (!children.isEmpty()) build.add(FieldSpecs.labeledButton("ponderer.ui.show_interface", null,
                () -> openChild(0, null), () -> UIText.of("ponderer.ui.interface_panel.edit"), null));
        boolean runtimeUi = hasInterfaceBeforeStep();
        build.add(FieldSpecs.xyz(point, runtimeUi ? "ponderer.ui.point" : "ponderer.ui.interface_panel.point",
                runtimeUi ? "ponderer.ui.pick.ui.tooltip" : "ponderer.ui.field.position.tooltip", PickState.TargetField.POINT));
        build.add(FieldSpecs.xyz(transform, "ponderer.ui.interface_panel.transform", "ponderer.ui.interface_panel.transform.tooltip", FieldType.XYZ,
                FieldDecorators.xyzHints("ponderer.ui.interface_panel.offset_x",
                        "ponderer.ui.interface_panel.offset_y",
                        "ponderer.ui.interface_panel.scale")));
        build.add(FieldSpecs.choice("ponderer.ui.show_controls.direction", "ponderer.ui.show_controls.direction.tooltip", 70,
                () -> direction = (direction + 1) % DIRECTIONS.length,
                () -> UIText.of("ponderer.ui.show_controls.direction." + DIRECTIONS[direction])));
        build.add(FieldSpecs.toggle("ponderer.ui.interface_panel.background", "ponderer.ui.interface_panel.background.tooltip",
                () -> panelBackground, () -> panelBackground = !panelBackground));
        build.add(FieldSpecs.toggle("ponderer.ui.interface_panel.animation", "ponderer.ui.interface_panel.animation.tooltip",
                () -> panelAnimation, () -> panelAnimation = !panelAnimation));
        build.add(FieldSpecs.toggle("ponderer.ui.interface_panel.blocking", "ponderer.ui.interface_panel.blocking.tooltip",
                () -> panelBlocking, () -> panelBlocking = !panelBlocking));
        build.add(FieldSpecs.toggle("ponderer.ui.key_frame", "ponderer.ui.key_frame.tooltip", () -> attachKeyFrame, () -> attachKeyFrame = !attachKeyFrame));
        build.add(screen -> screen.createSectionHeaderEntry(UIText.of("ponderer.ui.interface_panel.children")));

        // With only the opening child present, index 0 is shown as a "no steps" placeholder row
        // whose insert and paste buttons can still add after index 0.
        if (children.size() == 1) build.add(screen -> screen.appendBuiltEntry(childEntry(0)));
        for (int i = 1; i < children.size(); i++) {
            // Copies the loop variable into an effectively final local so each lambda keeps its
            // own index.
            int index = i;
            build.add(screen -> screen.appendBuiltEntry(childEntry(index)));
        }
    }

    /**
     * Builds one list row. For i == 0 it is the placeholder: no summary, not clickable, and its
     * move, copy and delete predicates are false. Move up needs i > 1, so nothing is swapped into
     * slot 0. Move down needs a following child.
     */
    private SceneStepListEntry childEntry(int i) {
        return new SceneStepListEntry(
                () -> i == 0 ? UIText.of("ponderer.ui.scene_editor.no_steps") : (i + ". " + StepPreviewText.title(children.get(i))),
                () -> i == 0 ? "" : StepPreviewText.summary(children.get(i)),
                () -> i > 0 && Boolean.TRUE.equals(children.get(i).attachKeyFrame),
                i == 0 ? null : () -> openChild(i, null),
                List.of(
                        SceneStepListEntry.iconButton(PonderIconStencils.rotated(PonderGuiTextures.ICON_CONFIG_PREV, 90f, 12),
                        () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.move_up")), () -> moveChild(i, -1), null, () -> i > 1),
                        SceneStepListEntry.iconButton(PonderIconStencils.rotated(PonderGuiTextures.ICON_CONFIG_NEXT, 90f, 12),
                        () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.move_down")), () -> moveChild(i, 1), null, () -> i > 0 && i + 1 < children.size()),
                        SceneStepListEntry.iconButton(PondererGuiIcons.INSERT,
                        () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.insert")), () -> ScreenOpener.open(new ChildTypeSelector(i)), null, () -> true),
                        SceneStepListEntry.iconButton(PondererGuiIcons.COPY,
                        () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.copy"), Component.translatable("ponderer.ui.scene_editor.btn.copy.multi_select").withStyle(ChatFormatting.DARK_GRAY)),
                        () -> copyChild(i), () -> toggleChildCopy(i), () -> i > 0, i > 0 && copiedChildren.containsKey(children.get(i))),
                        SceneStepListEntry.iconButton(PondererGuiIcons.PASTE,
                        () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.paste_after")), () -> pasteChildrenAfter(i), null, this::canPasteChildren),
                        SceneStepListEntry.iconButton(PondererGuiIcons.REMOVE,
                        () -> List.of(Component.translatable("ponderer.ui.scene_editor.btn.delete")), () -> {
                            // The rows capture fixed indices, so the whole list is rebuilt after
                            // the removal to renumber them.
                            children.remove(i);
                            rebuildListPreservingScroll();
                        }, null, () -> i > 0)
                )
        );
    }

    private void moveChild(int i, int delta) {
        // Keeps the opening child fixed and the target in range. For example i = 1 with delta -1
        // targets 0 and returns unchanged.
        if (i <= 0 || i + delta <= 0 || i + delta >= children.size()) return;
        Collections.swap(children, i, i + delta);
        rebuildListPreservingScroll();
    }

    /**
     * A plain copy replaces the whole selection with one child; toggleChildCopy adds or removes a
     * child for multi-select.
     */
    private void copyChild(int i) {
        if (i <= 0 || i >= children.size()) return;
        copiedChildren.clear();
        DslScene.DslStep child = children.get(i);
        copiedChildren.put(child, StepClipboard.copy(child));
        updateClipboardFromSelection();
        rebuildListPreservingScroll();
    }

    private void toggleChildCopy(int i) {
        if (i <= 0 || i >= children.size()) return;
        DslScene.DslStep child = children.get(i);
        if (copiedChildren.containsKey(child)) copiedChildren.remove(child);
        else copiedChildren.put(child, StepClipboard.copy(child));
        updateClipboardFromSelection();
        rebuildListPreservingScroll();
    }

    private void updateClipboardFromSelection() {
        // Clipboard contents follow the current list order of the selected children, not the order
        // in which they were selected.
        StepClipboard.setContents(copiedChildren, children.stream().filter(copiedChildren::containsKey).map(copiedChildren::get).toList());
    }

    /**
     * Checks the clipboard against the current opening child only: it validates a candidate panel
     * made of that opening step followed by the clipboard steps, and allows pasting only if
     * validation passes. The existing later children are not part of the check.
     */
    private boolean canPasteChildren() {
        if (StepClipboard.contents().isEmpty() || children.isEmpty()) return false;
        DslScene.DslStep candidate = new DslScene.DslStep();
        candidate.steps = new ArrayList<>();
        candidate.steps.add(children.getFirst());
        candidate.steps.addAll(StepClipboard.contents());
        try {
            InterfacePanelSpec.validate(candidate);
            return true;
        } catch (IllegalArgumentException error) {
            return false;
        }
    }

    private void pasteChildrenAfter(int index) {
        // When this screen owns the clipboard, the contents are refreshed first so they follow the
        // current order and skip deleted children.
        if (StepClipboard.isOwnedBy(copiedChildren) && !copiedChildren.isEmpty()) updateClipboardFromSelection();
        if (!canPasteChildren()) return;
        // Each pasted step is copied again, so pasting twice never puts the same instance in the
        // list twice.
        children.addAll(index + 1, StepClipboard.contents().stream().map(StepClipboard::copy).toList());
        rebuildListPreservingScroll();
    }

    /**
     * Opens the crop screen on a preview scene. This panel step, holding only the opening step
     * built from the editor's current form, takes the place of the step being edited or is
     * inserted where a new one would go. The crop screen works on a copy, so the real scene is
     * untouched.
     */
    private void openCrop(AbstractStepEditorScreen editor, @Nullable List<Double> crop) {
        DslScene.DslStep opening = editor.buildStep();
        if (opening == null || scene == null) return;
        DslScene.DslStep preview = new DslScene.DslStep();
        preview.type = "interface_panel";
        preview.steps = List.of(opening);
        preview.panelCrop = crop;

        DslScene cropScene = SceneCodec.copy(scene);
        DslScene.SceneSegment segment = cropScene.scenes.get(sceneIndex);
        List<DslScene.DslStep> steps = new ArrayList<>(segment.steps == null ? List.of() : segment.steps);
        // For example, with insertAfterIndex 4 and 3 steps, min(5, 3) = 3, so the preview is
        // appended; with no insert point it also goes at the end.
        int cropIndex = isEditMode() ? editIndex :
                insertAfterIndex >= 0 ? Math.min(insertAfterIndex + 1, steps.size()) : steps.size();
        if (isEditMode()) steps.set(cropIndex, preview);
        else steps.add(cropIndex, preview);
        segment.steps = steps;

        // The opening editor's form is saved before the screen switch and restored on return. The
        // callback adds the chosen crop as JSON under "panelCrop", which the target's participant
        // reads back into its crop.
        Map<String, String> snapshot = editor.snapshotForm();
        editor.setPendingPickRestore(snapshot);
        Minecraft.getInstance().setScreen(new InterfacePanelCropScreen(
                editor, cropScene, sceneIndex, cropIndex, opening, crop,
                newCrop -> {
                    HashMap<String, String> restored = new HashMap<>(snapshot);
                    restored.put("panelCrop", JSON.toJson(newCrop));
                    editor.setPendingPickRestore(restored);
                }));
    }

    /**
     * Opens an edit screen for an existing child when newType is null, or an add screen for that
     * type. The editor sees a scene copy whose only segment holds the live children list, so it
     * runs at scene index 0 with the siblings in place.
     */
    private void openChild(int index, @Nullable String newType) {
        DslScene childScene = SceneCodec.copy(scene);
        DslScene.SceneSegment tempSegment = new DslScene.SceneSegment();
        tempSegment.id = "interface_panel_children";
        tempSegment.steps = children;
        childScene.scenes = List.of(tempSegment);
        StepEditorTarget target = new StepEditorTarget() {
            @Nullable
            private List<Double> crop = InterfacePanelScreen.this.panelCrop == null ? null : new ArrayList<>(InterfacePanelScreen.this.panelCrop);

            @Override
            public Screen returnScreen() { return InterfacePanelScreen.this; }

            private boolean isOpening(AbstractStepEditorScreen editor) {
                // Only the child at index 0 of type "show_interface" gets the crop field and its
                // snapshot binding.
                return editor.editIndex == 0 && "show_interface".equals(editor.getStepType());
            }

            @Override
            public void configureFormState(AbstractStepEditorScreen editor, List<SnapshotParticipant> participants) {
                // Binds the crop into the child editor's form snapshot, so it survives the trip to
                // the crop screen and back.
                if (isOpening(editor)) participants.add(FieldBindings.string("panelCrop", () -> JSON.toJson(crop), json ->
                        crop = JSON.fromJson(json, new TypeToken<List<Double>>() {}.getType())));
            }

            @Override
            public void collectFormEntries(AbstractStepEditorScreen editor, List<DeclarativeFormEntry> build) {
                if (isOpening(editor)) build.add(FieldSpecs.labeledButton("ponderer.ui.interface_panel.range", "ponderer.ui.interface_panel.range.tooltip",
                        () -> InterfacePanelScreen.this.openCrop(editor, crop),
                        () -> UIText.of(crop == null ? "ponderer.ui.interface_panel.range.full" : "ponderer.ui.interface_panel.range.custom"),
                        () -> UIText.of("ponderer.ui.interface_panel.range.tooltip")));
            }

            @Override
            public void save(int editIndex, int insertAfter, DslScene.DslStep step) {
                // An edited child keeps its previous id and a deep copy of its extension data. A
                // new child goes after insertAfter, or at the end when there is no insert point.
                if (editIndex >= 0) {
                    DslScene.DslStep previous = children.get(editIndex);
                    step.id = previous.id;
                    step.extensionData = previous.extensionData == null ? null : previous.extensionData.deepCopy();
                    children.set(editIndex, step);
                    // The crop is committed only when the opening child is saved.
                    if (editIndex == 0) InterfacePanelScreen.this.panelCrop = crop == null ? null : new ArrayList<>(crop);
                } else {
                    children.add(insertAfter >= 0 ? insertAfter + 1 : children.size(), step);
                }
            }
        };
        AbstractStepEditorScreen child = newType == null
                ? StepEditorFactory.createEditScreen(children.get(index), index, childScene, 0, parent)
                : StepEditorFactory.createAddScreen(newType, childScene, 0, parent);
        if (child == null) return;
        // Makes the add screen insert right after the row whose insert button was pressed.
        if (newType != null) child.setInsertAfterIndex(index);
        ScreenOpener.open(child.setStepTarget(target));
    }

    @Override
    protected void populateFromStep(DslScene.DslStep step) {
        super.populateFromStep(step);
        // A point with two values is accepted and its z defaults to 0; a shorter or missing point
        // keeps the current value.
        if (step.point != null && step.point.size() >= 2) {
            point.setValue(step.point.get(0), step.point.get(1), step.point.size() >= 3 ? step.point.get(2) : 0.0);
        }
        // An unknown or null direction matches nothing and leaves the current choice.
        for (int i = 0; i < DIRECTIONS.length; i++) if (DIRECTIONS[i].equalsIgnoreCase(step.direction)) direction = i;
        List<Double> values = step.panelTransform == null ? InterfacePanelSpec.DEFAULT_TRANSFORM : step.panelTransform;
        transform.setValue(values.get(0), values.get(1), values.get(2));
        panelCrop = step.panelCrop == null ? null : new ArrayList<>(step.panelCrop);
        // Missing flags count as true; only an explicit false turns a flag off.
        panelBackground = !Boolean.FALSE.equals(step.panelBackground);
        panelAnimation = !Boolean.FALSE.equals(step.panelAnimation);
        panelBlocking = !Boolean.FALSE.equals(step.panelBlocking);
        if (step.steps != null) {
            children.clear();
            // Deep copy, so edits here never change the step that was loaded.
            children.addAll(JSON.fromJson(JSON.toJson(step.steps), new TypeToken<List<DslScene.DslStep>>() {}.getType()));
        }
    }

    @Override
    protected void appendCustomSnapshot(Map<String, String> snapshot) {
        // Children go in as JSON so restoreCustomSnapshot can rebuild them after another screen is
        // closed.
        snapshot.put("panelChildren", JSON.toJson(children));
        snapshot.put("panelDirection", Integer.toString(direction));
        snapshot.put("panelCrop", JSON.toJson(panelCrop));
        snapshot.put("panelBackground", Boolean.toString(panelBackground));
        snapshot.put("panelAnimation", Boolean.toString(panelAnimation));
        snapshot.put("panelBlocking", Boolean.toString(panelBlocking));
    }

    @Override
    protected void restoreCustomSnapshot(Map<String, String> snapshot) {
        if (snapshot.containsKey("panelChildren")) {
            children.clear();
            children.addAll(JSON.fromJson(snapshot.get("panelChildren"), new TypeToken<List<DslScene.DslStep>>() {}.getType()));
        }
        // floorMod keeps any restored value in range, for example -1 becomes 3 and 5 becomes 1.
        direction = Math.floorMod(parseIntOr(snapshot.get("panelDirection"), direction), DIRECTIONS.length);
        // A stored JSON null restores the full range.
        if (snapshot.containsKey("panelCrop")) panelCrop = JSON.fromJson(snapshot.get("panelCrop"), new TypeToken<List<Double>>() {}.getType());
        if (snapshot.containsKey("panelBackground")) panelBackground = Boolean.parseBoolean(snapshot.get("panelBackground"));
        if (snapshot.containsKey("panelAnimation")) panelAnimation = Boolean.parseBoolean(snapshot.get("panelAnimation"));
        if (snapshot.containsKey("panelBlocking")) panelBlocking = Boolean.parseBoolean(snapshot.get("panelBlocking"));
    }

    @Nullable
    @Override
    protected DslScene.DslStep buildStep() {
        Double px = parseDouble(point.x(), "X");
        Double py = parseDouble(point.y(), "Y");
        Double pz = parseDouble(point.z(), "Z");
        Double offsetX = parseDouble(transform.x(), UIText.of("ponderer.ui.interface_panel.offset_x"));
        Double offsetY = parseDouble(transform.y(), UIText.of("ponderer.ui.interface_panel.offset_y"));
        Double scale = parseDouble(transform.z(), UIText.of("ponderer.ui.interface_panel.scale"));
        // A null here means one of the fields could not be parsed, and the step is not built.
        if (px == null || py == null || pz == null || offsetX == null || offsetY == null || scale == null) return null;
        // Rejects NaN and infinite values; scale must also be greater than 0.
        if (!Double.isFinite(offsetX) || !Double.isFinite(offsetY) || !Double.isFinite(scale) || scale <= 0
                || !Double.isFinite(px) || !Double.isFinite(py) || !Double.isFinite(pz)) {
            setErrorMessage(UIText.of("ponderer.ui.interface_panel.invalid"));
            return null;
        }

        DslScene.DslStep step = new DslScene.DslStep();
        step.type = "interface_panel";
        step.point = List.of(px, py, pz);
        step.direction = DIRECTIONS[direction];
        step.panelTransform = List.of(offsetX, offsetY, scale);
        step.panelCrop = panelCrop == null ? null : new ArrayList<>(panelCrop);
        step.panelBackground = panelBackground;
        step.panelAnimation = panelAnimation;
        step.panelBlocking = panelBlocking;
        // Children are deep-copied so later edits in this screen do not change the returned step.
        step.steps = JSON.fromJson(JSON.toJson(children), new TypeToken<List<DslScene.DslStep>>() {}.getType());
        try {
            // The validator's message is shown as the form error, and nothing is returned when it
            // fails.
            InterfacePanelSpec.validate(step);
            return step;
        } catch (IllegalArgumentException error) {
            setErrorMessage(error.getMessage());
            return null;
        }
    }

    /**
     * Lists every type in InterfacePanelSpec.EDITABLE_STEPS. Choosing one opens an add editor that
     * inserts the new child right after afterIndex.
     */
    private final class ChildTypeSelector extends AbstractReadonlyDeclarativeListScreen {
        private final int afterIndex;

        ChildTypeSelector(int afterIndex) {
            super(InterfacePanelScreen.this, "ponderer.ui.scope.editor", "ponderer.ui.interface_panel.add", 300);
            this.afterIndex = afterIndex;
        }

        @Override
        protected void collectEntries(List<ConfigScreenList.Entry> build) {
            for (String type : InterfacePanelSpec.EDITABLE_STEPS) {
                build.add(new FullButtonListEntry(UIText.of("ponderer.ui.step.type." + type), null, () -> openChild(afterIndex, type)));
            }
        }
    }
}
