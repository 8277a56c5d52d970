/*
 * Shows recorded AI runs one at a time, with a header for paging and actions and a body that
 * reports on the selected run's JSON artifacts. method_25426 reloads the run list and picks the
 * selection. The header and body builders then read that selection through current(). The header
 * also caches the resume, undo and diff flags that the action buttons and copyDiff check later.
 * Paging, undo and resume act on the same selected index and trigger a rebuild, so the list always
 * reflects the current run.
 */
package com.cytadex.ponderer.ui;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cytadex.ponderer.ai.AiRunFiles;
import com.cytadex.ponderer.ponder.DslScene;
import com.cytadex.ponderer.ponder.LocalizedText;
import com.cytadex.ponderer.ponder.PondererClientCommands;
import com.cytadex.ponderer.ponder.SceneRuntime;
import com.cytadex.ponderer.ui.catnip.AbstractReadonlyDeclarativeListScreen;
import com.cytadex.ponderer.ui.catnip.ActionStripListEntry;
import com.cytadex.ponderer.ui.catnip.EntryTextSupport;
import com.cytadex.ponderer.ui.catnip.PageTurnListEntry;
import com.cytadex.ponderer.ui.catnip.PlainTextListEntry;
import com.cytadex.ponderer.ui.catnip.SearchableListEntry;
import com.cytadex.ponderer.ui.catnip.SectionHeaderListEntry;

import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5348;

public final class AiRunHistoryScreen extends AbstractReadonlyDeclarativeListScreen {
    /**
     * Called with the selected run and the typed clarification text; the screen never resumes a
     * run itself.
     */
    private final BiConsumer<AiRunFiles, String> resume;
    /**
     * Run id to select on the next method_25426 only; cleared there so later rebuilds keep the
     * user's own choice.
     */
    private String initialRunId;
    private List<AiRunFiles> runs = List.of();
    /**
     * Index into runs; kept in range by method_25426 and wrapped by select.
     */
    private int selected;
    /**
     * Survives list rebuilds so typed text is not lost, but select clears it because it belongs to
     * one run.
     */
    private String clarificationText = "";
    /**
     * These three flags are cached by collectHeaderEntries on each rebuild; button lambdas and
     * copyDiff read them instead of querying the run again.
     */
    private boolean resumeAvailable;
    private boolean undoAvailable;
    private boolean diffAvailable;

    public AiRunHistoryScreen(class_437 parent, BiConsumer<AiRunFiles, String> resume) {
        super(parent, "ponderer.ui.scope.editor", "ponderer.ui.ai_runs.title", 300);
        this.resume = resume;
    }

    public AiRunHistoryScreen(class_437 parent, BiConsumer<AiRunFiles, String> resume, String runId) {
        this(parent, resume);
        this.initialRunId = runId;
    }

    @Override
    protected void method_25426() {
        // Taken before runs is replaced, so it names the run selected in the old list, or the
        // requested id if one was given.
        String preferredId = initialRunId != null ? initialRunId : current() == null ? null : current().id();
        runs = AiRunFiles.recent();
        // Clamps to the new list size: if the list shrank from 5 runs to 3, index 4 becomes 2; an
        // empty list gives 0.
        selected = Math.min(selected, Math.max(0, runs.size() - 1));
        if (preferredId != null) {
            // No break, so if an id appears twice the last match wins; if none matches, the
            // clamped index stays.
            for (int i = 0; i < runs.size(); i++) {
                if (preferredId.equals(runs.get(i).id())) {
                    selected = i;
                }
            }
        }
        initialRunId = null;
        super.method_25426();
    }

    @Override
    protected int getHeaderEntryHeight() {
        return 40;
    }

