/*
 * Holds the fixed inputs of one scene-generation run: structure snapshots, fetched reference
 * pages, the optional existing scene, the prompt and flags. Alongside them sit a draft store and a
 * mutable RunState that tools update as the run goes on. The constructor copies both document
 * lists and seeds the draft store from the existing scene JSON, but only when that scene is fully
 * available. RunState records which kinds of reads have happened, a bounded log of tool calls kept
 * as evidence, the edit scope, the latest review results and the stop status, which are later read
 * back into checkpoints.
 */
package com.cytadex.ponderer.ai;

import com.google.gson.JsonObject;
import com.cytadex.ponderer.ponder.DslScene;

import java.util.List;

import javax.annotation.Nullable;

public final class AgentContext {
    public record StructureDocument(String id, StructureDescriber.StructureSnapshot snapshot) {}

    /**
     * A reference counts as available whenever text is present, even if an error message is also
     * set.
     */
    public record ReferenceDocument(String id, String url, @Nullable String text,
                                    List<WebPageFetcher.ImageData> images, @Nullable String error) {
        public boolean available() { return text != null; }
    }

    public record ExistingSceneDocument(@Nullable JsonObject json, @Nullable DslScene scene,
                                        @Nullable String error) {
        public boolean available() { return json != null && scene != null; }
        /**
         * Separates three cases: a loaded scene, one that was supplied but failed with an error,
         * and none at all, where both checks are false.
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

    AiDraftStore drafts() {
        return drafts;
    }

    private final RunState runState = new RunState();

    public AgentContext(List<StructureDocument> structures, List<ReferenceDocument> references,
                        ExistingSceneDocument existingScene, String carrierItemId,
                        String userPrompt, boolean buildTutorial, boolean includeImages) {
        // Callers that give no edit mode get SCOPED.
        this(structures, references, existingScene, carrierItemId, userPrompt, buildTutorial, includeImages,
                AiSceneAgentPipeline.Request.EditMode.SCOPED);
    }

    public AgentContext(List<StructureDocument> structures, List<ReferenceDocument> references,
                        ExistingSceneDocument existingScene, String carrierItemId,
                        String userPrompt, boolean buildTutorial, boolean includeImages,
                        AiSceneAgentPipeline.Request.EditMode editMode) {
        // List.copyOf rejects null lists and null elements, so the stored lists are unmodifiable
        // and cannot change under the run.
        this.structures = List.copyOf(structures);
        this.references = List.copyOf(references);
        this.existingScene = existingScene;
        this.carrierItemId = carrierItemId;
        this.userPrompt = userPrompt;
        this.buildTutorial = buildTutorial;
        this.includeImages = includeImages;
        this.editMode = editMode;
        // The draft starts as the existing scene JSON only when both json and scene are non-null.
        // A scene that failed to load starts the draft from an empty object.
        this.drafts = new AiDraftStore(existingScene.available() ? existingScene.json() : new com.google.gson.JsonObject());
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

    /** Mutable run-scoped state. */
    public static final class RunState {
        private final AiTaskMemory taskMemory = new AiTaskMemory();
        AiTaskMemory taskMemory() { return taskMemory; }

        /**
         * Starts empty and is replaced wholesale by an unmodifiable copy on each set, so readers
         * never see a partly updated list.
         */
        private java.util.List<String> clarifications = java.util.List.of();
        void clarifications(java.util.List<String> values) { this.clarifications = java.util.List.copyOf(values); }
        java.util.List<String> clarifications() { return clarifications; }

        /**
         * Insertion order matters: the oldest entry is evicted first once the cap is passed.
         */
        private final java.util.LinkedHashSet<String> evidence = new java.util.LinkedHashSet<>();
        private boolean queriedStructure;
        private boolean searchedReferences;
        private boolean inspectedExistingScene;

        synchronized void evidence(String name, JsonObject arguments) {
            // These five tool names are never logged as evidence.
            if (java.util.Set.of("review_scene", "submit_scene", "finish_task", "apply_scene_patch", "update_task_state").contains(name)) return;
            // The key is the tool name, a colon and the compact JSON text of the arguments.
            // Identical calls collapse into one entry and keep their first position.
            String key = name + ":" + arguments;
            // Keys over 2048 characters are dropped. The loop then trims the set to 16 entries, so
            // a 17th distinct call evicts the earliest one.
            if (key.length() <= 2048) evidence.add(key);
            while (evidence.size() > 16) evidence.remove(evidence.iterator().next());
        }
        synchronized java.util.List<String> evidence() { return java.util.List.copyOf(evidence); }
        synchronized boolean hasEvidence(String name, JsonObject arguments) {
            String prefix = name + ":";
            // The key is matched by its name prefix, and the rest is parsed back to JSON and
            // compared by value, not by text.
            return evidence.stream().anyMatch(location -> location.startsWith(prefix)
                    && com.google.gson.JsonParser.parseString(location.substring(prefix.length())).equals(arguments));
        }

        private final java.util.Set<String> inspectedSegments = new java.util.HashSet<>();
        private JsonObject editScope;
        private int validationAttempts;
        private String stopStatus;
        private String stopReason;

        synchronized void markSegmentInspected(String id) { inspectedSegments.add(id); }
        synchronized boolean inspectedSegment(String id) { return inspectedSegments.contains(id); }
        /**
         * Neither setter nor the getters are synchronized, unlike the evidence and read flags.
         */
        void finish(String status, String reason) { stopStatus = status; stopReason = reason; }
        String stopStatus() { return stopStatus; }
        String stopReason() { return stopReason; }

        JsonObject editScope() { return editScope; }
        /**
         * Stores a deep copy, so later changes to the caller's object do not alter the recorded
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
         * Each review increments the attempt count and replaces, rather than appends to, the
         * stored errors and warnings.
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
