/*
 * Browses recent AI run records one at a time, showing the selected run's status, metrics,
 * checkpoint issues and JSON diff. Header buttons resume the run with optional clarification text,
 * open its scene, undo it, copy the diff or open its folder. init reloads the run list and
 * restores the selection by run id. Each header build refreshes cached availability flags, which
 * the button suppliers and the clarification field read. Failures from file reads and actions are
 * shown as on-screen messages instead of propagating. Report strings are wrapped and split into
 * ReportTextEntry rows sized to the list's entry height.
 */
package com.cytadex.ponderer.application.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cytadex.ponderer.ai.AiRunFiles;
import com.cytadex.ponderer.application.SceneRefreshCoordinator;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.application.command.PondererClientCommands;
import com.cytadex.ponderer.application.ui.widgets.AbstractReadonlyDeclarativeListScreen;
import com.cytadex.ponderer.application.ui.widgets.ActionStripListEntry;
import com.cytadex.ponderer.application.ui.widgets.EntryTextSupport;
import com.cytadex.ponderer.application.ui.widgets.PageTurnListEntry;
import com.cytadex.ponderer.application.ui.widgets.PlainTextListEntry;
import com.cytadex.ponderer.application.ui.widgets.SearchableListEntry;
import com.cytadex.ponderer.application.ui.widgets.SectionHeaderListEntry;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.LocalizedText;
import com.cytadex.ponderer.support.ui.UIText;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.UIRenderHelper;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * Read-only browser for local AI run records.
 */
public final class AiRunHistoryScreen extends AbstractReadonlyDeclarativeListScreen {
    /**
     * Called with the selected run and the clarification text when the user resumes.
     */
    private final BiConsumer<AiRunFiles, String> resume;
    private List<AiRunFiles> runs = List.of();
    /**
     * Index into runs. It stays valid because init clamps it and select wraps it.
     */
    private int selected;
    /**
     * Survives list rebuilds, but is cleared whenever the selection moves to another run.
     */
    private String clarificationText = "";
    /**
     * Computed at each header build and read by the button and field suppliers between builds.
     */
    private boolean resumeAvailable;
    private boolean undoAvailable;
    private boolean changedSinceSave;
    private boolean diffAvailable;

    public AiRunHistoryScreen(Screen parent, BiConsumer<AiRunFiles, String> resume) {
        super(parent, "ponderer.ui.scope.editor", "ponderer.ui.ai_runs.title", 300);
        this.resume = resume;
    }

    public AiRunHistoryScreen(Screen parent, BiConsumer<AiRunFiles, String> resume, String runId) {
        this(parent, resume);
        // Asks the first init to select this run instead of the one at the stored index.
        initialRunId = runId;
    }

    private String initialRunId;