    @Override
    protected void collectHeaderEntries(List<ConfigScreenList.Entry> entries) {
        AiRunFiles run = current();
        resumeAvailable = run != null && run.canResume();
        undoAvailable = run != null && run.canUndo();
        // Reset before the try so a failing hasArtifact leaves the copy button disabled rather
        // than stale.
        diffAvailable = false;
        try {
            diffAvailable = run != null && run.hasArtifact("diff.json");
        } catch (RuntimeException exception) {
            setErrorMessage(exception.getMessage());
        }
        // Shows a 1-based position, e.g. selected 0 of 3 runs gives 1 and 3, plus the first 8
        // characters of the id. Both paging arrows are active only with more than one run.
        entries.add(new PageTurnListEntry(
                () -> current() == null ? "0/0"
                        : UIText.of("ponderer.ui.ai_runs.record", selected + 1, runs.size(),
                                current().id().substring(0, 8)),
                () -> select(-1),
                () -> select(1),
                () -> UIText.of("ponderer.ui.ai_runs.previous"),
                () -> UIText.of("ponderer.ui.ai_runs.next"),
                () -> runs.size() > 1,
                () -> runs.size() > 1));
        entries.add(new ActionStripListEntry(List.of(
                action("resume", this::resumeDraft, () -> resumeAvailable),
                action("open", this::openScene, () -> undoAvailable),
                action("undo", this::undo, () -> undoAvailable))));
        entries.add(new ActionStripListEntry(List.of(
                action("copy_diff", this::copyDiff, () -> diffAvailable),
                action("files", this::openRunFiles, () -> current() != null))));
        PlainTextListEntry clarification = textEntry("ponderer.ui.ai_runs.clarification_label",
                "ponderer.ui.ai_runs.clarification.tooltip",
                "ponderer.ui.ai_runs.clarification", clarificationText, value -> clarificationText = value);
        // The field is rebuilt on each header build, so its settings are reapplied from
        // resumeAvailable each time and follow the run now selected.
        clarification.field().method_1880(2048);
        clarification.field().method_1888(resumeAvailable);
        clarification.field().field_22763 = resumeAvailable;
        entries.add(clarification);
    }

    /**
     * Each button's label and tooltip use the same key built from the suffix, and the text colour
     * is fixed white.
     */
    private ActionStripListEntry.ButtonModel action(String suffix, Runnable task, BooleanSupplier active) {
        String key = "ponderer.ui.ai_runs." + suffix;
        return ActionStripListEntry.button(() -> UIText.of(key),
                () -> List.of(class_2561.method_43471(key)), task, () -> 0xFFFFFF, active);
    }

    private AiRunFiles current() {
        // Null only when no runs exist; every action and builder checks for it first.
        return runs.isEmpty() ? null : runs.get(selected);
    }

    private void select(int delta) {
        if (runs.isEmpty()) {
            return;
        }
        // floorMod wraps both ways: with 5 runs, going back from 0 lands on 4 and going forward
        // from 4 lands on 0.
        selected = Math.floorMod(selected + delta, runs.size());
        clarificationText = "";
        clearStatusMessages();
        rebuildListAtTop();
    }

    private void resumeDraft() {
        try {
            // Rechecks canResume on the run itself instead of trusting the cached flag.
            if (current() == null || !current().canResume()) {
                return;
            }
            resume.accept(current(), clarificationText);
        } catch (RuntimeException exception) {
            setErrorMessage(exception.getMessage());
        }
    }

    private void copyDiff() {
        try {
            // Relies on diffAvailable from the last header build, then reads diff.json fresh and
            // pretty-prints it before handing it on.
            if (current() == null || !diffAvailable) {
                return;
            }
            field_22787.field_1774.method_1455(new GsonBuilder()
                    .setPrettyPrinting().create().toJson(current().read("diff.json")));
            setInfoMessage(UIText.of("ponderer.ui.ai_runs.copied"));
        } catch (RuntimeException exception) {
            setErrorMessage(exception.getMessage());
        }
    }

    private void openRunFiles() {
        try {
            if (current() != null) {
                class_156.method_668().method_672(current().directory().toFile());
            }
        } catch (RuntimeException exception) {
            setErrorMessage(exception.getMessage());
        }
    }

    private void openScene() {
        if (current() == null) {
            return;
        }
        try {
            var gson = new GsonBuilder()
                    .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
            // The undo snapshot is read only for its sceneKey. The LocalizedText adapter is needed
            // for Gson to build a DslScene from it.
            DslScene before = gson.fromJson(current().read("undo.json").get("scene"), DslScene.class);
            // The editor opens on the live scene found by key, not on the stored snapshot; a
            // missing scene becomes an error message through the catch.
            DslScene current = SceneRuntime.findByKey(before.sceneKey());
            if (current == null) {
                throw new IllegalStateException(
                        UIText.of("ponderer.cmd.scene_not_found", before.sceneKey()));
            }
            field_22787.method_1507(new SceneEditorScreen(current, 0));
        } catch (RuntimeException exception) {
            setErrorMessage(exception.getMessage());
        }
    }

