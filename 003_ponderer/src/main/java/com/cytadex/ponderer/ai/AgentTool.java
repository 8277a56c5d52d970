/*
 * Contract for a tool the AI agent can call: a name, a description and a JSON input schema
 * describe it to the model, and execute runs it against the shared AgentContext under the run's
 * cancellation scope. Flags tell the caller whether a call ends the run, may run alongside others,
 * or must run alone; by default a tool is neither parallel-safe nor terminal, and is exclusive
 * only when terminal. ToolExecution carries the JSON result, optional images and a scene when the
 * tool submitted one.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;
import com.cytadex.ponderer.scene.DslScene;

import java.util.List;

import javax.annotation.Nullable;

public interface AgentTool {
    String name();
    String description();
    JsonObject inputSchema();
    default boolean terminal() { return false; }
    default boolean parallelSafe() { return false; }
    /**
     * Terminal tools are exclusive unless a tool overrides this.
     */
    default boolean exclusive() { return terminal(); }
    ToolExecution execute(AgentContext context, JsonObject arguments,
                          AiCancellationScope cancellation);

    /**
     * submittedScene is non-null only via submitted; the two result factories leave it null, and
     * the one taking images stores an immutable copy of them.
     */
    record ToolExecution(JsonObject result, List<LlmProvider.ContentBlock.Image> images,
                         @Nullable DslScene submittedScene) {
        public static ToolExecution result(JsonObject result) {
            return new ToolExecution(result, List.of(), null);
        }

        public static ToolExecution result(JsonObject result,
                                           List<LlmProvider.ContentBlock.Image> images) {
            return new ToolExecution(result, List.copyOf(images), null);
        }

        public static ToolExecution submitted(JsonObject result, DslScene scene) {
            return new ToolExecution(result, List.of(), scene);
        }
    }
}