    @Override
    protected void init() {
        // The id is captured before runs is reloaded, so the selection follows the same run even
        // if the list order changes. If the id is gone, selected is only clamped; for example, 5
        // with 3 runs becomes 2.
        String runId = initialRunId != null ? initialRunId : current() == null ? null : current().id();
        runs = AiRunFiles.recent();
        selected = Math.min(selected, Math.max(0, runs.size() - 1));
        if (runId != null) {
            for (int i = 0; i < runs.size(); i++) {
                if (runId.equals(runs.get(i).id())) {
                    selected = i;
                }
            }
        }
        // Cleared so later re-inits, such as on resize, keep the current selection instead of
        // jumping back.
        initialRunId = null;
        super.init();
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
        changedSinceSave = run != null && run.changedSinceSave();
        // Reset before the check, so a failing hasArtifact leaves the copy button disabled and
        // shows its message.
        diffAvailable = false;
        try {
            diffAvailable = run != null && run.hasArtifact("diff.json");
        } catch (RuntimeException error) {
            setErrorMessage(error.getMessage());
        }
        // Shows a one-based "n of total" with the first 8 characters of the run id. The arrows are
        // enabled only when there is another run to move to.
        entries.add(new PageTurnListEntry(
            () -> current() == null
                ? "0/0"
                : UIText.of(
                    "ponderer.ui.ai_runs.record",
                    selected + 1,
                    runs.size(),
                    current().id().substring(0, 8)),
            () -> select(-1),
            () -> select(1),
            () -> UIText.of("ponderer.ui.ai_runs.previous"),
            () -> UIText.of("ponderer.ui.ai_runs.next"),
            () -> runs.size() > 1,
            () -> runs.size() > 1
        ));
        // Open is offered when the run can be undone or its scene changed since saving.
        entries.add(new ActionStripListEntry(List.of(
            action("resume", this::resumeDraft, () -> resumeAvailable),
            action("open", this::openScene, () -> undoAvailable || changedSinceSave),
            action("undo", this::undo, () -> undoAvailable)
        )));
        entries.add(new ActionStripListEntry(List.of(
            action("copy_diff", this::copyDiff, () -> diffAvailable),
            action("files", this::openRunFiles, () -> current() != null)
        )));
        PlainTextListEntry clarification = textEntry(
            "ponderer.ui.ai_runs.clarification_label",
            "ponderer.ui.ai_runs.clarification.tooltip",
            "ponderer.ui.ai_runs.clarification",
            clarificationText,
            value -> clarificationText = value);
        // Clarification is capped at 2048 characters and is editable only when the run can be
        // resumed.
        clarification.field().setMaxLength(2048);
        clarification.field().setEditable(resumeAvailable);
        clarification.field().active = resumeAvailable;
        entries.add(clarification);
    }

    /**
     * The action name picks the translation key used for both label and tooltip. For example,
     * "undo" gives "ponderer.ui.ai_runs.undo". The text color is fixed white.
     */
    private ActionStripListEntry.ButtonModel action(String action, Runnable callback, BooleanSupplier active) {
        String key = "ponderer.ui.ai_runs." + action;
        return ActionStripListEntry.button(
            () -> UIText.of(key),
            () -> List.of(Component.translatable(key)),
            callback,
            () -> 0xFFFFFF,
            active);
    }

    private AiRunFiles current() {
        return runs.isEmpty() ? null : runs.get(selected);
    }

    private void select(int direction) {
        if (runs.isEmpty()) {
            return;
        }
        // Wraps in both directions; with 4 runs, moving back from 0 gives 3. A rebuild at the top
        // then redraws the header and report for the new run.
        selected = Math.floorMod(selected + direction, runs.size());
        clarificationText = "";
        clearStatusMessages();
        rebuildListAtTop();
    }

    private void resumeDraft() {
        try {
            // canResume is checked again at click time, instead of trusting the flag from the last
            // build.
            if (current() != null && current().canResume()) {
                resume.accept(current(), clarificationText);
            }
        } catch (RuntimeException error) {
            setErrorMessage(error.getMessage());
        }
    }

    private void copyDiff() {
        try {
            if (current() != null && diffAvailable) {
                // Copies the diff artifact to the clipboard as pretty-printed JSON.
                minecraft.keyboardHandler.setClipboard(new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(current().read("diff.json")));
                setInfoMessage(UIText.of("ponderer.ui.ai_runs.copied"));
            }
        } catch (RuntimeException error) {
            setErrorMessage(error.getMessage());
        }
    }

    private void openRunFiles() {
        try {
            if (current() != null) {
                net.minecraft.Util.getPlatform().openFile(current().directory().toFile());
            }
        } catch (RuntimeException error) {
            setErrorMessage(error.getMessage());
        }
    }

    /**
     * The scene saved in undo.json supplies only its key. The editor opens the catalog's current
     * scene under that key, not the saved copy.
     */
    private void openScene() {
        if (current() == null) {
            return;
        }
        try {
            var gson = new com.google.gson.GsonBuilder()
                .registerTypeAdapter(LocalizedText.class, new LocalizedText.GsonAdapter()).create();
            DslScene saved = gson.fromJson(current().read("undo.json").get("scene"), DslScene.class);
            var engine = RuntimeAccess.engine();
            DslScene scene = engine.catalog().findByKey(saved.sceneKey());
            if (scene == null) {
                throw new IllegalStateException(UIText.of("ponderer.cmd.scene_not_found", saved.sceneKey()));
            }
            this.minecraft.setScreen(new SceneEditorScreen(scene, 0));
        } catch (RuntimeException error) {
            setErrorMessage(error.getMessage());
        }
    }

