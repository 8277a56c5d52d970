/*
 * Turns the mod's client config values into one AiRuntimeConfig. Text settings are trimmed, and
 * the wire protocol is filled in whenever the configured value is not chat, responses or
 * anthropic.
 */
package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.Config;

import java.net.URI;
import java.util.Locale;

/** Reads the AI settings of the mod's client config into an AiRuntimeConfig. */
public final class AiRuntimeConfigResolver {
    private AiRuntimeConfigResolver() {
    }

    public static AiRuntimeConfig resolve() {
        String baseUrl = Config.AI_API_BASE_URL.get().trim();
        String wireApi = Config.AI_WIRE_API.get().trim().toLowerCase(Locale.ROOT);
        // "auto" picks the Anthropic protocol for an anthropic.com host, chat completions otherwise.
        if (!"chat".equals(wireApi) && !"responses".equals(wireApi) && !"anthropic".equals(wireApi)) {
            // Any unrecognised value takes this path, not only "auto". A base URL that does not
            // parse, or has no host, gives an empty host and therefore chat.
            wireApi = host(baseUrl).endsWith("anthropic.com") ? "anthropic" : "chat";
        }
        // The provider is derived from the protocol: anthropic only for the anthropic wire API,
        // and openai for both chat and responses. Tool calling is fixed to "direct".
        return new AiRuntimeConfig("anthropic".equals(wireApi) ? "anthropic" : "openai", wireApi, baseUrl,
                Config.AI_API_KEY.get().trim(), Config.AI_MODEL.get().trim(), Config.AI_MAX_TOKENS.get(),
                "direct", Config.AI_REASONING_EFFORT.get().trim(), Config.AI_REQUEST_TIMEOUT_SECONDS.get());
    }

    /**
     * Never throws: a malformed URL and a URL without a host both give "".
     */
    private static String host(String baseUrl) {
        try {
            String host = URI.create(baseUrl).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException invalid) {
            return "";
        }
    }
}
