/*
 * Defines a tool the scene agent can call. Name, description and JSON input schema describe it to
 * the model, and execute runs it against the shared AgentContext under a cancellation scope. It
 * returns a ToolExecution holding a JSON result, any images and, for a submission, the scene.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;
import com.cytadex.ponderer.ponder.DslScene;

import java.util.List;

import javax.annotation.Nullable;

public interface AgentTool {
    record ToolExecution(JsonObject result, List<LlmProvider.ContentBlock.Image> images,
                         @Nullable DslScene submittedScene) {
        /**
         * Plain results carry no images and no submitted scene. The image overload copies its
         * list.
         */
        public static ToolExecution result(JsonObject result) {
            return new ToolExecution(result, List.of(), null);
        }

        public static ToolExecution result(JsonObject result, List<LlmProvider.ContentBlock.Image> images) {
            return new ToolExecution(result, List.copyOf(images), null);
        }

        public static ToolExecution submitted(JsonObject result, DslScene scene) {
            return new ToolExecution(result, List.of(), scene);
        }
    }

    String name();

    String description();

    JsonObject inputSchema();

    /**
     * Both flags are false unless a tool overrides them, and exclusive() follows terminal() unless
     * overridden.
     */
    default boolean terminal() { return false; }

    default boolean parallelSafe() { return false; }

    /** By default only terminal tools are exclusive. */
    default boolean exclusive() { return terminal(); }

    ToolExecution execute(AgentContext context, JsonObject arguments, AiCancellationScope cancellation);
}
