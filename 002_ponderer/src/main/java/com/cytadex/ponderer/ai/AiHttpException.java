/*
 * Runtime exception for a rejected AI API HTTP response, carrying the status, a retry delay and
 * whether the rejection was a context-window overflow. rejected builds one after inspecting the
 * error body, and retryable and retryAfterSeconds let the caller decide whether and when to retry.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class AiHttpException extends RuntimeException {
    final int status;
    final long retryAfterSeconds;
    private final boolean contextOverflow;

    AiHttpException(int status, String message, String retryAfterHeader) {
        this(status, message, retryAfterHeader, false);
    }

    private AiHttpException(int status, String message, String retryAfterHeader, boolean contextOverflow) {
        super("AI API HTTP " + status + ": " + message);
        this.status = status;
        this.contextOverflow = contextOverflow;
        // Retry-After is either delta-seconds or an HTTP date
        long seconds = 0;
        try {
            // Long.parseLong also throws NumberFormatException on a null header, so null goes to
            // the date branch, whose parse failure leaves seconds at 0.
            seconds = Long.parseLong(retryAfterHeader);
        } catch (NumberFormatException ignored) {
            try {
                seconds = Duration.between(Instant.now(),
                        ZonedDateTime.parse(retryAfterHeader, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant())
                        .getSeconds();
            } catch (RuntimeException ignored2) {
            }
        }
        // A date in the past gives a negative delta, which is clamped to 0 like an absent or
        // unparseable header.
        retryAfterSeconds = Math.max(0, seconds);
    }

    boolean retryable() {
        // 408, 429 and every 5xx status count as transient; other statuses such as 400 or 401 do
        // not.
        return status == 408 || status == 429 || status >= 500;
    }

    boolean contextOverflow() {
        return contextOverflow;
    }

    static AiHttpException rejected(int status, String retryAfterHeader, String responseBody) {
        boolean contextOverflow = false;
        try {
            JsonObject root = JsonParser.parseString(responseBody).getAsJsonObject();
            // Accepts both {"error": {...}} and a bare error object; an unparseable or non-object
            // body leaves the flag false.
            JsonObject error = root.get("error") instanceof JsonObject nested ? nested : root;
            contextOverflow = isContextOverflow(error);
        } catch (RuntimeException ignored) {
        }
        // The response body is not copied into the message, and the overflow flag is kept only for
        // 400, 413 and 422, so an overflow-looking body on another status yields false.
        return new AiHttpException(status, contextOverflow
                ? "context capacity exceeded"
                : "request rejected; check protocol, model, credentials and service availability",
                retryAfterHeader, contextOverflow && (status == 400 || status == 413 || status == 422));
    }

    private static boolean isContextOverflow(JsonObject error) {
        for (String key : List.of("code", "type")) {
            JsonElement value = error.get(key);
            if (value != null && value.isJsonPrimitive() && Set.of(
                    "context_length_exceeded",
                    "context_window_exceeded",
                    "prompt_too_long").contains(value.getAsString())) {
                return true;
            }
        }
        // Falls back to the message text when the type is the generic invalid_request_error.
        if (error.has("type") && "invalid_request_error".equals(error.get("type").getAsString())
                && error.has("message")) {
            return error.get("message").getAsString().toLowerCase(Locale.ROOT)
                    .startsWith("prompt is too long");
        }
        return false;
    }
}
