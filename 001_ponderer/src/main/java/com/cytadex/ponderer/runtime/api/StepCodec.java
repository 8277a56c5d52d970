package com.cytadex.ponderer.runtime.api;

import com.google.gson.JsonObject;

/** Converts step parameters between DSL JSON and a typed parameter object. */
public interface StepCodec<P> {
	/**
	 * Throwing here rejects the parameters. validateParameters relies on that.
	 */
	P decode(JsonObject parameters);

	JsonObject encode(P parameters);
}
