/*
 * Edits the tag ids a scene references and the custom tag definitions that scene owns, and changes
 * nothing outside until saved. The constructor snapshots the selection and the encoded
 * definitions, and unsaved changes are found by comparing against those snapshots.
 * refreshAvailableTags rebuilds the sorted list of rows, so every path that changes definitions or
 * restores the snapshot calls it. saveEdits hands the result to the onApply callback and resets
 * the snapshot, while discardEdits restores it. updateCustomTag is the package-private way to
 * create or rename a definition; it returns an error text, or null once applied.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ponder.CustomPonderTags;
import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ponder.PondererAttribution;
import com.cytadex.ponderer.ponder.SceneRuntime;
import com.cytadex.ponderer.ui.catnip.AbstractDeclarativeListScreen;
import com.cytadex.ponderer.ui.catnip.PonderTagListEntry;
import com.cytadex.ponderer.ui.catnip.PondererGuiIcons;
import com.cytadex.ponderer.ui.catnip.SectionHeaderListEntry;
import com.cytadex.ponderer.ui.catnip.WorkspaceHeaderListEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.ConfirmationScreen;
import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_437;

/**
 * 先选择场景已有引用的内置和自定义标签，再把自定义标签的新增、编辑和删除留在同一窗口闭环。
 */
public class SceneTagsScreen extends AbstractDeclarativeListScreen {

    /**
     * Selection at open or last save; hasUnsavedChanges and getUnsavedChangeCount compare
     * selectedTags against it.
     */
    private final Set<String> originalTags;
    private final Set<String> selectedTags;
    private final DslScene owner;
    /**
     * Encoded form of customTags at open or last save; comparing encodings finds any definition
     * edit, and discardEdits decodes it back.
     */
    private String originalDefinitions;
    /**
     * Not final because discardEdits replaces the whole map with the decoded snapshot.
     */
    private Map<String, DslScene.CustomTag> customTags;
    private final BiConsumer<List<String>, Map<String, DslScene.CustomTag>> onApply;
    /**
     * Insertion order is row order; a null value marks a selected id with no tag to show.
     */
    private final Map<String, PonderTag> availableTags = new LinkedHashMap<>();

    public SceneTagsScreen(class_437 parent, DslScene owner, List<String> tags, Map<String, DslScene.CustomTag> customTags,
                           BiConsumer<List<String>, Map<String, DslScene.CustomTag>> onApply) {
        super(parent, "ponderer.ui.scope.editor", "ponderer.ui.scene_tags", 300);
        // Copying into a LinkedHashSet drops duplicate ids and keeps their first order.
        this.originalTags = new LinkedHashSet<>(tags);
        this.selectedTags = new LinkedHashSet<>(originalTags);
        this.owner = owner;
        this.customTags = CustomPonderTags.copy(customTags);
        this.originalDefinitions = CustomPonderTags.encode(this.customTags);
        this.onApply = onApply;
        refreshAvailableTags();
    }

    /**
     * Later puts win for the same id: first listed registered tags, then other scenes' custom
     * tags, then this screen's working definitions. Tags this scene owns are left out of the first
     * layer, so a definition deleted here disappears instead of staying registered.
     */
    private void refreshAvailableTags() {
        Map<String, PonderTag> byId = new LinkedHashMap<>();
        PonderIndex.getTagAccess().getListedTags().stream()
                .filter(tag -> !PondererAttribution.isTag(tag.getId().toString()))
                .filter(tag -> !CustomPonderTags.ownedBy(owner).containsKey(tag.getId().toString()))
                .forEach(tag -> byId.put(tag.getId().toString(), tag));
        // Custom tags from other scenes replace any registered tag with the same id.
        CustomPonderTags.collect(SceneRuntime.getScenes().stream()
                        .filter(this::isOtherScene)
                        .toList())
                .forEach((id, tag) -> byId.put(id, CustomPonderTags.preview(id, tag)));
        // Local definitions go last so unsaved edits override everything; null definitions and
        // non-custom ids are skipped.
        customTags.forEach((id, tag) -> {
            if (CustomPonderTags.isCustomId(id) && tag != null) {
                byId.put(id, CustomPonderTags.preview(id, tag));
            }
        });
        availableTags.clear();
        // Sorted by lower-cased title, then by id, so "Alpha" comes before "beta" even though
        // uppercase sorts first by code point.
        byId.values().stream()
                .sorted(Comparator.comparing((PonderTag tag) -> tag.getTitle().toLowerCase(Locale.ROOT))
                        .thenComparing(tag -> tag.getId().toString()))
                .forEach(tag -> availableTags.put(tag.getId().toString(), tag));
        // Selected ids missing from the list are appended after the sorted ones so they can still
        // be unticked; custom ids get null, others whatever resolveTag finds, which may also be
        // null.
        for (String tagId : selectedTags) {
            if (!availableTags.containsKey(tagId)) {
                availableTags.put(tagId, CustomPonderTags.isCustomId(tagId) ? null : resolveTag(tagId));
            }
        }
    }

