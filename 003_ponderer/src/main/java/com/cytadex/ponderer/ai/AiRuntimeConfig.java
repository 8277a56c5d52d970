package com.cytadex.ponderer.ai;

/**
 * Resolved AI settings of one run. wireApi is the protocol (chat, responses or anthropic),
 * toolCalling how the model is asked ("direct": a plain reply without tool calls).
 */
public record AiRuntimeConfig(String provider, String wireApi, String baseUrl, String apiKey,
                              String model, int maxTokens, String toolCalling,
                              String reasoningEffort, int requestTimeoutSeconds) {
    public boolean hasApiKey() {
        return apiKey != null && !apiKey.isBlank();
    }

    /** Where the settings came from; they are always the mod's own settings. */
    public String source() {
        return "settings";
    }
}