    private void undo() {
        if (current() == null) {
            return;
        }
        try {
            current().undo();
            try {
                // A failed reload is reported on its own after a successful undo. The list is
                // rebuilt either way, so the flags reflect the undone run.
                PondererClientCommands.reloadLocalOrThrow();
                setInfoMessage(UIText.of("ponderer.ui.ai_runs.undone"));
            } catch (RuntimeException failure) {
                SceneRefreshCoordinator.reportFailure(failure);
                setErrorMessage(UIText.of("ponderer.refresh.failed", failure.getMessage()));
            }
            rebuildListPreservingScroll();
        } catch (Exception error) {
            setErrorMessage(error.getMessage());
        }
    }

    @Override
    protected void collectEntries(List<ConfigScreenList.Entry> entries) {
        if (current() == null) {
            addReportText(entries, UIText.of("ponderer.ui.ai_runs.empty"), 0x808080);
            return;
        }
        // Any exception while reading artifacts ends the report with its message in red, and rows
        // already added stay.
        try {
            entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.ai_runs.summary")));
            JsonObject status = current().read("status.json");
            addReportText(entries, UIText.of("ponderer.ui.ai_runs.status." + status.get("status").getAsString()), 0xFFFFFF);
            if (current().changedSinceSave()) addReportText(entries, UIText.of("ponderer.ui.ai_runs.changed_since"), 0xFFD37F);
            addReportText(entries, status.get("detail").getAsString(), UIRenderHelper.COLOR_TEXT.getFirst().getRGB());
            addReportText(entries, UIText.of("ponderer.ui.ai_runs.updated_at", status.get("updated_at").getAsString()), 0x808080);

            if (current().hasArtifact("metrics.json")) {
                JsonObject metrics = current().read("metrics.json");
                // Elapsed time is shown in whole seconds; 12500 ms becomes 12.
                addReportText(entries, UIText.of("ponderer.ui.ai_runs.metrics", metrics.get("turns"), metrics.get("tool_calls"),
                    metrics.get("input_tokens"), metrics.get("output_tokens"), metrics.get("elapsed_ms").getAsLong() / 1000L), UIRenderHelper.COLOR_TEXT.getFirst().getRGB());
                if (metrics.get("usage_contains_estimates").getAsBoolean()) {
                    addReportText(entries, UIText.of("ponderer.ui.ai_runs.estimated"), 0x808080);
                }
            }

            if (current().hasArtifact("checkpoint.json")) {
                JsonObject checkpoint = current().read("checkpoint.json");
                // Last errors are listed in red and warnings in yellow. A section header appears
                // only when that array is non-empty.
                for (String field : java.util.List.of("last_errors", "warnings")) {
                    if (checkpoint.has(field) && !checkpoint.getAsJsonArray(field).isEmpty()) {
                        entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.ai_runs." + field)));
                    }
                    if (!checkpoint.has(field)) continue;
                    for (JsonElement issue : checkpoint.getAsJsonArray(field)) {
                        JsonObject item = issue.getAsJsonObject();
                        String label = UIText.of("ponderer.ui.ai_runs." + field);
                        if (item.has("origin")) {
                            label += " (" + UIText.of("ponderer.ui.ai_runs.origin." + item.get("origin").getAsString()) + ")";
                        }
                        addReportText(entries, label + ": " + item.get("path").getAsString() + " " + item.get("message").getAsString(), field.equals("last_errors") ? 0xFF5555 : 0xFFD37F);
                    }
                }
            }

            if (current().hasArtifact("diff.json")) {
                JsonObject diff = current().read("diff.json");
                entries.add(new SectionHeaderListEntry(UIText.of("ponderer.ui.ai_runs.changes")));
                // For each changed JSON pointer, three rows show the pointer, the value before and
                // the value after.
                if (diff.getAsJsonArray("changed_paths").isEmpty()) {
                    addReportText(entries, UIText.of("ponderer.ui.ai_runs.no_changes"), 0x808080);
                }
                for (JsonElement path : diff.getAsJsonArray("changed_paths")) {
                    String pointer = path.getAsString();
                    addReportText(entries, pointer, 0xFFD37F);
                    addReportText(entries, "- " + valueAt(diff.getAsJsonObject("before"), pointer), 0xFF9999);
                    addReportText(entries, "+ " + valueAt(diff.getAsJsonObject("after"), pointer), 0x99E699);
                }
            }
        } catch (RuntimeException error) {
            addReportText(entries, error.getMessage(), 0xFF5555);
        }
    }

