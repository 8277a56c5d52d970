package com.cytadex.ponderer.ai;

/** Finds the JSON object in a model's text reply. */
final class LlmJsonSupport {
    private LlmJsonSupport() {
    }

    /** The text of a fenced block when there is one, then from its first "{" to its last "}". */
    static String extractJson(String text) {
        String body = text == null ? "" : text;
        int fence = body.indexOf("```");
        if (fence >= 0) {
            int start = body.indexOf('\n', fence);
            int end = start < 0 ? -1 : body.indexOf("```", start);
            if (end > start) body = body.substring(start + 1, end);
        }
        int open = body.indexOf('{');
        int close = body.lastIndexOf('}');
        if (open < 0 || close < open) throw new IllegalArgumentException("The reply holds no JSON object");
        return body.substring(open, close + 1);
    }

    /** Drops a byte order mark and commas that stand right before a closing bracket. */
    static String cleanJson(String json) {
        return json.replace("\uFEFF", "").replaceAll(",(\\s*[}\\]])", "$1");
    }
}
