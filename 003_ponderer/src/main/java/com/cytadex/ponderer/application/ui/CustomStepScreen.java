/*
 * Edits a step of a registered custom type through one raw JSON parameters field. The field starts
 * as an empty object and is filled from an existing step's parameters. On build, the text is
 * parsed, checked against the step registry of the scene's engine, and written onto a copy of the
 * existing step or onto a new one. Any runtime failure along the way becomes an error message, and
 * the method returns null.
 */
package com.cytadex.ponderer.application.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.runtime.api.StepRegistry;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;

import net.minecraft.network.chat.Component;

final class CustomStepScreen extends AbstractStepEditorScreen {
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
	private final String type;
	private final StepTextFieldHandle parameters = new StepTextFieldHandle("parameters");

	CustomStepScreen(String type, DslScene scene, int sceneIndex, SceneEditorScreen parent, int stepIndex, DslScene.DslStep step) {
		super(Component.literal(type), scene, sceneIndex, parent, stepIndex, step);
		this.type = type;
		parameters.setValue("{}");
	}

	@Override protected String getStepType() { return type; }
	@Override protected String getHeaderTitle() { return RuntimeAccess.engineFor(scene).steps().editorLabel(type); }

	@Override
	protected void collectStepEntries(List<DeclarativeFormEntry> entries) {
		entries.add(FieldSpecs.text(parameters, "ponderer.ui.custom_step.parameters", "ponderer.ui.custom_step.parameters.tooltip", null, 240));
	}

	@Override
	protected void populateFromStep(DslScene.DslStep step) {
		super.populateFromStep(step);
		// A step without parameters shows as an empty object, so the field holds text that parses
		// back to a JsonObject.
		parameters.setValue(step.parameters == null ? "{}" : step.parameters.toString());
	}

	@Override
	protected DslScene.DslStep buildStep() {
		clearStatusMessages();
		try {
			// getAsJsonObject throws for valid JSON that is not an object, such as [] or 5, and
			// that exception reaches the catch below just as a parse error does.
			JsonObject data = JsonParser.parseString(parameters.getValue()).getAsJsonObject();
			StepRegistry registry = RuntimeAccess.engineFor(scene).steps();
			// Types whose parameters the registry does not mark editable are rejected even when
			// the JSON is valid.
			if (!registry.editableParameters(type))
				throw new IllegalArgumentException(UIText.of("ponderer.ui.custom_step.opaque"));
			registry.validateParameters(type, data);
			// The existing step is deep-copied by a JSON round trip, so fields this form does not
			// touch are kept while the original object stays unchanged.
			DslScene.DslStep step = existingStep == null ? new DslScene.DslStep()
				: GSON.fromJson(GSON.toJson(existingStep), DslScene.DslStep.class);
			step.type = type;
			step.parameters = data;
			// Any key-frame attachment carried over from the copy is dropped.
			step.attachKeyFrame = null;
			return step;
		} catch (RuntimeException e) {
			setErrorMessage(UIText.of("ponderer.ui.custom_step.invalid", e.getMessage()));
			return null;
		}
	}
}
