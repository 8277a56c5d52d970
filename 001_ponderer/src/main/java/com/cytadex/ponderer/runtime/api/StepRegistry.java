/*
 * Keeps two concurrent maps keyed by namespaced id: step types, and tokens for optional
 * capabilities. Registration returns an AutoCloseable that undoes only that exact registration.
 * Validating or building a step looks up its type, deep-copies the JSON parameters (null becomes
 * an empty object), decodes them with the type's own codec, and for build, passes the decoded
 * value to the type. Editor queries filter and label types without decoding anything.
 */
package com.cytadex.ponderer.runtime.api;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class StepRegistry {
	private final Map<String, Object> capabilities = new ConcurrentHashMap<>();
	private final Map<String, StepType<?>> types = new ConcurrentHashMap<>();

	public AutoCloseable register(String id, StepType<?> type) {
		// The id must be lowercase namespace:path. For example "mymod:spin/fast" passes, while
		// "spin" fails because it has no colon.
		if (id == null || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
			throw new IllegalArgumentException("Custom step needs a namespaced id: " + id);
		Objects.requireNonNull(type);
		// putIfAbsent makes the duplicate check and the insert one atomic step under concurrent
		// registration.
		if (types.putIfAbsent(id, type) != null)
			throw new IllegalArgumentException("Duplicate step: " + id);
		// The two-argument remove deletes the entry only while it still maps to this same type, so
		// a stale handle cannot drop a later registration under the same id.
		return () -> types.remove(id, type);
	}

	/** Declares an optional capability. A present registration provides it. */
	public AutoCloseable provideCapability(String id) {
		if (id == null || !id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))
			throw new IllegalArgumentException("Capability needs a namespaced id: " + id);
		if (id.startsWith("pondererlib:"))
			throw new IllegalArgumentException("Core capabilities cannot be overridden: " + id);
		// A fresh token identity lets the returned handle remove only this registration.
		Object token = new Object();
		if (capabilities.putIfAbsent(id, token) != null)
			throw new IllegalArgumentException("Duplicate capability: " + id);
		return () -> capabilities.remove(id, token);
	}

	public boolean providesCapability(String id) {
		return capabilities.containsKey(id);
	}

	public void clear() {
		types.clear();
		capabilities.clear();
	}

	public boolean contains(String id) {
		return types.containsKey(id);
	}

	/** Step types whose parameters may be edited in the scene editor. */
	public List<String> editableTypes() {
		return types.entrySet().stream()
			.filter(entry -> entry.getValue().editableParameters())
			.map(Map.Entry::getKey)
			.sorted()
			.toList();
	}

	public boolean editableParameters(String id) {
		StepType<?> type = types.get(id);
		return type != null && type.editableParameters();
	}

	public String editorLabel(String id) {
		StepType<?> type = types.get(id);
		// A blank or default label falls back to the raw id.
		return type == null || type.editorLabel().isBlank() ? id : type.editorLabel();
	}

	/** Registers a Java-only typed step; users cannot create or edit its parameters. */
	public AutoCloseable registerJava(String id, String label, Consumer<StepBuildContext> build) {
		Objects.requireNonNull(build);
		Objects.requireNonNull(label);
		return register(id, new StepType<JsonObject>() {
			@Override
			public StepCodec<JsonObject> codec() {
				return new StepCodec<>() {
					@Override
					public JsonObject decode(JsonObject parameters) {
						// Both directions return a copy, so the result never shares a JSON tree
						// with the input.
						return parameters.deepCopy();
					}

					@Override
					public JsonObject encode(JsonObject parameters) {
						return parameters.deepCopy();
					}
				};
			}

			@Override
			public boolean editableParameters() {
				return false;
			}

			@Override
			public String editorLabel() {
				return label;
			}

			@Override
			public void build(JsonObject parameters, StepBuildContext context) {
				// The parameters are ignored; only the context reaches the consumer.
				build.accept(context);
			}
		});
	}

	public void validateParameters(String id, JsonObject parameters) {
		StepType<?> type = types.get(id);
		if (type == null)
			throw new IllegalArgumentException("Unknown step " + id);
		// Validation is just decoding: any codec exception propagates unwrapped, and the decoded
		// value is discarded.
		type.codec().decode(parameters == null ? new JsonObject() : parameters.deepCopy());
	}

	public void build(String id, JsonObject parameters, StepBuildContext context) {
		StepType<?> type = types.get(id);
		if (type == null)
			throw new IllegalArgumentException("Unknown step " + id + " in scene "
				+ context.sceneId() + ", step " + context.stepId());
		try {
			// Only failures inside this try are wrapped with the scene/step prefix; the
			// unknown-step error above is thrown as is.
			buildTyped(type, parameters == null ? new JsonObject() : parameters.deepCopy(), context);
		} catch (RuntimeException error) {
			throw new IllegalArgumentException(context.sceneId() + "/" + context.stepId()
				+ ": custom step " + id + ": " + error.getMessage(), error);
		}
	}

	/**
	 * The type parameter captures the wildcard so the decoded P is handed to build of the same
	 * StepType without a cast.
	 */
	private static <P> void buildTyped(StepType<P> type, JsonObject parameters, StepBuildContext context) {
		type.build(type.codec().decode(parameters), context);
	}
}
