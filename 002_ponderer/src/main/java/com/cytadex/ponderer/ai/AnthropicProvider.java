/*
 * Adapts the Anthropic Messages API to LlmProvider by sending every exchange through
 * AiWireTransport with the "anthropic" protocol. The token limit, reasoning effort and timeout are
 * fixed at construction, by default from Config, and generate wraps one user turn in a tool-free
 * Exchange and completes with the reply text.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.Config;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Anthropic Messages API provider.
 */
public class AnthropicProvider implements LlmProvider {

    private final int maxTokens;
    private final String reasoningEffort;
    private final int requestTimeout;

    /**
     * Config is read once here, so later config changes do not affect an existing instance.
     */
    public AnthropicProvider() {
        this(Config.AI_MAX_TOKENS.get(), Config.AI_REASONING_EFFORT.get(),
                Config.AI_REQUEST_TIMEOUT_SECONDS.get());
    }

    public AnthropicProvider(int maxTokens) {
        this(maxTokens, "");
    }

    public AnthropicProvider(int maxTokens, String reasoningEffort) {
        // Without an explicit timeout, 300 seconds is used; the one-argument form also sends no
        // reasoning effort.
        this(maxTokens, reasoningEffort, 300);
    }

    public AnthropicProvider(int maxTokens, String reasoningEffort, int requestTimeout) {
        this.maxTokens = maxTokens;
        this.reasoningEffort = reasoningEffort;
        this.requestTimeout = requestTimeout;
    }

    /**
     * Native tools are reported as supported whatever the config.
     */
    @Override public boolean supportsNativeTools(AiRuntimeConfig config) { return true; }

    @Override
    public CompletableFuture<Reply> exchange(Exchange request,
                                             AiCancellationScope cancellation) {
        return AiWireTransport.exchange("anthropic", request, cancellation);
    }

    @Override
    public CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> content,
                                               String baseUrl, String apiKey, String model) {
        return generate(
                systemPrompt, content, baseUrl, apiKey, model, new AiCancellationScope());
    }

    /**
     * Combines the arguments with the stored settings. nativeTools is false and the tool list is
     * empty, so no tool definitions are sent and the reply carries no replay.
     */
    @Override
    public CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> content,
                                              String baseUrl, String apiKey, String model,
                                              AiCancellationScope cancellation) {
        AiRuntimeConfig config = new AiRuntimeConfig("anthropic", "anthropic", baseUrl, apiKey,
                model, maxTokens, "direct", reasoningEffort, requestTimeout);
        return exchange(new Exchange(systemPrompt,
                List.of(new Message("user", content, List.of(), "", "", null)), List.of(), config,
                false, maxTokens), cancellation).thenApply(Reply::completeText);
    }
}
