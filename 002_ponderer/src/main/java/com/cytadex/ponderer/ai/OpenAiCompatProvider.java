/*
 * Sends chat-style model requests through AiWireTransport in "chat" mode. A plain generate call
 * builds a one-message Exchange with no tools and a runtime config made from the stored fields. It
 * then unwraps the reply through completeText, which throws when output was cut off at the token
 * limit. Native tool support is reported only when AiApiSupport recognises the base URL as
 * official OpenAI.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.Config;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class OpenAiCompatProvider implements LlmProvider {

    private final int maxTokens;
    private final String reasoningEffort;
    private final int requestTimeout;

    public OpenAiCompatProvider() {
        // Reads token limit, reasoning effort and request timeout from Config. The other
        // constructors default effort to "" and timeout to 300.
        this(Config.AI_MAX_TOKENS.get(), Config.AI_REASONING_EFFORT.get(), Config.AI_REQUEST_TIMEOUT_SECONDS.get());
    }

    public OpenAiCompatProvider(int maxTokens) {
        this(maxTokens, "");
    }

    public OpenAiCompatProvider(int maxTokens, String reasoningEffort) {
        this(maxTokens, reasoningEffort, 300);
    }

    public OpenAiCompatProvider(int maxTokens, String reasoningEffort, int requestTimeout) {
        this.maxTokens = maxTokens;
        this.reasoningEffort = reasoningEffort;
        this.requestTimeout = requestTimeout;
    }

    @Override
    public boolean supportsNativeTools(AiRuntimeConfig config) {
        return AiApiSupport.isOfficialOpenAi(config.baseUrl());
    }

    @Override
    public CompletableFuture<Reply> exchange(Exchange request, AiCancellationScope cancellation) {
        return AiWireTransport.exchange("chat", request, cancellation);
    }

    @Override
    public CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> userContent,
                                               String baseUrl, String apiKey, String model) {
        // Delegates to the overridden six-argument overload, so the interface default that calls
        // back into this method is never reached and no recursion occurs; the fresh scope cannot
        // be cancelled by the caller.
        return generate(systemPrompt, userContent, baseUrl, apiKey, model, new AiCancellationScope());
    }

    @Override
    public CompletableFuture<String> generate(String systemPrompt, List<ContentBlock> userContent,
                                              String baseUrl, String apiKey, String model,
                                              AiCancellationScope cancellation) {
        // Provider "openai", mode "chat" and "direct" are fixed, and maxTokens serves both as
        // config value and as the Exchange output limit.
        var config = new AiRuntimeConfig("openai", "chat", baseUrl, apiKey, model, maxTokens, "direct",
                reasoningEffort, requestTimeout);
        var request = new Exchange(systemPrompt,
                List.of(new Message("user", userContent, List.of(), "", "", null)),
                List.of(), config, false, maxTokens);
        // The false flag asks for no native tools, matching the empty tool list.
        return exchange(request, cancellation).thenApply(Reply::completeText);
    }
}
