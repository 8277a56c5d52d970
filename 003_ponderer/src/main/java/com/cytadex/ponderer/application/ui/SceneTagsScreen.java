/*
 * Lets the user choose which ponder tags a scene carries and create, rename or delete the scene's
 * own custom tags, keeping every edit on this screen until it is saved. The constructor records
 * the incoming selection and an encoded snapshot of the custom definitions; comparing against
 * these gives the unsaved-change checks, and discardEdits restores from them. refreshAvailableTags
 * rebuilds the ordered map of offered tags, and collectEntries turns that map into rows. saveEdits
 * passes the selection and definitions to the onApply callback, resets the baseline and returns to
 * the parent screen.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeListScreen;
import com.cytadex.ponderer.application.ui.widgets.PonderTagListEntry;
import com.cytadex.ponderer.application.ui.widgets.PondererGuiIcons;
import com.cytadex.ponderer.application.ui.widgets.SectionHeaderListEntry;
import com.cytadex.ponderer.application.ui.widgets.WorkspaceHeaderListEntry;
import com.cytadex.ponderer.product.catalog.CustomPonderTags;
import com.cytadex.ponderer.product.catalog.PondererAttribution;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.ui.UIText;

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
import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SceneTagsScreen extends AbstractDeclarativeListScreen {
    /**
     * Baseline selection from construction or the last save; it is compared with selectedTags to
     * detect and count changes.
     */
    private final Set<String> originalTags;
    private final Set<String> selectedTags;
    private final DslScene owner;
    /**
     * Encoded custom definitions at load or last save. Equal strings mean the definitions are
     * unchanged, and discardEdits decodes this string to restore them.
     */
    private String originalDefinitions;
    /**
     * Working custom definitions. The field is not final because discardEdits replaces the whole
     * map.
     */
    private Map<String, DslScene.CustomTag> customTags;
    private final BiConsumer<List<String>, Map<String, DslScene.CustomTag>> onApply;
    /**
     * Tag id to tag, in display order. A null value marks a selected id for which no tag could be
     * resolved.
     */
    private final Map<String, PonderTag> availableTags = new LinkedHashMap<>();

    public SceneTagsScreen(Screen parent, DslScene owner, List<String> currentTags,
                           Map<String, DslScene.CustomTag> customTags,
                           BiConsumer<List<String>, Map<String, DslScene.CustomTag>> onApply) {
        super(parent, "ponderer.ui.scope.editor", "ponderer.ui.scene_tags", 300);
        this.originalTags = new LinkedHashSet<>(currentTags);
        this.selectedTags = new LinkedHashSet<>(originalTags);
        this.owner = owner;
        // Edits go to this working map, not to the caller's map, until onApply runs.
        this.customTags = CustomPonderTags.copy(customTags);
        this.originalDefinitions = CustomPonderTags.encode(this.customTags);
        this.onApply = onApply;
        refreshAvailableTags();
    }

    /**
     * Later puts replace earlier ones for the same id. Registered tags come first, then other
     * scenes' custom tags, then this screen's own definitions, so the working definitions always
     * win. Registered tags owned by this scene are skipped so that stale versions cannot show up.
     */
    private void refreshAvailableTags() {
        Map<String, PonderTag> tags = new LinkedHashMap<>();
        PonderIndex.getTagAccess().getListedTags().stream()
            .filter(tag -> !PondererAttribution.isTag(tag.getId().toString()))
            .filter(tag -> !CustomPonderTags.ownedBy(owner).containsKey(tag.getId().toString()))
            .forEach(tag -> tags.put(tag.getId().toString(), tag));
        // Only other scenes are read from the catalog; this scene's definitions come from
        // customTags instead.
        CustomPonderTags.collect(RuntimeAccess.engine().catalog().getScenes().stream().filter(this::isOtherScene).toList())
            .forEach((id, definition) -> tags.put(id, CustomPonderTags.preview(id, definition)));
        customTags.forEach((id, definition) -> {
            if (CustomPonderTags.isCustomId(id) && definition != null) {
                tags.put(id, CustomPonderTags.preview(id, definition));
            }
        });
        this.availableTags.clear();
        // Titles are compared in lower case, so "beta" and "Alpha" sort as Alpha, beta. Equal
        // titles fall back to ordering by the id string.
        tags.values().stream()
            .sorted(Comparator.comparing((PonderTag tag) -> tag.getTitle().toLowerCase(Locale.ROOT))
                .thenComparing(tag -> tag.getId().toString()))
            .forEach(tag -> this.availableTags.put(tag.getId().toString(), tag));
        // Selected ids missing from the offered set are still listed so they can be deselected.
        // They come after the sorted tags because the map keeps insertion order.
        selectedTags.forEach(id -> {
            if (!this.availableTags.containsKey(id))
                this.availableTags.put(id, CustomPonderTags.isCustomId(id) ? null : resolveTag(id));
        });
    }

    /**
     * Any scene sharing the owner's sceneKey counts as the owner, even when it is a different
     * object.
     */
    private boolean isOtherScene(DslScene scene) {
        return scene != owner && !Objects.equals(scene.sceneKey(), owner.sceneKey());
    }

    /**
     * Returns the first other scene whose tag list contains the id. It blocks renaming or deleting
     * a custom tag that such a scene still uses.
     */
    @Nullable
    private DslScene findReference(String id) {
        for (DslScene scene : RuntimeAccess.engine().catalog().getScenes())
            if (isOtherScene(scene) && scene.tags != null && scene.tags.contains(id)) return scene;
        return null;
    }

    @Override
    protected void collectHeaderEntries(List<ConfigScreenList.Entry> entries) {
        // The selected count is read through a supplier, so it follows every toggle. The add
        // button opens the editor with a null id and definition.
        entries.add(new WorkspaceHeaderListEntry(() -> UIText.of("ponderer.ui.scene_tags"),
            () -> UIText.of("ponderer.ui.scene_tags.selected_count", selectedTags.size()),
            List.of(WorkspaceHeaderListEntry.iconButton(PondererGuiIcons.ADD.asStencil(12),
                () -> ScreenOpener.open(new CustomTagEditorScreen(this, null, null)),
                () -> List.of(Component.translatable("ponderer.ui.custom_tag.create"),
                    Component.translatable("ponderer.ui.custom_tag.scope")),
                () -> true))));
    }

    @Override
    protected void collectEntries(List<ConfigScreenList.Entry> entries) {
        // With nothing to offer, the list shows a single empty-state header.
        if (availableTags.isEmpty()) {
            entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.scene_tags.empty")));
            return;
        }
        for (var entry : availableTags.entrySet()) {
            String id = entry.getKey();
            // Only tags defined in this screen's working map get edit and delete actions. Custom
            // tags from other scenes can be toggled, but their action callbacks are null.
            boolean editable = customTags.containsKey(id) && CustomPonderTags.isCustomId(id);
            entries.add(new PonderTagListEntry(id, entry.getValue(), () -> selectedTags.contains(id),
                () -> toggleTag(id),
                editable ? () -> ScreenOpener.open(new CustomTagEditorScreen(this, id, customTags.get(id))) : null,
                editable ? () -> deleteCustomTag(id) : null));
        }
    }

    @Override
    protected boolean hasUnsavedChanges() {
        return !selectedTags.equals(originalTags)
            || !originalDefinitions.equals(CustomPonderTags.encode(customTags));
    }

    @Override
    protected int getUnsavedChangeCount() {
        // Example: original {a, b}, selected {b, c}, definitions changed gives 1 added + 1 removed
        // + 1 = 3. Any number of definition edits adds just one.
        Set<String> added = new LinkedHashSet<>(selectedTags);
        added.removeAll(originalTags);
        Set<String> removed = new LinkedHashSet<>(originalTags);
        removed.removeAll(selectedTags);
        return added.size() + removed.size()
            + (originalDefinitions.equals(CustomPonderTags.encode(customTags)) ? 0 : 1);
    }

    @Override
    protected boolean saveEdits() {
        // The callback receives a new list and a copy of the definitions. The baseline is then
        // reset, so the screen reports no unsaved changes.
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
        customTags = CustomPonderTags.decode(originalDefinitions);
        clearStatusMessages();
        refreshAvailableTags();
        rebuildListPreservingScroll();
    }

    private void toggleTag(String id) {
        // remove returns false when the id was absent, so that case adds it. The row reads the
        // selection through its supplier.
        if (!selectedTags.remove(id)) selectedTags.add(id);
        clearStatusMessages();
    }

    @Nullable
    String updateCustomTag(@Nullable String oldId, String newId, DslScene.CustomTag definition) {
        // Placeholder entries with a null tag do not count as taken, so the id of an unresolved
        // selected tag can be defined.
        if (PondererAttribution.isTag(newId) || (!newId.equals(oldId) && (customTags.containsKey(newId) || availableTags.get(newId) != null)))
            return UIText.of("ponderer.ui.custom_tag.error.exists", newId);
        if (!newId.equals(oldId)) {
            // Two different custom ids with the same editor name conflict; the tag's own old id is
            // excluded from the comparison.
            String name = CustomPonderTags.editorName(newId);
            boolean exists = Stream.concat(customTags.keySet().stream(), availableTags.entrySet().stream()
                    .filter(entry -> entry.getValue() != null).map(Map.Entry::getKey))
                .anyMatch(id -> !Objects.equals(id, oldId) && CustomPonderTags.isCustomId(id) && CustomPonderTags.editorName(id).equals(name));
            if (exists) return UIText.of("ponderer.ui.custom_tag.error.exists", newId);
        }
        // This check also runs when the id is unchanged.
        for (DslScene scene : RuntimeAccess.engine().catalog().getScenes())
            if (isOtherScene(scene) && CustomPonderTags.ownedBy(scene).containsKey(newId))
                return UIText.of("ponderer.ui.custom_tag.error.exists", newId);
        // A rename fails while another scene still lists the old id, so that scene's tag reference
        // is never orphaned.
        if (oldId != null && !oldId.equals(newId)) {
            DslScene referencing = findReference(oldId);
            if (referencing != null) return UIText.of("ponderer.ui.custom_tag.error.in_use", referencing.sceneKey());
            customTags.remove(oldId);
        }
        customTags.put(newId, definition);
        // New tags are selected; renamed tags keep their selection state
        if (oldId == null || !oldId.equals(newId) && selectedTags.remove(oldId)) selectedTags.add(newId);
        clearStatusMessages();
        refreshAvailableTags();
        return null;
    }

    /**
     * The in-use check runs before the dialog opens. The tag is removed, and also deselected, only
     * after confirmation.
     */
    private void deleteCustomTag(String id) {
        DslScene referencing = findReference(id);
        if (referencing != null) {
            setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.in_use", referencing.sceneKey()));
            return;
        }
        PondererDialogScreen.confirm(this, List.of(Component.translatable("ponderer.ui.custom_tag.delete")),
            List.of(Component.translatable("ponderer.ui.custom_tag.delete.confirm", id)), confirmed -> {
                if (confirmed) {
                    customTags.remove(id);
                    selectedTags.remove(id);
                    clearStatusMessages();
                    refreshAvailableTags();
                    rebuildListPreservingScroll();
                }
            });
    }

    /**
     * Produces one line per id, either "Title (id)" or the bare id when no tag resolves, joined by
     * newlines. An empty list gives an empty string.
     */
    public static String summarize(List<String> ids, Map<String, DslScene.CustomTag> customTags) {
        List<String> display = new ArrayList<>();
        for (var id : ids) {
            var definition = customTags.get(id);
            // A definition preview is used only for a custom id that has a definition in the given
            // map; every other id is looked up among registered tags.
            PonderTag tag = definition == null || !CustomPonderTags.isCustomId(id)
                ? SceneTagsScreen.resolveTag(id) : CustomPonderTags.preview(id, definition);
            display.add(tag == null ? id : tag.getTitle() + " (" + id + ')');
        }
        return String.join("\n", display);
    }

    @Nullable
    private static PonderTag resolveTag(String id) {
        ResourceLocation tagId = ResourceLocation.tryParse(id);
        // tryParse returns null for a malformed id string.
        if (tagId == null) return null;
        PonderTag tag = PonderIndex.getTagAccess().getRegisteredTag(tagId);
        // Only a tag whose id equals the requested one is accepted; if the lookup returns any
        // other tag, the result is null.
        return tagId.equals(tag.getId()) ? tag : null;
    }
}
