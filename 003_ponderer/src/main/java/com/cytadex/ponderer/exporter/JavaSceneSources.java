/*
 * Turns a scene document into Java source text. members writes a loadDocument method that fills a
 * DslScene from emitted field assignments, and one sceneN method per segment that rebuilds its
 * steps through JavaScene builder calls. Each step becomes one chained statement. If its type
 * matches an annotated action and its vector fields fit, it calls that typed action method. Other
 * built-in types use a raw call, and custom types use javaStep. Step fields that the chosen call
 * does not consume go through a fields(...) prefix. JavaValueEmitter renders every literal, with
 * the document id as its text scope.
 */
package com.cytadex.ponderer.exporter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.cytadex.ponderer.runtime.api.JavaScene;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.scene.SceneStepTypes;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/** Generates Java source members that rebuild a scene document through the JavaScene builder. */
final class JavaSceneSources {
	/**
	 * CODEC turns a step into a JsonObject, so leftover fields can be found by removing the ones a
	 * call consumes. LocalizedText values are serialized through their own adapter.
	 */
	private static final Gson CODEC = new GsonBuilder().disableHtmlEscaping()
		.registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
	/**
	 * Maps each public JavaScene.Step method carrying an Action annotation by its type string.
	 * toUnmodifiableMap throws IllegalStateException during class initialization if two methods
	 * declare the same type. Lookups below use the lowercased step type.
	 */
	private static final Map<String, Method> ACTIONS = java.util.Arrays.stream(JavaScene.Step.class.getMethods())
		.filter(method -> method.isAnnotationPresent(JavaScene.Action.class))
		.collect(java.util.stream.Collectors.toUnmodifiableMap(
			method -> method.getAnnotation(JavaScene.Action.class).type(), method -> method));

	private JavaSceneSources() {
	}

	/**
	 * The metadata emitter writes assignments for every non-default document field except scenes;
	 * scenes is assigned from the list of sceneN() calls instead. Emitters scoped to document.id
	 * render references into that resource as text("..."), which is the helper generated here.
	 */
	static String members(DslScene document) {
		var metadata = new JavaValueEmitter(true, document.id);
		metadata.fields("document", document, Set.of("scenes"));
		var source = new StringBuilder("""
		    private static LocalizedText text(String key) {
		        return LocalizedText.ref(%s, key);
		    }

		    private static DslScene loadDocument() {
		        var document = new DslScene();
		""".formatted(metadata.value(document.id)));
		// The collected statements can only be appended after the header. They were gathered by
		// fields() above, and value(document.id) adds none because it renders a string.
		source.append(metadata.statements());
		if (document.scenes == null) {
			source.append("        document.scenes = null;\n");
		} else {
			// Arrays.asList is used when any scene is null, because List.of rejects null elements.
			// For example, scenes [a, null] emit Arrays.asList(scene1(), scene2()).
			source.append(document.scenes.stream().anyMatch(java.util.Objects::isNull)
				? "        document.scenes = Arrays.asList(" : "        document.scenes = List.of(");
			for (int index = 0; index < document.scenes.size(); index++) {
				if (index > 0) {
					source.append(", ");
				}
				// Method numbers are one-based, so list index 0 calls scene1(), matching the
				// methods generated below.
				source.append("scene").append(index + 1).append("()");
			}
			source.append(");\n");
		}
		source.append("        return document;\n    }\n\n");
		if (document.scenes != null) {
			for (int index = 0; index < document.scenes.size(); index++) {
				var segment = document.scenes.get(index);
				var values = new JavaValueEmitter(true, document.id);
				source.append("    private static DslScene.SceneSegment scene").append(index + 1).append("() {\n");
				// A null segment still gets a method that returns null, so every list position
				// keeps a matching sceneN() call.
				if (segment == null) {
					source.append("        return null;\n    }\n\n");
					continue;
				}
				source.append("        var scene = new JavaScene(").append(values.value(segment.id)).append(", ")
					.append(values.value(segment.title)).append(");\n");
				if (segment.steps != null) {
					for (var step : segment.steps) {
						source.append(step(step, document.id));
					}
				}
				// With neither explicitInitialization nor structure set, build() can usually be
				// returned directly. A null steps list still needs a local segment, so steps can
				// be reset to null after build() has run with no step calls.
				if (segment.explicitInitialization == null && segment.structure == null) {
					if (segment.steps == null) {
						source.append("        var segment = scene.build();\n"
							+ "        segment.steps = null;\n        return segment;\n");
					} else {
						source.append("        return scene.build();\n");
					}
				} else {
					source.append("        var segment = scene.build();\n");
					if (segment.explicitInitialization != null) {
						source.append("        segment.explicitInitialization = ")
							.append(segment.explicitInitialization).append(";\n");
					}
					if (segment.structure != null) {
						source.append("        segment.structure = ").append(values.value(segment.structure))
							.append(";\n");
					}
					if (segment.steps == null) {
						source.append("        segment.steps = null;\n");
					}
					source.append("        return segment;\n");
				}
				source.append("    }\n\n");
			}
		}
		return source.toString();
	}

