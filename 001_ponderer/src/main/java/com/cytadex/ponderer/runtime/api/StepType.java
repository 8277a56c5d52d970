package com.cytadex.ponderer.runtime.api;

/**
 * A step owns its codec and therefore its encoded parameter type. The
 * registry never needs to cast or interpret another step's parameters.
 */
public interface StepType<P> {
	StepCodec<P> codec();

	/**
	 * Defaults to editable with a blank label. The registry shows the step id in place of a blank
	 * label.
	 */
	default boolean editableParameters() {
		return true;
	}

	default String editorLabel() {
		return "";
	}

	void build(P parameters, StepBuildContext context);
}