    private boolean isOtherScene(DslScene scene) {
        // A different instance that shares this scene's key is treated as the same scene.
        return scene != owner && !Objects.equals(scene.sceneKey(), owner.sceneKey());
    }

    @Nullable
    private DslScene findReference(String tagId) {
        for (DslScene scene : SceneRuntime.getScenes()) {
            if (isOtherScene(scene) && scene.tags != null && scene.tags.contains(tagId)) {
                return scene;
            }
        }
        return null;
    }

    // ── Workspace list ───────────────────────────────────────────

    @Override
    protected void collectHeaderEntries(List<ConfigScreenList.Entry> entries) {
        // The count is read through a supplier so it stays current after toggles; the add button
        // opens the editor with null id and tag, meaning a new definition.
        entries.add(new WorkspaceHeaderListEntry(
                () -> UIText.of("ponderer.ui.scene_tags"),
                () -> UIText.of("ponderer.ui.scene_tags.selected_count", selectedTags.size()),
                List.of(WorkspaceHeaderListEntry.iconButton(
                        PondererGuiIcons.ADD.asStencil(12),
                        () -> ScreenOpener.open(new CustomTagEditorScreen(this, null, null)),
                        () -> List.of(
                                class_2561.method_43471("ponderer.ui.custom_tag.create"),
                                class_2561.method_43471("ponderer.ui.custom_tag.scope")
                        ),
                        () -> true
                ))
        ));
    }

    @Override
    protected void collectEntries(List<ConfigScreenList.Entry> entries) {
        if (availableTags.isEmpty()) {
            entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.scene_tags.empty")));
            return;
        }
        for (Map.Entry<String, PonderTag> entry : availableTags.entrySet()) {
            String tagId = entry.getKey();
            // Only ids defined locally and shaped as custom ids get edit and delete actions; every
            // other row passes null for both.
            boolean custom = customTags.containsKey(tagId) && CustomPonderTags.isCustomId(tagId);
            entries.add(new PonderTagListEntry(tagId, entry.getValue(), () -> selectedTags.contains(tagId),
                    () -> toggleTag(tagId),
                    custom ? () -> ScreenOpener.open(
                            new CustomTagEditorScreen(this, tagId, customTags.get(tagId))) : null,
                    custom ? () -> deleteCustomTag(tagId) : null));
        }
    }

    // ── Save / discard ───────────────────────────────────────────

    @Override
    protected boolean hasUnsavedChanges() {
        return !selectedTags.equals(originalTags)
                || !originalDefinitions.equals(CustomPonderTags.encode(customTags));
    }

    @Override
    protected int getUnsavedChangeCount() {
        // Example: original {a, b}, selected {b, c} gives one added and one removed, so 2, plus 1
        // if the definitions changed at all, however many.
        Set<String> added = new LinkedHashSet<>(selectedTags);
        added.removeAll(originalTags);
        Set<String> removed = new LinkedHashSet<>(originalTags);
        removed.removeAll(selectedTags);
        return added.size() + removed.size()
                + (originalDefinitions.equals(CustomPonderTags.encode(customTags)) ? 0 : 1);
    }

    @Override
    protected boolean saveEdits() {
        // Copies are passed so later edits here do not reach the caller's objects; the snapshot is
        // then reset so the screen reports no changes.
        onApply.accept(new ArrayList<>(selectedTags), CustomPonderTags.copy(customTags));
        originalTags.clear();
        originalTags.addAll(selectedTags);
        originalDefinitions = CustomPonderTags.encode(customTags);
        ScreenOpener.open(parent);
        return true;
    }

    @Override
    protected void discardEdits() {
        selectedTags.clear();
        selectedTags.addAll(originalTags);
        // Definitions come back from the encoded snapshot, then the rows are rebuilt from the
        // restored data.
        customTags = CustomPonderTags.decode(originalDefinitions);
        clearStatusMessages();
        refreshAvailableTags();
        rebuildListPreservingScroll();
    }

