/*
 * Prepares a scene plan for export into a target mod project and produces the Java text around it.
 * document copies the source scene and moves custom tags into the mod namespace. It relocates
 * structure ids through the plan's asset map and drops shared_text steps at every depth. members
 * wraps JavaSceneSources output in a class body that registers loadDocument with a runtime engine
 * and reloads it on prepare. extension produces the PonderExtensions stub that this generated body
 * calls. The target's mode decides whether the document id moves namespace, whether the scene is
 * editable, and whether Java members can be generated.
 */
package com.cytadex.ponderer.exporter;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;

final class LibExportSources {
	private LibExportSources() {
	}

	static boolean usesLib(JavaModuleScanResult.TargetProject target) {
		// Every mode except JAVA_SUPPORT uses the lib.
		return target.mode != JavaModuleExportRequest.Mode.JAVA_SUPPORT;
	}

	static String documentId(JavaModuleScanResult.TargetProject target, String id) {
		// Only JAVA_LIB rewrites the namespace: "ponderer:intro" with modId "mymod" gives
		// "mymod:intro". An id without a colon has indexOf -1, so the whole id is kept, and
		// "intro" also gives "mymod:intro".
		return target.mode == JavaModuleExportRequest.Mode.JAVA_LIB
			? target.modId + ":" + id.substring(id.indexOf(':') + 1) : id;
	}

	static String extensionPackage(JavaModuleScanResult.TargetProject target) {
		return target.basePackage + ".ponderext";
	}

	static String jsonPath(JavaModuleScanResult.TargetProject target, JavaModuleScanResult.ScenePlan plan) {
		// For example, className "IntroScene" with modId "mymod" gives
		// "/assets/mymod/ponderer/scenes/introscene.json".
		return "/assets/" + target.modId + "/ponderer/scenes/"
			+ plan.className.toLowerCase(java.util.Locale.ROOT) + ".json";
	}

	static DslScene document(JavaModuleScanResult.TargetProject target, JavaModuleScanResult.ScenePlan plan) {
		var result = SceneCodec.copy(plan.sourceScene);
		result.internalId = plan.sourceScene.identity();
		result.exported = true;
		result.pack = null;
		result.editable = target.mode == JavaModuleExportRequest.Mode.JAVA_LIB;
		result.id = documentId(target, result.id);
		// runtimeSource reads the already rewritten id, so it must come after the id assignment
		// above.
		result.runtimeSource = target.mode == JavaModuleExportRequest.Mode.JAVA_LIB ? result.id : null;
		// Maps each asset's source id to its target resource id; a later asset with the same
		// source id overwrites an earlier one.
		var relocated = new java.util.LinkedHashMap<String, String>();
		for (var asset : plan.structures) {
			relocated.put(asset.sourceId, asset.targetResourceId);
		}
		// A null structures list becomes an empty list rather than staying null.
		result.structures = result.structures == null ? java.util.List.of()
			: result.structures.stream().map(structureId -> relocate(structureId, relocated)).toList();
		result.structure = relocate(result.structure, relocated);
		var tags = new java.util.LinkedHashSet<String>();
		// Tags defined in customTags move into the mod namespace, and others are kept. The
		// LinkedHashSet keeps first-seen order and drops duplicates, such as two tags that
		// collapse to the same id. The marker tag is added last unless it is already present.
		for (var id : plan.tags) {
			tags.add(plan.customTags.containsKey(id) ? target.modId + ":" + id.substring(id.indexOf(':') + 1) : id);
		}
		tags.add(target.modId + ":ponderer_exported");
		result.tags = java.util.List.copyOf(tags);
		result.customTags = new java.util.LinkedHashMap<>();
		// Custom tag keys are rewritten the same way as tag ids. internalId falls back to the
		// original tag key when the definition has none.
		plan.customTags.forEach((tagId, definition) -> {
			var copy = new DslScene.CustomTag();
			copy.internalId = definition.internalId == null ? tagId : definition.internalId;
			copy.title = definition.title;
			copy.description = definition.description;
			copy.icon = definition.icon;
			result.customTags.put(target.modId + ":" + tagId.substring(tagId.indexOf(':') + 1), copy);
		});
		if (result.scenes != null) {
			for (int index = 0; index < result.scenes.size(); index++) {
				var segment = result.scenes.get(index);
				segment.structure = relocate(segment.structure, relocated);
				// Steps are filtered before relocation, so dropped shared_text steps are never
				// walked.
				segment.steps = exportedSteps(segment.steps);
				relocateSteps(segment.steps, relocated);
			}
		}
		return result;
	}