	/**
	 * A null step becomes emptyStep(). extra starts as the whole step in JSON, without id and
	 * type. Each field a call consumes is removed, and whatever remains is passed through
	 * .fields(...). A TRUE attachKeyFrame is removed because .keyframe() expresses it; any other
	 * value stays in extra.
	 */
	private static String step(DslScene.DslStep step, String textScope) {
		if (step == null) {
			return "        scene.emptyStep();\n";
		}
		var values = new JavaValueEmitter(true, textScope);
		var extra = CODEC.toJsonTree(step).getAsJsonObject();
		extra.remove("id");
		extra.remove("type");
		if (java.lang.Boolean.TRUE.equals(step.attachKeyFrame)) {
			extra.remove("attachKeyFrame");
		}
		// Locale.ROOT keeps lowercasing independent of the default locale. A null type becomes "",
		// which takes the javaStep branch unless "" is an action or built-in type.
		var normalized = step.type == null ? "" : step.type.toLowerCase(java.util.Locale.ROOT);
		var action = ACTIONS.get(normalized);
		String invocation;
		// Each name in Action.fields is read from the DslStep public field of that name and
		// rendered for the parameter at the same index, so names and parameter types must line up.
		// For example, Integer elements [1, 2, 3] for a BlockPos parameter become new BlockPos(1,
		// 2, 3).
		if (action != null && compatible(action, step)) {
			var fields = action.getAnnotation(JavaScene.Action.class).fields();
			var args = new ArrayList<String>();
			try {
				for (int index = 0; index < fields.length; index++) {
					var value = DslScene.DslStep.class.getField(fields[index]).get(step);
					args.add(argument(action.getParameterTypes()[index], value, values));
					extra.remove(fields[index]);
				}
			} catch (ReflectiveOperationException error) {
				throw new IllegalArgumentException("Cannot emit step " + step.id, error);
			}
			invocation = action.getName() + "(" + String.join(", ", args) + ")";
		} else if (SceneStepTypes.BUILTIN.contains(normalized)) {
			invocation = "raw(" + values.value(step.type) + ", " + values.value(extra) + ")";
			extra = new JsonObject();
		} else {
			// parameters is the javaStep argument, so it is dropped from extra to avoid writing it
			// twice.
			extra.remove("parameters");
			invocation = "javaStep(" + values.value(step.type) + ", "
				+ values.value(step.parameters) + ")";
		}
		// For example, a keyframed built-in step with no typed action yields
		// "scene.keyframe().raw(...);". A step with leftovers but no keyframe yields
		// "scene.fields(...).action(...);".
		return "        scene" + (extra.isEmpty() ? "" : ".fields(" + values.value(extra) + ")")
			+ (java.lang.Boolean.TRUE.equals(step.attachKeyFrame) ? ".keyframe()" : "")
			+ "." + invocation + ";\n";
	}

	/**
	 * Rejects the typed action when a BlockPos or Vec3 parameter's field is non-null but is not a
	 * three-element list free of nulls. For example, [1, 2] or [1, null, 3] send the step to raw
	 * or javaStep. A null value still counts as compatible.
	 */
	private static boolean compatible(Method action, DslScene.DslStep step) {
		var fields = action.getAnnotation(JavaScene.Action.class).fields();
		try {
			for (int index = 0; index < fields.length; index++) {
				var type = action.getParameterTypes()[index];
				var value = DslScene.DslStep.class.getField(fields[index]).get(step);
				if ((type == BlockPos.class || type == Vec3.class) && value != null
					&& (!(value instanceof List<?> vector) || vector.size() != 3
						|| vector.stream().anyMatch(java.util.Objects::isNull))) {
					return false;
				}
			}
		} catch (ReflectiveOperationException error) {
			throw new IllegalArgumentException("Invalid JavaScene action " + action, error);
		}
		return true;
	}

	/**
	 * A list for a BlockPos or Vec3 parameter becomes a constructor call, with each element
	 * rendered by the emitter. Every other value, including null, goes through value().
	 */
	private static String argument(Class<?> type, Object value, JavaValueEmitter values) {
		if (value instanceof List<?> vector && (type == BlockPos.class || type == Vec3.class)) {
			return "new " + type.getSimpleName() + "(" + vector.stream()
				.map(values::value).collect(java.util.stream.Collectors.joining(", ")) + ")";
		}
		return values.value(value);
	}
}