    private void undo() {
        if (current() == null) {
            return;
        }
        try {
            // Catches Exception, not just RuntimeException, so checked failures from undo or
            // reload also become an error message.
            current().undo();
            // Reload runs before the rebuild so the refreshed status and flags reflect the undone
            // state.
            PondererClientCommands.reloadLocal();
            setInfoMessage(UIText.of("ponderer.ui.ai_runs.undone"));
            rebuildListPreservingScroll();
        } catch (Exception exception) {
            setErrorMessage(exception.getMessage());
        }
    }

    @Override
    protected void collectEntries(List<ConfigScreenList.Entry> entries) {
        // With no runs the body is one grey line and nothing is read.
        if (current() == null) {
            addReportText(entries, UIText.of("ponderer.ui.ai_runs.empty"), 0x808080);
            return;
        }
        // Any failure below, such as a missing key in status.json, ends the report with a red
        // message. Entries added before the failure stay.
        try {
            entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.ai_runs.summary")));
            JsonObject status = current().read("status.json");
            addReportText(entries, UIText.of("ponderer.ui.ai_runs.status."
                    + status.get("status").getAsString()), 0xffffff);
            addReportText(entries, status.get("detail").getAsString(), UIRenderHelper.COLOR_TEXT.getFirst().getRGB());
            addReportText(entries, UIText.of("ponderer.ui.ai_runs.updated_at",
                    status.get("updated_at").getAsString()), 0x808080);
            if (current().hasArtifact("metrics.json")) {
                JsonObject metrics = current().read("metrics.json");
                // Elapsed time is shown in whole seconds by integer division, e.g. 12345 ms shows
                // as 12.
                addReportText(entries, UIText.of("ponderer.ui.ai_runs.metrics",
                        metrics.get("turns"), metrics.get("tool_calls"), metrics.get("input_tokens"),
                        metrics.get("output_tokens"), metrics.get("elapsed_ms").getAsLong() / 1000),
                        UIRenderHelper.COLOR_TEXT.getFirst().getRGB());
                if (metrics.get("usage_contains_estimates").getAsBoolean()) {
                    addReportText(entries, UIText.of("ponderer.ui.ai_runs.estimated"), 0x808080);
                }
            }
            if (current().hasArtifact("checkpoint.json")) {
                JsonObject checkpoint = current().read("checkpoint.json");
                for (String collection : List.of("last_errors", "warnings")) {
                    // The section header appears only for a non-empty array, but an empty one
                    // still passes the has check and loops zero times.
                    if (checkpoint.has(collection) && !checkpoint.getAsJsonArray(collection).isEmpty()) {
                        entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.ai_runs." + collection)));
                    }
                    if (!checkpoint.has(collection)) {
                        continue;
                    }
                    for (JsonElement element : checkpoint.getAsJsonArray(collection)) {
                        JsonObject diagnostic = element.getAsJsonObject();
                        String label = UIText.of("ponderer.ui.ai_runs." + collection);
                        if (diagnostic.has("origin")) {
                            label = label + " (" + UIText.of("ponderer.ui.ai_runs.origin."
                                    + diagnostic.get("origin").getAsString()) + ")";
                        }
                        // Each row reads like "label (origin): path message", red for last_errors
                        // and amber for warnings.
                        addReportText(entries, label + ": " + diagnostic.get("path").getAsString()
                                + " " + diagnostic.get("message").getAsString(),
                                collection.equals("last_errors") ? 0xff5555 : 0xffd37f);
                    }
                }
            }
            if (current().hasArtifact("diff.json")) {
                JsonObject diff = current().read("diff.json");
                entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.ai_runs.changes")));
                if (diff.getAsJsonArray("changed_paths").isEmpty()) {
                    addReportText(entries, UIText.of("ponderer.ui.ai_runs.no_changes"), 0x808080);
                }
                // Each changed path gives three rows: the path, then its before value with "-" and
                // its after value with "+".
                for (JsonElement value : diff.getAsJsonArray("changed_paths")) {
                    String path = value.getAsString();
                    addReportText(entries, path, 0xffd37f);
                    addReportText(entries, "- " + valueAt(diff.getAsJsonObject("before"), path), 0xff9999);
                    addReportText(entries, "+ " + valueAt(diff.getAsJsonObject("after"), path), 0x99e699);
                }
            }
        } catch (RuntimeException exception) {
            addReportText(entries, exception.getMessage(), 0xff5555);
        }
    }

