/*
 * Helpers that pick request parameters for chat-completion endpoints and build the error raised
 * when output hits the token limit.
 */
package com.cytadex.ponderer.ai;

import java.net.URI;
import java.util.Locale;

final class AiApiSupport {
    private AiApiSupport() {}

    static boolean isOfficialOpenAi(String baseUrl) {
        return "api.openai.com".equalsIgnoreCase(URI.create(baseUrl).getHost());
    }

    static String chatTokenParameter(String baseUrl, String model) {
        String id = model.toLowerCase(Locale.ROOT);
        // "o3-mini" and "o1" count as reasoning models, while "o10" does not, because the digit
        // must be followed by "-", "." or nothing. "max_tokens" is used only off the official host
        // and for non-reasoning models.
        boolean reasoningModel = id.startsWith("gpt-5")
                || id.startsWith("gpt-6")
                || id.matches("o[1-9](?:[-.].*)?");
        return !isOfficialOpenAi(baseUrl) && !reasoningModel ? "max_tokens" : "max_completion_tokens";
    }

    static RuntimeException outputLimitExceeded() {
        return new IllegalStateException("AI output was cut off by the token limit. Increase ai.maxTokens "
                + "within your model's output limit or lower reasoning effort; the budget includes reasoning tokens.");
    }
}