    private void addReportText(List<ConfigScreenList.Entry> entries, String text, int color) {
        if (text == null || text.isBlank()) {
            return;
        }
        // Wraps the text to the row's content width, then packs as many lines per entry as fit its
        // height. For example, an entry height of 24 and a line height of 10 give (24 - 4) / 10 =
        // 2 lines. Five wrapped lines then make three entries.
        int rowWidth = currentListWidthValue() - 16;
        List<FormattedText> wrapped = font.getSplitter()
            .splitLines(Component.literal(text), Math.max(1, EntryTextSupport.contentWidth(rowWidth)), Style.EMPTY);
        int linesPerEntry = Math.max(1, (getEntryHeight() - 4) / (font.lineHeight + 1));
        for (int i = 0; i < wrapped.size(); i += linesPerEntry) {
            List<String> lines = wrapped.subList(i, Math.min(wrapped.size(), i + linesPerEntry))
                .stream()
                .map(FormattedText::getString)
                .toList();
            entries.add(new ReportTextEntry(lines, color));
        }
    }

    /**
     * Resolves a JSON Pointer segment by segment. Object segments are keys and array segments are
     * parsed as indexes. A missing key, bad index or empty pointer yields the "absent" text.
     * Values longer than 1000 characters are truncated.
     */
    private static String valueAt(JsonElement value, String pointer) {
        try {
            for (String part : pointer.substring(1).split("/")) {
                // "~1" is unescaped before "~0", so "~01" becomes "~1" rather than "/".
                String key = part.replace("~1", "/").replace("~0", "~");
                value = value.isJsonArray()
                    ? value.getAsJsonArray().get(Integer.parseInt(key))
                    : value.getAsJsonObject().get(key);
            }
            String text = value == null ? UIText.of("ponderer.ui.ai_runs.absent") : value.toString();
            return text.length() > 1000 ? text.substring(0, 1000) + "..." : text;
        } catch (RuntimeException absent) {
            return UIText.of("ponderer.ui.ai_runs.absent");
        }
    }

    /**
     * A list row holding lines already wrapped by addReportText, drawn in one color and searchable
     * by their joined text.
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
        public boolean matchesQuery(String query) {
            // Only the entry text is lowercased, so the query must already be lowercase to match.
            return text.toLowerCase(java.util.Locale.ROOT).contains(query);
        }
        @Override
        public void highlightEntry() {
            this.annotations.put("highlight", ":)");
        }

        public Component getNarration() {
            return Component.literal(text);
        }

        @Override
        public void render(net.minecraft.client.gui.GuiGraphics graphics, int index, int y, int x, int width, int height,
            int mouseX, int mouseY, boolean hovered, float partialTicks) {
            super.render(graphics, index, y, x, width, height, mouseX, mouseY, hovered, partialTicks);
            Font font = net.minecraft.client.Minecraft.getInstance().font;
            int lineHeight = font.lineHeight + 1;
            // Centers the block vertically; a height of 24 with two 10-pixel lines starts 2 pixels
            // down.
            int textY = y + Math.max(0, (height - lines.size() * lineHeight) / 2);
            for (String line : lines) {
                graphics.drawString(font, line, EntryTextSupport.contentLeft(x), textY, color);
                textY += lineHeight;
            }
        }
    }
}
