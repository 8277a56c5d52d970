/*
 * Renders Java source expressions for values. Scalars, strings, enums, JSON trees, LocalizedText,
 * lists and maps become inline expressions. Any other object becomes a local variable, and its
 * declaration and field assignments collect in statements. value and fields recurse into each
 * other, so a nested object's declaration lands after its parent's declaration but before the
 * assignment that refers to it. Callers must place statements() ahead of any expression returned
 * for such objects. shortNames swaps qualified names for simple ones, and textScope chooses which
 * references use the text(...) helper.
 */
package com.cytadex.ponderer.exporter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Emits Java expressions for JSON-compatible values and generic scene structs. */
final class JavaValueEmitter {
	private static final Gson STRINGS = new GsonBuilder().disableHtmlEscaping().create();

	private final StringBuilder statements = new StringBuilder();
	private final boolean shortNames;
	private final String textScope;
	/**
	 * The counter is appended to generated variable names and shared by every struct this emitter
	 * renders, so names stay unique within its statements.
	 */
	private int next;

	JavaValueEmitter() {
		this(false);
	}

	JavaValueEmitter(boolean shortNames) {
		this(shortNames, null);
	}

	JavaValueEmitter(boolean shortNames, String textScope) {
		this.shortNames = shortNames;
		this.textScope = textScope;
	}

	private String type(String name) {
		if (!shortNames) {
			return name;
		}
		// These are plain substring replacements, so
		// "com.cytadex.ponderer.scene.DslScene.SceneSegment" becomes "DslScene.SceneSegment".
		return name.replace("com.cytadex.ponderer.scene.DslScene", "DslScene")
			.replace("com.cytadex.ponderer.scene.LocalizedText", "LocalizedText")
			.replace("java.util.Arrays", "Arrays")
			.replace("java.util.Map", "Map")
			.replace("com.google.gson.JsonParser", "JsonParser")
			.replace("com.google.gson.JsonObject", "JsonObject");
	}

	String statements() {
		return statements.toString();
	}

	/**
	 * Branch order matters: a referenced LocalizedText must be caught before the general
	 * LocalizedText case. Float 1.5 renders as "1.5f", Double 2.0 as "2.0d" and Long 7 as "7L".
	 * Booleans, Integers, Shorts and Bytes print bare.
	 */
	String value(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof String string) {
			return STRINGS.toJson(string);
		}
		if (value instanceof java.lang.Boolean || value instanceof Integer || value instanceof Short
			|| value instanceof Byte) {
			return value.toString();
		}
		if (value instanceof Float number) {
			return java.lang.Float.toString(number) + "f";
		}
		if (value instanceof Double number) {
			return java.lang.Double.toString(number) + "d";
		}
		if (value instanceof Long number) {
			return number + "L";
		}
		if (value instanceof Enum<?> constant) {
			return constant.getDeclaringClass().getCanonicalName() + "." + constant.name();
		}
		if (value instanceof JsonElement json) {
			// An empty JSON object becomes a constructor call rather than a parse of "{}".
			if (json.isJsonObject() && json.getAsJsonObject().isEmpty()) {
				return "new " + type("com.google.gson.JsonObject") + "()";
			}
			// Other JSON is reparsed at runtime from its compact text and then narrowed, so the
			// expression's static type is JsonObject or JsonArray. Primitives stay JsonElement.
			// For example, {"a":1} becomes JsonParser.parseString("{\"a\":1}").getAsJsonObject()
			// when short names are on.
			return type("com.google.gson.JsonParser") + ".parseString("
				+ STRINGS.toJson(json.toString()) + ")"
				+ (json.isJsonObject() ? ".getAsJsonObject()" : json.isJsonArray() ? ".getAsJsonArray()" : "");
		}
		if (value instanceof LocalizedText text && text.isReference()) {
			// Only references into the scoped resource use the short helper. With a null
			// textScope, references always go through LocalizedText.ref.
			if (text.resource().equals(textScope)) {
				return "text(" + value(text.key()) + ")";
			}
			return type("com.cytadex.ponderer.scene.LocalizedText") + ".ref("
				+ value(text.resource()) + ", " + value(text.key()) + ")";
		}
		if (value instanceof LocalizedText localized) {
			return type("com.cytadex.ponderer.scene.LocalizedText") + "."
				+ (localized.isPlain() ? "of(" + value(localized.resolve())
					: "ofMap(" + value(localized.getAllTranslations())) + ")";
		}
		if (value instanceof List<?> list) {
			// List.of is used only with short names and no null elements, because it rejects
			// nulls; otherwise the code uses Arrays.asList.
			return (shortNames && list.stream().noneMatch(java.util.Objects::isNull)
				? "List.of(" : type("java.util.Arrays") + ".asList(") + list.stream()
				.map(this::value).collect(java.util.stream.Collectors.joining(", ")) + ")";
		}
		if (value instanceof Map<?, ?> map) {
			// Entries are sorted by the string form of their keys, so the generated text does not
			// depend on the map's iteration order.
			return type("java.util.Map") + ".ofEntries(" + map.entrySet().stream()
				.sorted(java.util.Comparator.comparing(entry -> String.valueOf(entry.getKey())))
				.map(entry -> type("java.util.Map") + ".entry(" + value(entry.getKey()) + ", "
					+ value(entry.getValue()) + ")")
				.collect(java.util.stream.Collectors.joining(", ")) + ")";
		}

		// Fallback for other objects: the variable is named from the lowercased simple class name
		// plus the counter. For example, the first DslScene.CustomTag becomes customTag0, declared
		// as DslScene.CustomTag with short names.
		var simple = value.getClass().getSimpleName();
		var name = Character.toLowerCase(simple.charAt(0)) + simple.substring(1) + next++;
		var type = type(value.getClass().getCanonicalName());
		statements.append("        ").append(type).append(' ').append(name)
			.append(" = new ").append(type).append("();\n");
		fields(name, value, Set.of());
		return name;
	}

	/**
	 * Builds a default instance through the public no-arg constructor and writes assignments only
	 * for public instance fields that differ from it. Names in omitted are skipped. Transient
	 * fields are skipped too, except extensionData on a DslStep, and even that is skipped when it
	 * is an empty JSON object. Reflection failures become IllegalArgumentException.
	 */
	void fields(String name, Object value, Set<String> omitted) {
		try {
			var defaults = value.getClass().getConstructor().newInstance();
			for (var field : value.getClass().getFields()) {
				if (Modifier.isStatic(field.getModifiers()) || omitted.contains(field.getName())) {
					continue;
				}
				if (Modifier.isTransient(field.getModifiers()) && !(value instanceof DslScene.DslStep
					&& field.getName().equals("extensionData"))) {
					continue;
				}
				var fieldValue = field.get(value);
				if (Objects.equals(fieldValue, field.get(defaults)) || (fieldValue instanceof JsonElement json
					&& json.isJsonObject() && json.getAsJsonObject().isEmpty()
					&& field.getName().equals("extensionData"))) {
					continue;
				}
				var expression = value(fieldValue);
				statements.append("        ").append(name).append('.').append(field.getName())
					.append(" = ").append(expression).append(";\n");
			}
		} catch (ReflectiveOperationException error) {
			throw new IllegalArgumentException("Cannot emit " + String.valueOf(value.getClass()), error);
		}
	}
}
