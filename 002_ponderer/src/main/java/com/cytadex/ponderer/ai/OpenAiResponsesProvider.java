/*
 * Sends model requests through AiWireTransport in "responses" mode, mirroring the chat provider. A
 * plain generate call wraps the content in a single user message with no tools, builds the runtime
 * config from the stored fields, and returns the text via completeText. That call throws if the
 * reply hit the output limit. Unlike the chat provider, it reports native tool support for every
 * config and has no constructor reading Config.
 */
package com.cytadex.ponderer.ai;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class OpenAiResponsesProvider implements LlmProvider {

    private final int maxTokens;
    private final String reasoningEffort;
    private final int requestTimeout;

    public OpenAiResponsesProvider(int maxTokens) {
        // Empty reasoning effort and a 300 timeout are the defaults.
        this(maxTokens, "");
    }

    public OpenAiResponsesProvider(int maxTokens, String reasoningEffort) {
        this(maxTokens, reasoningEffort, 300);
    }

    public OpenAiResponsesProvider(int maxTokens, String reasoningEffort, int requestTimeout) {
        this.maxTokens = maxTokens;
        this.reasoningEffort = reasoningEffort;
        this.requestTimeout = requestTimeout;
    }

    @Override
    public boolean supportsNativeTools(AiRuntimeConfig config) {
        // True regardless of base URL or other config.
        return true;
    }

    @Override
    public CompletableFuture<Reply> exchange(Exchange request, AiCancellationScope cancellation) {
        return AiWireTransport.exchange("responses", request, cancellation);
    }

    @Override
    public CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> userContent,
                                               String baseUrl, String apiKey, String model) {
        // Routes to the overridden six-argument overload instead of the interface default,
        // avoiding a call back into this method.
        return generate(systemPrompt, userContent, baseUrl, apiKey, model, new AiCancellationScope());
    }

    @Override
    public CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> userContent,
                                              String baseUrl, String apiKey, String model,
                                              AiCancellationScope cancellation) {
        // Only the mode "responses" differs from the chat provider's config.
        var config = new AiRuntimeConfig("openai", "responses", baseUrl, apiKey, model, maxTokens, "direct",
                reasoningEffort, requestTimeout);
        var request = new Exchange(systemPrompt,
                List.of(new Message("user", userContent, List.of(), "", "", null)),
                List.of(), config, false, maxTokens);
        return exchange(request, cancellation).thenApply(Reply::completeText);
    }
}
