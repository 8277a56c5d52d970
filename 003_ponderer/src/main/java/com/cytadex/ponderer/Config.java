/*
 * Declares the client settings as one NeoForge ModConfigSpec: each static field registers a key,
 * comment and default on the shared builder as the class initializes, and SPEC is built from all
 * of them at the end. Keys starting with "ai." are split on the dot by the builder, so they land
 * in an ai section of the file. Callers read the typed values through these fields once the spec
 * is loaded.
 */
package com.cytadex.ponderer;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The application's client config (config/ponderer-client.toml under the game directory). */
public final class Config {
    /**
     * Shared by every field below; static initializers run in textual order, so each value is
     * registered before SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DEFAULT_EDITABLE = BUILDER
            .comment("Whether scenes are editable when their document does not say.")
            .define("defaultEditable", true);

    public static final ModConfigSpec.BooleanValue DEFAULT_TEXT_PROGRESS = BUILDER
            .comment("Whether Ponder shows scene text progress by default.")
            .define("defaultTextProgress", false);

    /**
     * Only the string type is checked here, so whether the text is "native" or a valid number is
     * left to the code that reads it.
     */
    public static final ModConfigSpec.ConfigValue<String> EDITOR_UI_SCALE = BUILDER
            .comment("GUI scale of the scene editor: \"native\" or a scale number.")
            .define("editorUiScale", "native");

    public static final ModConfigSpec.BooleanValue PACK_ORPHAN_PROMPT = BUILDER
            .comment("Whether to prompt about scene packs whose source is gone.")
            .define("packOrphanPrompt", true);

    public static final ModConfigSpec.ConfigValue<String> AUTO_SYNC_SERVER_PONDERS = BUILDER
            .comment("Auto-sync scenes from the server: \"on\", \"off\", or \"auto\" (follow the local server).")
            .define("autoSyncServerPonders", "auto");

    /**
     * defineInRange bounds the value: here 1 to 100 turns, 12 by default.
     */
    public static final ModConfigSpec.IntValue AI_MAX_AGENT_TURNS = BUILDER
            .comment("Most tool-calling turns of one AI scene generation.")
            .defineInRange("ai.maxAgentTurns", 12, 1, 100);

    public static final ModConfigSpec.ConfigValue<String> AI_API_BASE_URL = BUILDER
            .comment("Base URL of the AI API, for example https://api.openai.com/v1.")
            .define("ai.apiBaseUrl", "https://api.openai.com/v1");

    public static final ModConfigSpec.ConfigValue<String> AI_API_KEY = BUILDER
            .comment("API key of the AI API.")
            .define("ai.apiKey", "");

    public static final ModConfigSpec.ConfigValue<String> AI_MODEL = BUILDER
            .comment("Model name sent to the AI API.")
            .define("ai.model", "");

    /**
     * Free text like editorUiScale; the spec accepts any string, not just the four listed.
     */
    public static final ModConfigSpec.ConfigValue<String> AI_WIRE_API = BUILDER
            .comment("Protocol of the AI API: \"chat\", \"responses\", \"anthropic\" or \"auto\".")
            .define("ai.wireApi", "auto");

    /**
     * An upper bound of Integer.MAX_VALUE leaves only the lower limit of 1 in force; the same
     * holds for maxRunTokens and contextTokens.
     */
    public static final ModConfigSpec.IntValue AI_MAX_TOKENS = BUILDER
            .comment("Most output tokens of one AI reply, reasoning included.")
            .defineInRange("ai.maxTokens", 65_536, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.ConfigValue<String> AI_REASONING_EFFORT = BUILDER
            .comment("Reasoning effort sent to the AI API; blank leaves it out.")
            .define("ai.reasoningEffort", "");

    /**
     * Caps one request, 1 s to an hour; AI_MAX_RUN_SECONDS caps the whole generation, 900 s by
     * default.
     */
    public static final ModConfigSpec.IntValue AI_REQUEST_TIMEOUT_SECONDS = BUILDER
            .comment("Seconds one AI request may take, reading the reply included.")
            .defineInRange("ai.requestTimeoutSeconds", 300, 1, 3600);

    public static final ModConfigSpec.BooleanValue AI_STREAMING = BUILDER
            .comment("Whether AI replies are streamed.")
            .define("ai.streaming", true);

    public static final ModConfigSpec.IntValue AI_MAX_RUN_SECONDS = BUILDER
            .comment("Seconds one AI scene generation may take in all.")
            .defineInRange("ai.maxRunSeconds", 900, 1, 86_400);

    public static final ModConfigSpec.IntValue AI_MAX_RUN_TOKENS = BUILDER
            .comment("Most tokens, input and output, one AI scene generation may use.")
            .defineInRange("ai.maxRunTokens", 524_288, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue AI_CONTEXT_TOKENS = BUILDER
            .comment("Context window of the model in tokens.")
            .defineInRange("ai.contextTokens", 131_072, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue AI_NO_PROGRESS_TURNS = BUILDER
            .comment("Turns without new evidence or draft changes after which an AI generation stops.")
            .defineInRange("ai.noProgressTurns", 4, 1, 100);

    /**
     * Built from what the builder holds at this point, so any new value must be declared above
     * this field.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