	/**
	 * Returns a new list without shared_text steps, matched case-insensitively, and recurses into
	 * each kept step's nested steps, replacing them on the step itself. Null entries stay in
	 * place, and a null list stays null.
	 */
	private static java.util.List<DslScene.DslStep> exportedSteps(
		java.util.List<DslScene.DslStep> steps) {
		if (steps == null) {
			return null;
		}
		var result = new java.util.ArrayList<DslScene.DslStep>();
		for (var step : steps) {
			if (step != null) {
				if ("shared_text".equalsIgnoreCase(step.type)) {
					continue;
				}
				step.steps = exportedSteps(step.steps);
			}
			result.add(step);
		}
		return result;
	}

	/** Relocates the structure of every step at every nesting depth; null steps are skipped. */
	private static void relocateSteps(java.util.List<DslScene.DslStep> steps,
		java.util.Map<String, String> relocated) {
		if (steps == null) {
			return;
		}
		for (var step : steps) {
			if (step != null) {
				step.structure = relocate(step.structure, relocated);
				relocateSteps(step.steps, relocated);
			}
		}
	}

	/**
	 * A bare id is prefixed with "ponderer:" only for the lookup, and an unmatched id comes back
	 * in its original form. For example, "bridge" maps to the target for "ponderer:bridge" if one
	 * exists; otherwise it stays "bridge". Null or blank ids are returned as they are.
	 */
	private static String relocate(String id, java.util.Map<String, String> relocated) {
		if (id == null || id.isBlank()) {
			return id;
		}
		return relocated.getOrDefault(id.contains(":") ? id : "ponderer:" + id, id);
	}

	/**
	 * JSON_LIB has no Java members. In the generated class, RUNTIME is declared before SOURCE
	 * because static fields initialize in declaration order and register needs the engine. prepare
	 * calls reload, which logs any RuntimeException and leaves DOCUMENT unchanged.
	 */
	static String members(JavaModuleScanResult.TargetProject target, JavaModuleScanResult.ScenePlan plan,
		DslScene document) {
		if (target.mode == JavaModuleExportRequest.Mode.JSON_LIB) {
			throw new IllegalArgumentException("JSON content has no generated Java members");
		}
		return """
		    private static final RuntimeEngine RUNTIME = createRuntime();
		    private static final EditableScenes.Registration SOURCE =
		        EditableScenes.register(RUNTIME, %s::loadDocument);
		    private static DslScene DOCUMENT;
		    private static RuntimeEngine createRuntime() {
		        var engine = RuntimeEngine.create(%s,
		            new AssetStructureSource(%s), IngredientResolver.NONE,
		            RegistrationContribution.NONE, () -> true);
		        %s.PonderExtensions.install(engine);
		        return engine;
		    }
		""".formatted(plan.className, quote(target.modId), quote(target.modId),
			extensionPackage(target)) + JavaSceneSources.members(document) + """

		    private static boolean reload() {
		        try { DOCUMENT = SOURCE.reload(); return true; }
		        catch (RuntimeException error) {
		            com.mojang.logging.LogUtils.getLogger().error("Java scene unavailable", error);
		            return false;
		        }
		    }
		    public static void prepare() { reload(); }
		    public static void close() { RUNTIME.close(); }

		""";
	}

	/**
	 * The generated createRuntime calls PonderExtensions.install from extensionPackage, so this
	 * stub must exist in that package for the generated class to compile.
	 */
	static String extension(JavaModuleScanResult.TargetProject target) {
		return """
		package %s;

		import com.cytadex.ponderer.runtime.api.RuntimeEngine;

		/** Handwritten extension point. The exporter creates this file once and never overwrites it. */
		public final class PonderExtensions {
		    private PonderExtensions() {}
		    public static void install(RuntimeEngine engine) {
		        // Register compiled custom steps and scene-boundary Java fragments here.
		        // Player enhancements are not requested by generated content.
		    }
		}
		""".formatted(extensionPackage(target));
	}

	/**
	 * Gson's JSON quoting doubles as a Java string literal; a null value becomes the text null.
	 */
	static String quote(String value) {
		return new com.google.gson.Gson().toJson(value);
	}
}
