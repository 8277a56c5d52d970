package com.cytadex.ponderer.ai;

import java.net.http.HttpClient;
import java.time.Duration;

/** The HTTP client shared by the AI wire exchanges. */
final class HttpClientFactory {
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(30))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private HttpClientFactory() {
    }

    static HttpClient get() {
        return CLIENT;
    }
}
