/*
 * Holds the fixed inputs of one AI scene run (structures, reference pages, an optional existing
 * scene, the carrier item, the user prompt and the mode flags) together with the mutable state the
 * tools share while the run proceeds. The constructor seeds the draft store from the existing
 * scene when it parsed, so edits start from that scene and new work starts from an empty object.
 * RunState collects what the agent has done: recent tool evidence, inspected segments,
 * clarifications, the edit scope, review results and the final stop status and reason.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.support.structure.StructureDescriber;

import java.util.List;

import javax.annotation.Nullable;

public final class AgentContext {
    /**
     * One structure the agent can query, pairing its id with the snapshot taken by
     * StructureDescriber.
     */
    public record StructureDocument(String id, StructureDescriber.StructureSnapshot snapshot) {}

    /**
     * One fetched reference page; text is null when the fetch failed, in which case error normally
     * carries the reason.
     */
    public record ReferenceDocument(String id, String url, @Nullable String text,
                                    List<WebPageFetcher.ImageData> images, @Nullable String error) {
        /**
         * Availability depends only on text, so a page with images but no text counts as
         * unavailable.
         */
        public boolean available() { return text != null; }
    }

    /**
     * Result of loading a scene to edit: json and scene are both set when loading worked,
     * otherwise error may explain why.
     */
    public record ExistingSceneDocument(@Nullable JsonObject json, @Nullable DslScene scene,
                                        @Nullable String error) {
        /**
         * Both forms are required; a JSON object that failed to convert to a DslScene is not
         * available.
         */
        public boolean available() { return json != null && scene != null; }
        /**
         * Distinguishes "nothing was given" (false) from "something was given but failed" (true
         * with only error set).
         */
        public boolean provided() { return available() || error != null; }
    }

    private final List<StructureDocument> structures;
    private final List<ReferenceDocument> references;
    private final ExistingSceneDocument existingScene;
    private final String carrierItemId;
    private final String userPrompt;
    private final boolean buildTutorial;
    private final boolean includeImages;
    private final AiSceneAgentPipeline.Request.EditMode editMode;
    private final AiDraftStore drafts;

    AiDraftStore drafts() { return drafts; }

    /**
     * One RunState per context, created here, so state never carries over between runs.
     */
    private final RunState runState = new RunState();

    public AgentContext(List<StructureDocument> structures, List<ReferenceDocument> references,
                        ExistingSceneDocument existingScene, String carrierItemId,
                        String userPrompt, boolean buildTutorial, boolean includeImages) {
        // Callers that do not name an edit mode get SCOPED.
        this(structures, references, existingScene, carrierItemId, userPrompt, buildTutorial,
                includeImages, AiSceneAgentPipeline.Request.EditMode.SCOPED);
    }

    public AgentContext(List<StructureDocument> structures, List<ReferenceDocument> references,
                        ExistingSceneDocument existingScene, String carrierItemId,
                        String userPrompt, boolean buildTutorial, boolean includeImages,
                        AiSceneAgentPipeline.Request.EditMode editMode) {
        // List.copyOf makes immutable copies, so later changes to the caller's lists do not reach
        // the run; it rejects null elements.
        this.structures = List.copyOf(structures);
        this.references = List.copyOf(references);
        this.existingScene = existingScene;
        this.carrierItemId = carrierItemId;
        this.userPrompt = userPrompt;
        this.buildTutorial = buildTutorial;
        this.includeImages = includeImages;
        this.editMode = editMode;
        // Drafts start from the existing scene's JSON only when both json and scene are present,
        // otherwise from an empty object.
        this.drafts = new AiDraftStore(existingScene.available() ? existingScene.json() : new JsonObject());
    }

    public List<StructureDocument> structures() { return structures; }
    public List<ReferenceDocument> references() { return references; }
    public ExistingSceneDocument existingScene() { return existingScene; }
    public String carrierItemId() { return carrierItemId; }
    public String userPrompt() { return userPrompt; }
    public AiSceneAgentPipeline.Request.EditMode editMode() { return editMode; }
    public boolean buildTutorial() { return buildTutorial; }
    public boolean includeImages() { return includeImages; }
    RunState runState() { return runState; }

    /**
     * Mutable per-run bookkeeping; the evidence, inspection flags and segment set are guarded by
     * this object's lock, while the other members are not synchronized.
     */
    public static final class RunState {
        private final AiTaskMemory taskMemory = new AiTaskMemory();
        AiTaskMemory taskMemory() { return taskMemory; }
        private List<String> clarifications = List.of();
        /**
         * Stores an immutable copy, replacing any earlier answers rather than appending.
         */
        void clarifications(List<String> answers) { clarifications = List.copyOf(answers); }
        List<String> clarifications() { return clarifications; }
        private final java.util.LinkedHashSet<String> evidence = new java.util.LinkedHashSet<>();
        private boolean queriedStructure;
        private boolean searchedReferences;
        private boolean inspectedExistingScene;

        /**
         * Records a tool call as "tool:arguments" in insertion order so a later call with the same
         * arguments can be recognised.
         */
        synchronized void evidence(String tool, com.google.gson.JsonObject arguments) {
            // Calls that submit, review, patch or update state are not recorded, so only
            // read-style queries count as evidence.
            if (java.util.Set.of("review_scene", "submit_scene", "finish_task", "apply_scene_patch", "update_task_state").contains(tool)) return;
            String value = tool + ":" + arguments;
            // Entries longer than 2048 characters are dropped; a repeat of a stored entry is
            // ignored by the set and keeps its old position, so it is still evicted by age.
            if (value.length() <= 2048) evidence.add(value);
            while (evidence.size() > 16) evidence.remove(evidence.iterator().next());
        }
        synchronized List<String> evidence() { return List.copyOf(evidence); }
        /**
         * Matches by parsing the stored argument text back into JSON and comparing structurally,
         * so key order differences in the string form do not matter as long as JsonObject equality
         * holds.
         */
        synchronized boolean hasEvidence(String tool, com.google.gson.JsonObject arguments) {
            String prefix = tool + ":";
            return evidence.stream().anyMatch(value -> value.startsWith(prefix)
                    && com.google.gson.JsonParser.parseString(value.substring(prefix.length())).equals(arguments));
        }

        /**
         * Segment names the agent has looked at; duplicates collapse in the set.
         */
        private final java.util.Set<String> inspectedSegments = new java.util.HashSet<>();
        private JsonObject editScope;
        private int validationAttempts;
        private String stopStatus;
        private String stopReason;

        synchronized void markSegmentInspected(String scene) { inspectedSegments.add(scene); }
        synchronized boolean inspectedSegment(String scene) { return inspectedSegments.contains(scene); }
        /**
         * Sets status and reason together; both stay null until a run calls this.
         */
        void finish(String status, String reason) { stopStatus = status; stopReason = reason; }
        String stopStatus() { return stopStatus; }
        String stopReason() { return stopReason; }
        JsonObject editScope() { return editScope; }
        /**
         * Stores a deep copy so later changes to the caller's object do not alter the recorded
         * scope.
         */
        void setEditScope(JsonObject scope) { editScope = scope.deepCopy(); }
        private List<AiSceneValidator.Issue> lastErrors = List.of();
        private List<AiSceneQualityLinter.Warning> lastWarnings = List.of();

        synchronized void markStructureQueried() { queriedStructure = true; }
        synchronized void markReferencesSearched() { searchedReferences = true; }
        synchronized void markExistingSceneInspected() { inspectedExistingScene = true; }
        public synchronized boolean queriedStructure() { return queriedStructure; }
        public synchronized boolean searchedReferences() { return searchedReferences; }
        public synchronized boolean inspectedExistingScene() { return inspectedExistingScene; }

        /**
         * Each review counts as one attempt and replaces the previous errors and warnings instead
         * of merging them.
         */
        void recordReview(List<AiSceneValidator.Issue> errors, List<AiSceneQualityLinter.Warning> warnings) {
            validationAttempts++;
            lastErrors = List.copyOf(errors);
            lastWarnings = List.copyOf(warnings);
        }

        public int validationAttempts() { return validationAttempts; }
        public List<AiSceneValidator.Issue> lastErrors() { return lastErrors; }
        public List<AiSceneQualityLinter.Warning> lastWarnings() { return lastWarnings; }
    }
}
