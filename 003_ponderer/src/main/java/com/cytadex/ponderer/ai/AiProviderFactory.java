/*
 * Maps the configured wire protocol to one of three model backends.
 */
package com.cytadex.ponderer.ai;

/** Hands out the model backend for the wire protocol of the resolved settings. */
public final class AiProviderFactory {
    private AiProviderFactory() {
    }

    public static LlmProvider create(AiRuntimeConfig config) {
        // Exact, case-sensitive match: only "anthropic" and "responses" get their own backend, and
        // any other value, "chat" or "auto" included, falls to the OpenAI-compatible one; all
        // three take the same three settings.
        return switch (config.wireApi()) {
            case "anthropic" -> new AnthropicProvider(config.maxTokens(), config.reasoningEffort(),
                    config.requestTimeoutSeconds());
            case "responses" -> new OpenAiResponsesProvider(config.maxTokens(), config.reasoningEffort(),
                    config.requestTimeoutSeconds());
            default -> new OpenAiCompatProvider(config.maxTokens(), config.reasoningEffort(),
                    config.requestTimeoutSeconds());
        };
    }
}
