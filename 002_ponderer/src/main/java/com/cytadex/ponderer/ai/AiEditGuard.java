/*
 * Checks an agent's edited scene draft against the scene it started from, and labels lint warnings
 * by whether the edit introduced them. validate diffs original and draft into JSON pointer paths
 * with changedPaths and drops host fields. Unless the request is a rewrite, it reports each change
 * outside the run's edit_scope.paths or on a segment the run has not inspected. For prompts that
 * only ask to add content it also requires the original to survive intact. warnings and
 * warningSummary turn linter output into JSON, matching draft warnings to the original's lint
 * results by code, message and a path-independent identity, and mark none of them blocking.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class AiEditGuard {
    /**
     * Host-owned top-level fields: validate ignores changes under them, and the additive check
     * exempts them at the root.
     */
    private static final Set<String> PROTECTED = Set.of("id", "pack", "editable", "items", "nbtFilter", "itemNbtFilters");

    private AiEditGuard() {}

    static List<AiSceneValidator.Issue> validate(AgentContext context, JsonObject draft) {
        // With no existing scene there is nothing to compare, so new scenes pass unchecked.
        if (!context.existingScene().available())
            return List.of();
        JsonObject original = context.existingScene().json();
        List<String> changes = changedPaths(original, draft);
        // Drops changes under a host field, e.g. /items/0 via the /items prefix.
        changes.removeIf(change -> PROTECTED.stream().anyMatch(field -> within(change, "/" + field)));
        if (changes.isEmpty())
            return List.of();
        JsonObject scope = context.runState().editScope();
        List<AiSceneValidator.Issue> errors = new ArrayList<>();
        // Rewrite mode accepts any change to non-host fields.
        if (context.editMode() == AiSceneAgentPipeline.Request.EditMode.REWRITE)
            return List.of();
        Set<String> allowedPaths = new LinkedHashSet<>();
        // Only string entries matching these narrow shapes grant anything: step pointers inside a
        // segment, a segment title, or top-level title, tags, structures and customTags; a broad
        // entry like /scenes/0 matches none and is dropped.
        if (scope != null && scope.has("paths") && scope.get("paths").isJsonArray()) {
            for (JsonElement entry : scope.getAsJsonArray("paths")) {
                if (entry.isJsonPrimitive() && entry.getAsJsonPrimitive().isString()) {
                    String path = entry.getAsString();
                    if (path.matches("/scenes/\\d+/steps/\\d+(/[^/]+)*")
                            || path.matches("/scenes/\\d+/title(/[^/]+)*")
                            || path.matches("/(title|tags|structures|customTags)(/[^/]+)*"))
                        allowedPaths.add(path);
                }
            }
        }
        for (String change : changes) {
            if (change.startsWith("/scenes/")) {
                try {
                    // For /scenes/2/steps/1 the split gives ["", "scenes", "2", ...], so element 2
                    // is the segment index; a change on a newly appended segment has an index past
                    // the original list and is reported as unread.
                    int sceneIndex = Integer.parseInt(change.split("/")[2]);
                    JsonArray scenes = original.getAsJsonArray("scenes");
                    if (sceneIndex >= scenes.size() || !context.runState()
                            .inspectedSegment(scenes.get(sceneIndex).getAsJsonObject().get("id").getAsString()))
                        errors.add(new AiSceneValidator.Issue(change,
                                "UNREAD_SEGMENT: inspect the target segment with include_steps=true before editing"));
                } catch (RuntimeException malformed) {
                    // A non-numeric index, a pointer too short to hold one, or a segment whose id
                    // Gson cannot read lands here.
                    errors.add(new AiSceneValidator.Issue(change,
                            "INVALID_SEGMENT: cannot resolve the original segment"));
                }
            }
            // Runs independently of the segment check, so one change can yield both errors. within
            // matches whole pointer segments: /scenes/0/steps/3 covers /scenes/0/steps/3/text but
            // not /scenes/0/steps/30.
            if (allowedPaths.stream().noneMatch(path -> within(change, path)))
                errors.add(new AiSceneValidator.Issue(change,
                        "EDIT_OUT_OF_SCOPE: declare exact JSON pointer paths in edit_scope.paths before editing; broad scene/segment grants are not allowed"));
        }
        // A prompt that only asks to add content must keep the original scene intact
        String prompt = context.userPrompt().toLowerCase(Locale.ROOT);
        // Additive means some add-type keyword in Chinese or English appears and no change,
        // replace, remove or rewrite keyword does; the English words need word boundaries, so
        // "address" is not an add, and "add a step then remove one" is not additive.
        boolean additiveOnly = prompt.matches("(?s).*(添加|增加|插入|补充|\\badd\\b|\\bappend\\b|\\binsert\\b).*")
                && !prompt.matches("(?s).*(修改|调整|更改|替换|删除|重写|\\bchange\\b|\\breplace\\b|\\bremove\\b|\\brewrite\\b).*");
        if (additiveOnly && !preservesOriginal(original, draft, ""))
            errors.add(new AiSceneValidator.Issue("$agent",
                    "EDIT_NOT_ADDITIVE: this add/insert request must preserve existing steps and metadata"));
        return errors;
    }

    /**
     * Accepts the draft only if every original value is still present. Objects must keep every
     * original key with a preserved value and gain no new keys, with root host fields excepted.
     * Step arrays may only gain inserted elements, and other arrays must keep their size with each
     * element preserved. Any other difference, including a changed primitive, fails.
     */
    private static boolean preservesOriginal(JsonElement expected, JsonElement actual, String path) {
        if (Objects.equals(expected, actual))
            return true;
        if (expected == null || actual == null)
            return false;
        if (expected.isJsonObject() && actual.isJsonObject()) {
            for (Map.Entry<String, JsonElement> old : expected.getAsJsonObject().entrySet()) {
                if (!(path.isEmpty() && PROTECTED.contains(old.getKey()))
                        && !preservesOriginal(old.getValue(), actual.getAsJsonObject().get(old.getKey()),
                                path + "/" + old.getKey()))
                    return false;
            }
            for (String key : actual.getAsJsonObject().keySet()) {
                if (!expected.getAsJsonObject().has(key) && !(path.isEmpty() && PROTECTED.contains(key)))
                    return false;
            }
            return true;
        }
        // Original steps must appear unchanged and in order: [A, B] to [A, X, B] passes, [A, B] to
        // [B, A] does not.
        if (expected.isJsonArray() && actual.isJsonArray() && path.matches("/scenes/\\d+/steps"))
            return isSubsequence(expected.getAsJsonArray(), actual.getAsJsonArray());
        if (expected.isJsonArray() && actual.isJsonArray()
                && expected.getAsJsonArray().size() == actual.getAsJsonArray().size()) {
            for (int index = 0; index < expected.getAsJsonArray().size(); index++) {
                if (!preservesOriginal(expected.getAsJsonArray().get(index), actual.getAsJsonArray().get(index),
                        path + "/" + index))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Lists the JSON pointer of every place where the two trees differ; a key present on one side
     * only, or a type change, reports the pointer of that whole value, and a difference at the
     * root reports "/".
     */
    static List<String> changedPaths(JsonElement before, JsonElement after) {
        List<String> paths = new ArrayList<>();
        diff(before, after, "", paths);
        return paths;
    }

    private static void diff(JsonElement before, JsonElement after, String path, List<String> out) {
        if (Objects.equals(before, after))
            return;
        if (before != null && after != null && before.isJsonObject() && after.isJsonObject()) {
            Set<String> keys = new LinkedHashSet<>(before.getAsJsonObject().keySet());
            keys.addAll(after.getAsJsonObject().keySet());
            for (String key : keys) {
                // Keys are escaped with ~ handled before /, so a key a/b becomes a~1b and a~b
                // becomes a~0b.
                diff(before.getAsJsonObject().get(key), after.getAsJsonObject().get(key),
                        path + "/" + key.replace("~", "~0").replace("/", "~1"), out);
            }
        } else if (before != null && after != null && before.isJsonArray() && after.isJsonArray()) {
            JsonArray old = before.getAsJsonArray();
            JsonArray current = after.getAsJsonArray();
            // Pure step insertions only report the inserted positions
            if (path.matches("/scenes/\\d+/steps") && isSubsequence(old, current)) {
                // Walks the new array with a cursor into the old one: for old [A, B] and new [A,
                // X, B], A and B advance the cursor and only /1 for X is reported.
                int oldIndex = 0;
                for (int index = 0; index < current.size(); index++) {
                    if (oldIndex < old.size() && old.get(oldIndex).equals(current.get(index)))
                        oldIndex++;
                    else
                        out.add(path + "/" + index);
                }
            } else {
                // Otherwise compares position by position, with a missing side as null, so a
                // removal or reorder reports every shifted index.
                for (int index = 0; index < Math.max(old.size(), current.size()); index++) {
                    diff(index < old.size() ? old.get(index) : null, index < current.size() ? current.get(index) : null,
                            path + "/" + index, out);
                }
            }
        } else {
            out.add(path.isEmpty() ? "/" : path);
        }
    }

    /**
     * Greedy in-order match: every element of expected must be found in actual in the same order,
     * with extra elements allowed anywhere.
     */
    private static boolean isSubsequence(JsonArray expected, JsonArray actual) {
        int expectedIndex = 0;
        for (JsonElement element : actual)
            if (expectedIndex < expected.size() && expected.get(expectedIndex).equals(element))
                expectedIndex++;
        return expectedIndex == expected.size();
    }

    private static boolean within(String path, String parent) {
        return path.equals(parent) || path.startsWith(parent + "/");
    }

    /**
     * Builds one JSON entry per draft warning. pre_existing means the original's lint had the same
     * code and message where the location has the same identity. changed means not pre_existing,
     * but the original had the same code at the same path or identity. Anything else is new.
     */
    static JsonArray warnings(AgentContext context, JsonObject draft, List<AiSceneQualityLinter.Warning> warnings) {
        JsonArray output = new JsonArray();
        List<AiSceneQualityLinter.Warning> baseline = context.existingScene().available()
                ? AiSceneQualityLinter.lint(context.existingScene().scene())
                : List.of();
        for (AiSceneQualityLinter.Warning warning : warnings) {
            JsonObject json = new JsonObject();
            json.addProperty("path", warning.path());
            json.addProperty("code", warning.code());
            json.addProperty("message", warning.message());
            json.addProperty("priority", warning.priority());
            json.addProperty("suggestion", warning.suggestion());
            // Identity is taken in the draft for the new warning and in the original for each
            // baseline warning, so a warning whose element moved but kept its owning id and value
            // still matches.
            String identity = identity(draft, warning.path());
            boolean preExisting = baseline.stream().anyMatch(old -> old.code().equals(warning.code())
                    && old.message().equals(warning.message())
                    && identity(context.existingScene().json(), old.path()).equals(identity));
            boolean changed = baseline.stream()
                    .anyMatch(old -> old.code().equals(warning.code()) && (old.path().equals(warning.path())
                            || identity(context.existingScene().json(), old.path()).equals(identity)));
            json.addProperty("origin", preExisting ? "pre_existing" : changed ? "changed" : "new");
            json.addProperty("blocking", false);
            output.add(json);
        }
        return output;
    }

    /**
     * Expects entries shaped like those from warnings, with priority and origin strings;
     * new_or_changed counts every entry not marked pre_existing.
     */
    static JsonObject warningSummary(JsonArray warnings) {
        int high = 0;
        int actionable = 0;
        for (JsonElement element : warnings) {
            JsonObject warning = element.getAsJsonObject();
            if ("high".equals(warning.get("priority").getAsString()))
                high++;
            if (!"pre_existing".equals(warning.get("origin").getAsString()))
                actionable++;
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("total", warnings.size());
        summary.addProperty("high_priority", high);
        summary.addProperty("new_or_changed", actionable);
        summary.addProperty("blocking", false);
        summary.addProperty("recommended_action", warnings.isEmpty() ? "No quality warnings."
                : "Consider high-priority, new/changed and task-related pre-existing warnings before submission. Make useful in-scope repairs when feasible; briefly explain significant retained warnings. Unrelated pre-existing warnings do not authorize extra edits. Warnings never prevent acceptance.");
        return summary;
    }

    // Resolves a warning path to "<nearest owning id>:<value>" so warnings can be matched across edits
    private static String identity(JsonObject scene, String path) {
        try {
            // Turns $.scenes[1].steps[0] into scenes/1/steps/0 by stripping $ and an optional dot,
            // turning [n] into /n and dots into slashes.
            String pointer = path.replaceFirst("^\\$\\.?", "").replaceAll("\\[(\\d+)\\]", "/$1").replace('.', '/');
            JsonElement element = scene;
            String owner = "";
            for (String token : pointer.split("/")) {
                if (!token.isEmpty()) {
                    element = element.isJsonArray() ? element.getAsJsonArray().get(Integer.parseInt(token))
                            : element.getAsJsonObject().get(token);
                    // A missing member stops the walk with element null, giving an identity ending
                    // in ":null".
                    if (element == null)
                        break;
                    // Owner ends as the JSON text of the id of the deepest object on the path that
                    // has one, e.g. a step's own id, or else its segment's.
                    if (element.isJsonObject() && element.getAsJsonObject().has("id"))
                        owner = element.getAsJsonObject().get("id").toString();
                }
            }
            return owner + ":" + element;
        } catch (RuntimeException ignored) {
            // An unresolvable path, such as a bad index, falls back to the raw path text.
            return path;
        }
    }
}
