/*
 * Bundles everything one step's build call receives: the Ponder scene builder and utilities, the
 * scene and step ids, the named world sections and entity links, a shared state map, and the
 * action context.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;

public record StepBuildContext(
	SceneBuilder builder,
	SceneBuildingUtil util,
	String sceneId,
	String stepId,
	Map<String, ElementLink<WorldSectionElement>> sections,
	Map<String, List<ElementLink<EntityElement>>> entities,
	Map<String, Object> state,
	PonderActions.Context actions
) {
}