    private void addReportText(List<ConfigScreenList.Entry> entries, String text, int color) {
        // Null or blank text adds no entry at all.
        if (text == null || text.isBlank()) {
            return;
        }
        int rowWidth = currentListWidthValue() - 16;
        // Wraps the text to the row's content width, which is at least 1, so a very narrow list
        // cannot pass zero or a negative width.
        List<class_5348> lines = field_22793.method_27527().method_27495(
                class_2561.method_43470(text),
                Math.max(1, EntryTextSupport.contentWidth(rowWidth)),
                class_2583.field_24360);
        int lineHeight = field_22793.field_22159 + 1;
        // Splits wrapped lines into entries that fit one entry height. With a 24-pixel entry and
        // 9-pixel font, lineHeight is 10 and (24-4)/10 gives 2, so 5 lines become entries of 2, 2
        // and 1.
        int linesPerEntry = Math.max(1, (getEntryHeight() - 4) / lineHeight);
        for (int start = 0; start < lines.size(); start += linesPerEntry) {
            List<String> segment = lines.subList(start, Math.min(lines.size(), start + linesPerEntry))
                    .stream().map(class_5348::getString).toList();
            entries.add(new ReportTextEntry(segment, color));
        }
    }

    /**
     * Resolves a JSON Pointer by walking the tree: "/a~1b/0" splits into "a~1b" and "0", giving
     * key "a/b" and then array index 0.
     */
    private static String valueAt(JsonElement root, String pointer) {
        try {
            JsonElement current = root;
            for (String escaped : pointer.substring(1).split("/")) {
                // "~1" is replaced before "~0" so "~01" decodes to "~1" rather than "/".
                String token = escaped.replace("~1", "/").replace("~0", "~");
                current = current.isJsonArray() ? current.getAsJsonArray().get(Integer.parseInt(token))
                        : current.getAsJsonObject().get(token);
            }
            // A missing key yields null and shows the absent text. Values over 1000 characters are
            // cut to 1000 plus "...".
            String value = current == null ? UIText.of("ponderer.ui.ai_runs.absent") : current.toString();
            return value.length() > 1000 ? value.substring(0, 1000) + "..." : value;
        } catch (RuntimeException exception) {
            return UIText.of("ponderer.ui.ai_runs.absent");
        }
    }

    /**
     * Holds the pre-wrapped lines of one report chunk. Search matches against their joined text,
     * and rendering draws them one per line.
     */
    private static final class ReportTextEntry extends ConfigScreenList.LabeledEntry implements SearchableListEntry {
        private final List<String> lines;
        private final String text;
        private final int color;

        private ReportTextEntry(List<String> lines, int color) {
            super("");
            this.lines = lines;
            this.text = String.join("\n", lines);
            this.color = color;
        }

        @Override
        public boolean matchesQuery(String normalizedQuery) {
            // Only the query is expected to be normalized already; the entry's own text is
            // lowercased here with Locale.ROOT.
            return text.toLowerCase(Locale.ROOT).contains(normalizedQuery);
        }

        @Override
        public void highlightEntry() {
            annotations.put("highlight", ":)");
        }

        public class_2561 method_37006() {
            return class_2561.method_43470(text);
        }

        @Override
        public void method_25343(class_332 graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTicks) {
            super.method_25343(graphics, index, top, left, width, height, mouseX, mouseY, hovered, partialTicks);
            class_327 font = class_310.method_1551().field_1772;
            int lineHeight = font.field_22159 + 1;
            // Centres the block vertically. With height 24 and 2 lines of 10 pixels the first line
            // starts 2 pixels down; if lines overflow, max keeps them top-aligned.
            int y = top + Math.max(0, (height - lines.size() * lineHeight) / 2);
            for (String line : lines) {
                graphics.method_25303(font, line, EntryTextSupport.contentLeft(left), y, color);
                y += lineHeight;
            }
        }
    }
}
