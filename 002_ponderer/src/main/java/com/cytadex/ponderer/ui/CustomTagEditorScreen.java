/*
 * Edits one custom ponder tag as a form over a working copy. The constructor copies the incoming
 * tag into that copy, and collectFormEntries binds the id, title, description and icon fields to
 * it. saveEdits validates the copy and hands a fresh copy of it to the parent SceneTagsScreen,
 * then reopens that screen. Title and description are edited one language at a time, and
 * toggleLanguage switches which one. snapshotState and restoreSnapshot turn the name and working
 * copy into strings and back.
 */
package com.cytadex.ponderer.ui;

import com.cytadex.ponderer.ponder.CustomPonderTags;
import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ponder.LocalizedText;
import com.cytadex.ponderer.ui.catnip.DeclarativeFormEntry;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.ScreenOpener;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

public class CustomTagEditorScreen extends AbstractInventoryPickerFormScreen {
	private final SceneTagsScreen tagScreen;
	@Nullable
	private final String originalId;
	private String draftName;
	private DslScene.CustomTag definition;
	/**
	 * Language whose title and description text the fields read and write. It starts as the same
	 * value that toggleLanguage reads as the current language.
	 */
	private String language = class_310.method_1551().method_1526().method_4669();

	public CustomTagEditorScreen(SceneTagsScreen parent, @Nullable String id, @Nullable DslScene.CustomTag initial) {
		super(parent, "ponderer.ui.scope.editor", "ponderer.ui.custom_tag", 300);
		this.tagScreen = parent;
		this.originalId = id;
		// An existing tag is shown by its editor name, not its full id. saveEdits maps an
		// unchanged name back to originalId.
		this.draftName = id == null ? "" : CustomPonderTags.editorName(id);
		this.definition = initial == null ? new DslScene.CustomTag()
			: (DslScene.CustomTag) CustomPonderTags.copy(java.util.Map.of("draft", initial)).get("draft");
		// Null texts become empty ones, so the field bindings and saveEdits can call methods on
		// them without null checks.
		if (this.definition.title == null) this.definition.title = LocalizedText.of("");
		if (this.definition.description == null) this.definition.description = LocalizedText.of("");
	}

	@Override
	protected void collectFormEntries(List<DeclarativeFormEntry> entries) {
		entries.add(FieldSpecs.text(FieldBindings.transientString(
			() -> this.draftName,
			value -> {
				this.draftName = value;
				// Every field setter clears status messages, so an earlier save error disappears
				// once the user edits.
				clearStatusMessages();
			}),
			"ponderer.ui.custom_tag.id",
			"ponderer.ui.custom_tag.id.tooltip",
			"ponderer.ui.custom_tag.id.hint",
			-1));
		entries.add(FieldSpecs.localizedText(FieldBindings.transientString(
			() -> this.textForLanguage(this.definition.title),
			value -> {
				// Only the selected language's entry is written; other translations are left as
				// they were.
				this.definition.title.setForLang(this.language, value);
				clearStatusMessages();
			}),
			"ponderer.ui.custom_tag.title",
			"ponderer.ui.custom_tag.scope",
			"ponderer.ui.custom_tag.title.hint",
			-1,
			() -> this.language,
			this::toggleLanguage));
		entries.add(FieldSpecs.localizedText(FieldBindings.transientString(
			() -> this.textForLanguage(this.definition.description),
			value -> {
				this.definition.description.setForLang(this.language, value);
				clearStatusMessages();
			}),
			"ponderer.ui.custom_tag.description",
			null,
			"ponderer.ui.custom_tag.description.hint",
			-1,
			() -> this.language,
			this::toggleLanguage));
		entries.add(FieldSpecs.text(FieldBindings.transientString(
			() -> this.definition.icon,
			value -> {
				this.definition.icon = value;
				clearStatusMessages();
			}),
			"ponderer.ui.custom_tag.icon",
			"ponderer.ui.custom_tag.icon.tooltip",
			"ponderer.ui.custom_tag.icon.hint",
			-1,
			FieldDecorators.jei(IdFieldMode.ITEM),
			FieldDecorators.heldItem(stack -> {
				// Stores the held item's registry id, then rebuilds the list so the text field
				// shows the value that was set directly here.
				this.definition.icon = class_7923.field_41178.method_10221(stack.method_7909()).toString();
				clearStatusMessages();
				rebuildListPreservingScroll();
			})));
	}

	@Override
	protected boolean saveEdits() {
		clearStatusMessages();
		String name = this.draftName.trim();
		// Checks run in order: name, title, then icon. The first failure sets its message and
		// returns false, so the screen stays open.
		if (!CustomPonderTags.isName(name)) {
			setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.id"));
			return false;
		}
		// The original id is kept when the trimmed name still matches its editor name. Otherwise
		// the id is built from the name, so "gears" becomes "ponderer:gears".
		String id = this.originalId != null && name.equals(CustomPonderTags.editorName(this.originalId)) ? this.originalId : "ponderer:" + name;
		// The title is rejected only if it is null or blank in every language; one non-blank
		// translation passes.
		if (this.definition.title.getAllTranslations().values().stream().allMatch(value -> value == null || value.isBlank())) {
			setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.title"));
			return false;
		}
		// A missing icon, or one that parses to null, is rejected by the check below.
		class_2960 icon = this.definition.icon == null ? null : class_2960.method_12829(this.definition.icon.trim());
		// An id absent from the registry, or one that resolves to the single item the filter
		// excludes, counts as invalid.
		if (icon == null || class_7923.field_41178.method_17966(icon).filter(item -> item != class_1802.field_8162).isEmpty()) {
			setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.icon"));
			return false;
		}
		// Stores the parsed, trimmed form, so surrounding spaces are dropped.
		this.definition.icon = icon.toString();
		// The parent receives its own copy and returns an error message, or null on success.
		String error = this.tagScreen.updateCustomTag(this.originalId, id,
			(DslScene.CustomTag) CustomPonderTags.copy(java.util.Map.of("draft", this.definition)).get("draft"));
		if (error != null) {
			setErrorMessage(error);
			return false;
		}
		markStateSaved();
		ScreenOpener.open(this.tagScreen);
		return true;
	}

	@Override
	protected Map<String, String> snapshotState() {
		// The working copy is encoded under the same "draft" key that restoreSnapshot decodes.
		return Map.of("name", this.draftName, "definition", CustomPonderTags.encode(java.util.Map.of("draft", this.definition)));
	}

	@Override
	protected void prepareSnapshotForBuild(Map<String, String> snapshot) {
		restoreSnapshot(snapshot);
	}

	@Override
	protected void restoreSnapshot(Map<String, String> snapshot) {
		this.draftName = snapshot.getOrDefault("name", "");
		// Replaces the working copy with the decoded one; the constructor's empty-text fallback is
		// not applied again here.
		this.definition = (DslScene.CustomTag) CustomPonderTags.decode(snapshot.get("definition")).get("draft");
	}

	private String textForLanguage(LocalizedText text) {
		String value = text.getExact(this.language);
		return value == null ? "" : value;
	}

	private void toggleLanguage() {
		String current = class_310.method_1551().method_1526().method_4669();
		// From en_us, it switches to the current language unless that is also en_us; from any
		// other language, it goes back to en_us. With current "de_de": en_us, then de_de, then
		// en_us. The list is rebuilt so the fields show the new language's text.
		this.language = "en_us".equals(this.language) && !"en_us".equals(current) ? current : "en_us";
		rebuildListPreservingScroll();
	}
}