    /**
     * remove returns false when the id was not selected, in which case it is added; rows read
     * selection through a supplier, so no rebuild is needed.
     */
    private void toggleTag(String tagId) {
        if (!selectedTags.remove(tagId)) {
            selectedTags.add(tagId);
        }
        clearStatusMessages();
    }

    // ── Custom tag CRUD ──────────────────────────────────────────

    @Nullable
    String updateCustomTag(@Nullable String originalId, String id, DslScene.CustomTag tag) {
        // Attribution ids are always refused; a new or changed id is also refused if defined
        // locally or shown with a non-null tag.
        if (PondererAttribution.isTag(id)
                || (!id.equals(originalId) && (customTags.containsKey(id) || availableTags.get(id) != null))) {
            return UIText.of("ponderer.ui.custom_tag.error.exists", id);
        }
        // Ids that differ but share an editor name also collide, compared only against custom ids
        // other than the one being edited.
        if (!id.equals(originalId)) {
            String editorName = CustomPonderTags.editorName(id);
            boolean duplicate = Stream.concat(customTags.keySet().stream(), availableTags.entrySet().stream()
                            .filter(entry -> entry.getValue() != null).map(Map.Entry::getKey))
                    .filter(existing -> !Objects.equals(existing, originalId))
                    .filter(CustomPonderTags::isCustomId)
                    .map(CustomPonderTags::editorName)
                    .anyMatch(editorName::equals);
            if (duplicate) {
                return UIText.of("ponderer.ui.custom_tag.error.exists", id);
            }
        }
        // An id owned by another scene is refused even when it is unchanged.
        for (DslScene scene : SceneRuntime.getScenes()) {
            if (isOtherScene(scene) && CustomPonderTags.ownedBy(scene).containsKey(id)) {
                return UIText.of("ponderer.ui.custom_tag.error.exists", id);
            }
        }
        // Every refusal happens before any mutation, so a rejected rename leaves the old
        // definition and selection intact.
        if (originalId != null && !originalId.equals(id)) {
            DslScene owner = findReference(originalId);
            if (owner != null) {
                return UIText.of("ponderer.ui.custom_tag.error.in_use", owner.sceneKey());
            }
            customTags.remove(originalId);
        }
        customTags.put(id, tag);
        // A rename moves the selection only if the old id was selected; a new definition is
        // selected at once; an in-place edit leaves selection as it was.
        if (originalId != null && !originalId.equals(id) && selectedTags.remove(originalId)) {
            selectedTags.add(id);
        } else if (originalId == null) {
            selectedTags.add(id);
        }
        clearStatusMessages();
        refreshAvailableTags();
        return null;
    }

    private void deleteCustomTag(String id) {
        // Deletion is refused with a status message while another scene references the id;
        // otherwise nothing changes until the confirmation returns true.
        DslScene owner = findReference(id);
        if (owner != null) {
            setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.in_use", owner.sceneKey()));
            return;
        }
        new ConfirmationScreen()
                .centered()
                .withText(class_2561.method_43471("ponderer.ui.custom_tag.delete"))
                .addText(class_2561.method_43469("ponderer.ui.custom_tag.delete.confirm", id))
                .withAction(confirmed -> {
                    if (confirmed) {
                        customTags.remove(id);
                        selectedTags.remove(id);
                        clearStatusMessages();
                        refreshAvailableTags();
                        rebuildListPreservingScroll();
                    }
                })
                .open(this);
    }

    /**
     * One line per id: "Title (id)" when a tag resolves, otherwise the bare id; an empty list
     * yields an empty string.
     */
    public static String summarize(List<String> tagIds, Map<String, DslScene.CustomTag> customTags) {
        List<String> labels = new ArrayList<>();
        for (String id : tagIds) {
            DslScene.CustomTag tag = customTags.get(id);
            // A local definition is used only when the id is also a custom id; otherwise the
            // registry is asked.
            PonderTag preview = tag != null && CustomPonderTags.isCustomId(id)
                    ? CustomPonderTags.preview(id, tag) : resolveTag(id);
            labels.add(preview == null ? id : preview.getTitle() + " (" + id + ")");
        }
        return String.join("\n", labels);
    }

    @Nullable
    private static PonderTag resolveTag(String id) {
        // Null here means the text could not be parsed as a resource id.
        class_2960 key = class_2960.method_12829(id);
        if (key == null) {
            return null;
        }
        PonderTag tag = PonderIndex.getTagAccess().getRegisteredTag(key);
        // The registered tag is kept only when its id equals the parsed key; otherwise null is
        // returned.
        return key.equals(tag.getId()) ? tag : null;
    }
}
