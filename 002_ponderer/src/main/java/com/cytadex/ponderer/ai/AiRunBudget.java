/*
 * Tracks the limits of one AI run: wall-clock time, total tokens, context size and turns without
 * progress. Each limit is read from Config once, at construction, and falls back to a built-in
 * default when that fails. Callers estimate a request with estimateRequest and get a capped output
 * size from outputAllowance. They then record the reply with account, or a failure with
 * failedAttempt, and call progress after each turn's tool results. Exhausted context or budget, or
 * too many stalled turns, stops the run by throwing AiRunStoppedException, and summary reports the
 * counters.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;
import com.cytadex.ponderer.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntSupplier;

final class AiRunBudget {
    private final long started = System.nanoTime();
    private final int seconds = setting(() -> Config.AI_MAX_RUN_SECONDS.get(), 15 * 60);
    private final long total = setting(() -> Config.AI_MAX_RUN_TOKENS.get(), 512 * 1024);
    private final int context = setting(() -> Config.AI_CONTEXT_TOKENS.get(), 128 * 1024);
    private final int stallLimit = setting(() -> Config.AI_NO_PROGRESS_TURNS.get(), 4);
    private long input;
    private long output;
    private long cached;
    private int stalls;
    private int retries;
    private int failures;
    private int compactions;
    private int contextRetries;
    private boolean estimated;
    /**
     * Multiplier for the text-based estimates. It only ever rises, when reported input usage
     * exceeds the estimate, and a rise is capped at 16.
     */
    private double inputCalibration = 1.0;
    private String lastDraft = "";
    /**
     * Successful tool results seen so far, keyed by tool name plus result JSON.
     */
    private final Set<String> facts = new HashSet<>();

    int seconds() {
        return seconds;
    }

    int contextTokens() {
        return context;
    }

    long remaining() {
        return Math.max(0L, total - input - output);
    }

    long remainingMillis() {
        return Math.max(0L, seconds * 1000L - (System.nanoTime() - started) / 1_000_000L);
    }

    /**
     * For example, with a context of 131072, a request of 130000 leaves 1072, so min(requested,
     * 1072) is returned. A request of 130600 leaves 472, under the 512 floor, and stops the run.
     * The context check runs first, so an oversized request reports context_exhausted rather than
     * budget_exhausted.
     */
    int outputAllowance(long requestTokens, int requested) {
        if (context - requestTokens < 512) {
            throw new AiRunStoppedException(
                "context_exhausted",
                "AI request exceeds the configured context capacity after compaction; reduce input size or adjust the model capacity."
            );
        }
        long available = Math.min(remaining() - requestTokens, context - requestTokens);
        if (available < 512) {
            throw new AiRunStoppedException("budget_exhausted", "AI token budget exhausted; the draft is retained for recovery.");
        }
        return (int) Math.min(requested, available);
    }

    void account(LlmProvider.Reply reply, long requestEstimate) {
        LlmProvider.Usage usage = reply.usage();
        if (usage.inputTokens() > 0 && requestEstimate > 0) {
            // For example, an estimate of 1000, a calibration of 1.0 and 2000 reported input
            // tokens give 2000 * 1.15 / 1000 * 1.0 = 2.3, so later estimates are multiplied by
            // 2.3.
            inputCalibration = Math.max(
                inputCalibration,
                Math.min(16.0, usage.inputTokens() * 1.15 / requestEstimate * inputCalibration)
            );
        }
        // A negative count means the provider reported none, so the request estimate is charged
        // instead. For output, the text estimate of the reply is charged, at least 1.
        input += usage.inputTokens() < 0 ? requestEstimate : usage.inputTokens();
        output += usage.outputTokens() < 0 ? Math.max(1, tokens(reply.protocolText())) : usage.outputTokens();
        cached += Math.max(0, usage.cachedTokens());
        estimated |= usage.inputTokens() < 0 || usage.outputTokens() < 0;
    }

    /**
     * Because actual usage is unknown after a failure, the whole request estimate and the reserved
     * output are charged, and usage is marked as estimated.
     */
    void failedAttempt(long requestEstimate, int reservedOutput, boolean retrying) {
        input += requestEstimate;
        output += reservedOutput;
        estimated = true;
        ++failures;
        if (retrying) {
            ++retries;
        }
    }

    void compacted() {
        ++compactions;
    }

    void contextRetried() {
        ++contextRetries;
    }

    void progress(AgentContext host, List<AiSceneAgentPipeline.ToolResult> results) {
        // A change in the draft's string form counts as progress.
        boolean progress = !lastDraft.equals(host.drafts().scene().toString());
        lastDraft = host.drafts().scene().toString();
        // update_task_state results never count, and neither do results with ok false or a
        // non-empty errors array. Any other result counts only the first time its exact name and
        // JSON are seen, so repeated identical results still stall.
        for (AiSceneAgentPipeline.ToolResult result : results) {
            if ("update_task_state".equals(result.name())) {
                continue;
            }
            JsonObject value = result.result();
            if ((value.has("ok") && !value.get("ok").getAsBoolean())
                || (value.has("errors") && !value.getAsJsonArray("errors").isEmpty())) {
                continue;
            }
            progress |= facts.add(result.name() + ":" + value);
        }
        // With the default limit of 4, the fourth turn in a row without a draft change or a new
        // fact throws.
        stalls = progress ? 0 : stalls + 1;
        if (stalls >= stallLimit) {
            throw new AiRunStoppedException(
                "no_progress",
                "AI stopped after repeated turns without new evidence or draft changes. The draft is retained."
            );
        }
    }

    JsonObject summary() {
        JsonObject value = new JsonObject();
        value.addProperty("input_tokens", input);
        value.addProperty("output_tokens", output);
        value.addProperty("cached_tokens", cached);
        value.addProperty("usage_contains_estimates", estimated);
        value.addProperty("remaining_tokens", remaining());
        value.addProperty("elapsed_ms", (System.nanoTime() - started) / 1_000_000L);
        value.addProperty("max_run_seconds", seconds);
        value.addProperty("context_tokens", context);
        value.addProperty("no_progress_turns", stalls);
        value.addProperty("retries", retries);
        value.addProperty("compactions", compactions);
        value.addProperty("transport_failures", failures);
        value.addProperty("context_retries", contextRetries);
        value.addProperty("context_accounting", "text_heuristic_with_usage_safety_margin_plus_image_allowance");
        value.addProperty("input_safety_margin", inputCalibration);
        return value;
    }

    /**
     * Gives a rough token count: text through tokens, plus 32 per tool, function call and message
     * for overhead, and 4096 for each non-text content block. A message with a replay is counted
     * from the replay's JSON alone, ignoring its content and calls.
     */
    static long estimate(String system, List<LlmProvider.Message> messages, List<LlmProvider.ToolDefinition> tools) {
        long characters = tokens(system);
        long images = 0;
        for (LlmProvider.ToolDefinition tool : tools) {
            characters += tokens(tool.name()) + tokens(tool.description()) + tokens(tool.schema().toString()) + 32;
        }
        for (LlmProvider.Message message : messages) {
            if (message.replay() != null) {
                characters += tokens(message.replay().toString());
            } else {
                for (LlmProvider.ContentBlock block : message.content()) {
                    if (block instanceof LlmProvider.ContentBlock.Text text) {
                        characters += tokens(text.text());
                    } else {
                        images += 4096;
                    }
                }
                for (LlmProvider.FunctionCall call : message.calls()) {
                    characters += tokens(call.arguments().toString()) + tokens(call.name()) + 32;
                }
            }
            characters += 32;
        }
        return characters + images;
    }

    long estimateRequest(String system, List<LlmProvider.Message> messages, List<LlmProvider.ToolDefinition> tools) {
        return (long) Math.ceil(estimate(system, messages, tools) * inputCalibration);
    }

    /**
     * Counts about three ASCII characters per token, rounded up, plus 2 per non-ASCII BMP code
     * point and 4 per supplementary one. For example, "hello" gives (5+2)/3 = 2 and "héllo" gives
     * (4+2)/3 + 2 = 4.
     */
    private static long tokens(String text) {
        long ascii = 0;
        long unicode = 0;
        for (int offset = 0; offset < text.length(); ) {
            int point = text.codePointAt(offset);
            offset += Character.charCount(point);
            if (point < 128) {
                ++ascii;
            } else {
                unicode += point > 0xFFFF ? 4 : 2;
            }
        }
        return (ascii + 2) / 3 + unicode;
    }

    /**
     * Any RuntimeException or LinkageError raised while reading the setting yields the fallback.
     */
    private static int setting(IntSupplier value, int fallback) {
        try {
            return value.getAsInt();
        } catch (RuntimeException | LinkageError unavailable) {
            return fallback;
        }
    }
}
