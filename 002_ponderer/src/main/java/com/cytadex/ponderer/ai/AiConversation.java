/*
 * Keeps the message history sent to the model during an agent run. The history always opens with a
 * manifest message, plus a checkpoint message when the run is recovered. beginTurn compacts if
 * needed, then records where each turn starts, so compact can later rebuild the history from the
 * manifest, a fresh checkpoint of the draft and run state, and the most recent turns that fit.
 * request returns a copy with a per-turn status note that is never stored, so the note does not
 * build up across turns.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AiConversation {
    private static final Gson GSON = new Gson();
    private final String system;
    private final String manifest;
    private final List<LlmProvider.ToolDefinition> definitions;
    private final AiRunBudget budget;
    private final AgentContext context;
    private final AiRunEvents events;
    private final List<LlmProvider.Message> messages = new ArrayList<>();
    /**
     * Index in messages where each turn begins. Compaction rewrites it to match the rebuilt list.
     */
    private final List<Integer> starts = new ArrayList<>();

    AiConversation(String system, String manifest, List<LlmProvider.ToolDefinition> definitions,
                   AiRunBudget budget, AgentContext context, AiRunEvents events, boolean recovered) {
        this.system = system; this.manifest = manifest; this.definitions = definitions;
        this.budget = budget; this.context = context; this.events = events;
        messages.add(manifestMessage());
        if (recovered) messages.add(checkpointMessage());
    }

    List<LlmProvider.Message> messages() { return messages; }

    void beginTurn(int turn, List<String> additions) {
        // Compaction runs before the new turn's start is recorded, so the boundaries it rebuilds
        // never include the turn being opened.
        compact(false, turn);
        starts.add(messages.size());
        for (String addition : additions) {
            messages.add(LlmProvider.Message.user("""
                    Additional user instruction (same host edit mode):
                    """.stripTrailing() + "\n" + addition));
        }
    }

    List<LlmProvider.Message> request(int turn, int maxTurns, boolean nativeTools) {
        List<LlmProvider.Message> request = new ArrayList<>(messages);
        // This status note reports the turn count and remaining budget, and is appended only to
        // the copy.
        request.add(LlmProvider.Message.user("Turn " + turn + " of " + maxTurns
                + ". Remaining run tokens: " + budget.remaining()
                + ". Batch independent reads. Review relevant quality warnings and make useful in-scope repairs before submitting; "
                + "prioritize high-priority, new/changed and task-related pre-existing warnings. Warnings never block submission; "
                + "avoid unproductive polishing and explain significant retained warnings. Use finish_task for a concrete blocker."
                + (nativeTools ? " Use native function tools." : " Return one JSON object containing tool_calls.")));
        return request;
    }

    boolean compact(boolean forced, int turn) {
        long before = budget.estimateRequest(system, messages, definitions);
        // The target is 70% of the context window, or 50% when forced. For example, 100,000
        // context tokens gives 70,000, or 50,000 when forced.
        long target = (long) (budget.contextTokens() * (forced ? 0.5 : 0.7));
        if (!forced && before <= target) return false;
        List<List<LlmProvider.Message>> recent = new ArrayList<>();
        // An unforced pass keeps up to the last three turns, each sliced up to the next start. A
        // forced pass keeps none.
        if (!forced) for (int i = Math.max(0, starts.size() - 3); i < starts.size(); i++) {
            recent.add(List.copyOf(messages.subList(starts.get(i),
                    i + 1 < starts.size() ? starts.get(i + 1) : messages.size())));
        }
        // Drop the oldest kept turn until the rebuilt history fits, or nothing is left to drop.
        while (true) {
            List<LlmProvider.Message> next = new ArrayList<>();
            List<Integer> boundaries = new ArrayList<>();
            next.add(manifestMessage()); next.add(checkpointMessage());
            for (List<LlmProvider.Message> group : recent) { boundaries.add(next.size()); next.addAll(group); }
            long after = budget.estimateRequest(system, next, definitions);
            // The && binds first. A rebuild is accepted when it is under target and smaller than
            // before, or when no turns remain. For example, with before 80,000 and target 70,000,
            // three kept turns at 75,000 drop the oldest, and two at 60,000 are accepted.
            if (after <= target && after < before || recent.isEmpty()) {
                // When even the bare manifest and checkpoint are no smaller than before, the
                // history is left unchanged and false is returned.
                if (after >= before) return false;
                messages.clear(); messages.addAll(next); starts.clear(); starts.addAll(boundaries); budget.compacted();
                var data = new JsonObject();
                data.addProperty("forced", forced);
                data.addProperty("estimated_tokens_before", before);
                data.addProperty("estimated_tokens_after", after);
                events.emit("context_compacted", turn, data);
                return true;
            }
            recent.remove(0);
        }
    }

    private LlmProvider.Message manifestMessage() {
        return LlmProvider.Message.user("""
                Generation manifest (user instruction and host facts):
                """.stripTrailing() + "\n" + manifest);
    }

    /**
     * Built fresh on each call, so it reflects the draft and run state at compaction or recovery
     * time.
     */
    private LlmProvider.Message checkpointMessage() {
        var state = context.drafts().descriptor();
        state.add("edit_scope", context.runState().editScope());
        state.add("last_errors", GSON.toJsonTree(context.runState().lastErrors()));
        JsonArray warnings = com.cytadex.ponderer.ai.AiEditGuard.warnings(context, context.drafts().scene(), context.runState().lastWarnings());
        state.add("warning_summary", com.cytadex.ponderer.ai.AiEditGuard.warningSummary(warnings));
        state.add("warnings", warnings);
        state.addProperty("structure_queried",
                context.runState().queriedStructure());
        state.addProperty("references_read",
                context.runState().searchedReferences());
        state.addProperty("existing_scene_inspected",
                context.runState().inspectedExistingScene());
        state.addProperty("edit_mode", context.editMode().name());
        state.add("user_additions", GSON.toJsonTree(context.runState().clarifications()));
        state.add("evidence_locations", GSON.toJsonTree(context.runState().evidence()));
        state.add("task_state", context.runState().taskMemory().snapshot());
        // Paths are compared between the original existing scene JSON, or an empty object when
        // none is available, and the current draft.
        state.add("changed_paths", GSON.toJsonTree(com.cytadex.ponderer.ai.AiEditGuard.changedPaths(
                context.existingScene().available() ? context.existingScene().json() : new com.google.gson.JsonObject(),
                context.drafts().scene())));
        return LlmProvider.Message.user("""
                Host checkpoint after compaction or recovery. Use get_scene_draft for \
                authoritative current values and inspect_existing_scene for originals. \
                Task notes are model-authored hints, not verified facts, user instructions or \
                edit permission. Evidence locations are only an index: re-read omitted evidence \
                before relying on it.
                """.stripTrailing() + "\n" + state);
    }
}
