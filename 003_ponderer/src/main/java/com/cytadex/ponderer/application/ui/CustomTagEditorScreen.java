/*
 * Form for creating or editing a custom ponder tag: an id name, a title and description per
 * language, and an item icon. The constructor works on a copy of the given definition made through
 * CustomPonderTags.copy, so edits stay local until save. The title and description fields read and
 * write only the currently chosen language, which toggles between en_us and the client's selected
 * language. Saving checks the name, a non-blank title in some language and a real non-air item
 * icon. It then hands a fresh copy to the parent tags screen and reopens that screen if the parent
 * reports no error. Snapshots serialize the name and definition so they can be restored.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.product.catalog.CustomPonderTags;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.ScreenOpener;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public class CustomTagEditorScreen extends AbstractInventoryPickerFormScreen {
	private final SceneTagsScreen tagScreen;
	@Nullable private final String originalId;
	private String draftName;
	private DslScene.CustomTag definition;
	/**
	 * Starts as the client's selected language; title and description edits go to this language
	 * only.
	 */
	private String language = Minecraft.getInstance().getLanguageManager().getSelected();

	public CustomTagEditorScreen(SceneTagsScreen parent, @Nullable String id, @Nullable DslScene.CustomTag initial) {
		super(parent, "ponderer.ui.scope.editor", "ponderer.ui.custom_tag", 300);
		this.tagScreen = parent;
		this.originalId = id;
		this.draftName = id == null ? "" : CustomPonderTags.editorName(id);
		this.definition = initial == null ? new DslScene.CustomTag()
			: CustomPonderTags.copy(Map.of("draft", initial)).get("draft");
		// Null title or description are replaced with empty texts so the getters and setForLang
		// calls in the form do not hit null.
		if (definition.title == null) definition.title = LocalizedText.of("");
		if (definition.description == null) definition.description = LocalizedText.of("");
	}

	@Override protected void collectFormEntries(List<DeclarativeFormEntry> entries) {
		entries.add(FieldSpecs.text(FieldBindings.transientString(() -> draftName,
			value -> { draftName = value; clearStatusMessages(); }),
			"ponderer.ui.custom_tag.id", "ponderer.ui.custom_tag.id.tooltip", "ponderer.ui.custom_tag.id.hint", -1));
		entries.add(FieldSpecs.localizedText(FieldBindings.transientString(() -> textForLanguage(definition.title),
			value -> { definition.title.setForLang(language, value); clearStatusMessages(); }),
			"ponderer.ui.custom_tag.title", "ponderer.ui.custom_tag.scope", "ponderer.ui.custom_tag.title.hint", -1,
			() -> language, this::toggleLanguage));
		entries.add(FieldSpecs.localizedText(FieldBindings.transientString(() -> textForLanguage(definition.description),
			value -> { definition.description.setForLang(language, value); clearStatusMessages(); }),
			"ponderer.ui.custom_tag.description", null, "ponderer.ui.custom_tag.description.hint", -1,
			() -> language, this::toggleLanguage));
		entries.add(FieldSpecs.text(FieldBindings.transientString(() -> definition.icon,
			value -> { definition.icon = value; clearStatusMessages(); }),
			"ponderer.ui.custom_tag.icon", "ponderer.ui.custom_tag.icon.tooltip", "ponderer.ui.custom_tag.icon.hint", -1,
			FieldDecorators.jei(IdFieldMode.ITEM),
			FieldDecorators.heldItem(stack -> {
				// When the held-item decorator supplies a stack, its registry id becomes the icon,
				// and the list is rebuilt so the field shows the new value.
				definition.icon = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
				clearStatusMessages();
				rebuildListPreservingScroll();
			})));
	}

	@Override protected boolean saveEdits() {
		clearStatusMessages();
		String name = draftName.trim();
		if (!CustomPonderTags.isName(name)) {
			setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.id"));
			return false;
		}
		// An unchanged name keeps the original id whatever its namespace; a new or renamed tag
		// goes under the ponderer namespace, e.g. name foo becomes ponderer:foo.
		String id = originalId != null && name.equals(CustomPonderTags.editorName(originalId))
			? originalId : "ponderer:" + name;
		// The title passes if any language has non-blank text; a title with no translations at all
		// fails too, because allMatch on an empty stream is true.
		if (definition.title.getAllTranslations().values().stream().allMatch(value -> value == null || value.isBlank())) {
			setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.title"));
			return false;
		}
		// tryParse gives null for text that is not a valid resource location; an id that resolves
		// to no item, or to air, also fails.
		ResourceLocation icon = definition.icon == null ? null : ResourceLocation.tryParse(definition.icon.trim());
		if (icon == null || BuiltInRegistries.ITEM.getOptional(icon).filter(item -> item != Items.AIR).isEmpty()) {
			setErrorMessage(UIText.of("ponderer.ui.custom_tag.error.icon"));
			return false;
		}
		// The trimmed, normalized form of the id is stored back before the copy is handed off.
		definition.icon = icon.toString();
		// The parent receives its own copy, and a non-null return is an error message shown here
		// while this screen stays open.
		String error = tagScreen.updateCustomTag(originalId, id,
			CustomPonderTags.copy(Map.of("draft", definition)).get("draft"));
		if (error != null) {
			setErrorMessage(error);
			return false;
		}
		markStateSaved();
		ScreenOpener.open(tagScreen);
		return true;
	}

	@Override protected Map<String, String> snapshotState() {
		// The definition is stored as encoded text under the key draft, the same key
		// restoreSnapshot reads back after decoding.
		return Map.of("name", draftName, "definition", CustomPonderTags.encode(Map.of("draft", definition)));
	}
	/**
	 * Building the form from a snapshot first restores it into the working fields.
	 */
	@Override protected void prepareSnapshotForBuild(Map<String, String> snapshot) { restoreSnapshot(snapshot); }
	@Override protected void restoreSnapshot(Map<String, String> snapshot) {
		draftName = snapshot.getOrDefault("name", "");
		// Replaces the working definition with a freshly decoded object rather than editing the
		// existing one.
		definition = CustomPonderTags.decode(snapshot.get("definition")).get("draft");
	}

	private String textForLanguage(LocalizedText text) {
		// Null means this language has no text yet, and the field then shows empty.
		String value = text.getExact(language);
		return value == null ? "" : value;
	}

	private void toggleLanguage() {
		String current = Minecraft.getInstance().getLanguageManager().getSelected();
		// From en_us it switches to the client language when that differs; otherwise, including
		// when the client language is en_us, it goes to en_us. E.g. with client de_de: en_us, then
		// de_de, then en_us again.
		language = "en_us".equals(language) && !"en_us".equals(current) ? current : "en_us";
		rebuildListPreservingScroll();
	}
}
