/*
 * Drives AI scene generation from a form whose fields are plain strings and flags on the screen.
 * generate checks the prompt, the carrier item id and the structure files, then builds a pipeline
 * request. start clears the shared output state and hands the request to AiSceneGenerator, with
 * callbacks that write status lines and streamed text into that state. The running task is held
 * statically, so a reopened screen still knows a run is in progress and sets its generate, cancel,
 * save and discard buttons from that. resume rebuilds a request from a stored run's request.json
 * and goes through the same start.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.ai.AiGenerationTask;
import com.cytadex.ponderer.ai.AiRunFiles;
import com.cytadex.ponderer.ai.AiSceneAgentPipeline;
import com.cytadex.ponderer.application.ai.AiSceneGenerator;
import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeFormScreen;
import com.cytadex.ponderer.application.ui.widgets.ActionStripListEntry;
import com.cytadex.ponderer.application.ui.widgets.DeclarativeFormEntry;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.createmod.catnip.gui.ScreenOpener;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

/**
 * The AI generation form: the structures, the carrier item, the request, reference pages, the
 * scene to edit (with its edit mode) and the options of a generation request. Generate starts
 * AiSceneGenerator; the run streams into the output panel beside the form; the run history
 * resumes, opens and undoes earlier runs.
 */
public final class AiGenerateScreen extends AbstractDeclarativeFormScreen {
    /** The output of the last run, kept while screens change. */
    private static final AiOutputPanel.State OUTPUT = new AiOutputPanel.State();
    /**
     * Static so a run outlives the screen that started it. It is cleared only by
     * resetGenerationScope, so it may hold a finished task, which isRunning checks.
     */
    @Nullable
    private static AiGenerationTask running;

    /**
     * When non-null, this shows the Editing choice and seeds the fields in the constructor.
     */
    @Nullable
    private final DslScene existing;
    /** The Editing choice turned to a new scene: the form then writes a new one, as without a scene to edit. */
    private boolean newScene;
    /**
     * Names separated by commas or whitespace, which split breaks apart at generate.
     */
    private String structures = "";
    private String carrierItem = "";
    private String prompt = "";
    private String referenceUrls = "";
    private boolean buildTutorial;
    private boolean includeImages;
    private AiSceneAgentPipeline.Request.EditMode editMode = AiSceneAgentPipeline.Request.EditMode.SCOPED;
    @Nullable
    private AiOutputPanel output;

    /** existing is the scene to edit, or null to write a new one. */
    public AiGenerateScreen(@Nullable Screen parent, @Nullable DslScene existing) {
        super(parent, "ponderer.ui.scope.editor", "ponderer.ui.ai_generate.title", 260);
        this.existing = existing;
        if (existing != null) {
            // The first item of the edited scene becomes the carrier.
            if (existing.items != null && !existing.items.isEmpty()) carrierItem = existing.items.get(0);
            List<String> named = new ArrayList<>();
            // Only the scene's single structure field is prefilled.
            if (existing.structure != null) named.add(existing.structure);
            structures = String.join(", ", named);
        } else if (Minecraft.getInstance().player != null && !Minecraft.getInstance().player.getMainHandItem().isEmpty()) {
            // With no scene to edit, the item held in the main hand is offered as the carrier.
            carrierItem = BuiltInRegistries.ITEM.getKey(Minecraft.getInstance().player.getMainHandItem().getItem()).toString();
        }
    }

    /** Closes the generation scope: running generations are cancelled and their callbacks dropped. */
    public static void resetGenerationScope() {
        AiSceneGenerator.cancelAll();
        running = null;
    }

    /** Editing names the scene edited. */
    @Override
    protected String getHeaderTitle() {
        // edited() returns non-null only when existing is set, so the header can name that scene.
        return edited() == null ? super.getHeaderTitle()
                : UIText.of("ponderer.ui.ai_generate.title.editing", existing.sceneKey());
    }

    /** The scene the request edits: none for a new scene. */
    @Nullable
    private DslScene edited() {
        return newScene ? null : existing;
    }

    private static boolean isRunning() {
        // A completed task counts as stopped even while it is still referenced.
        return running != null && !running.completion().isDone();
    }

    @Override
    protected int listHorizontalOffset() {
        // This shifts the form left by half the panel width plus a gap, so the form and the panel
        // are centred together.
        return -outputWidth() / 2 - 4;
    }

    private int outputWidth() {
        // The panel fills the space left beside the list, clamped to 120..220. For example, width
        // 640 with list 260 gives 356, capped to 220; width 400 gives 116, raised to 120.
        return Math.max(120, Math.min(220, width - currentListWidthValue() - 24));
    }

    @Override
    protected void init() {
        super.init();
        // The panel starts 8 pixels right of the list's right edge. For example, with width 640,
        // list 260 and panel 220: 320 - 130 - 114 + 260 + 8 = 344.
        int left = width / 2 - currentListWidthValue() / 2 + listHorizontalOffset() + currentListWidthValue() + 8;
        // Every panel instance shares OUTPUT, so a reopened screen shows the previous run's text.
        output = addRenderableWidget(new AiOutputPanel(left, contentAreaTop() - 30, outputWidth(),
                contentAreaHeight() + 30, OUTPUT));
    }

    @Override
    public void tick() {
        super.tick();
        if (output != null) output.tick();
    }

    @Override
    protected int getHeaderEntryHeight() {
        return 24;
    }

    @Override
    protected void collectHeaderEntries(List<ConfigScreenList.Entry> entries) {
        // Generate is active only while nothing runs, and Cancel only while something does.
        entries.add(new ActionStripListEntry(List.of(
                action("generate", this::generate, () -> !isRunning()),
                action("cancel", this::cancel, AiGenerateScreen::isRunning),
                action("history", this::openHistory, () -> true))));
    }

    private ActionStripListEntry.ButtonModel action(String name, Runnable onClick, java.util.function.BooleanSupplier active) {
        String key = "ponderer.ui.ai_generate." + name;
        return ActionStripListEntry.button(() -> UIText.of(key), () -> List.of(Component.translatable(key + ".tooltip")),
                onClick, () -> 0xFFFFFF, active);
    }

    @Override
    protected void collectFormEntries(List<DeclarativeFormEntry> entries) {
        if (existing != null) {
            // Each click advances the edit mode: SCOPED, then REWRITE, then REWRITE with newScene
            // set, then back to SCOPED. newScene is only turned on from REWRITE.
            entries.add(FieldSpecs.choice("ponderer.ui.ai_generate.editing", "ponderer.ui.ai_generate.editing.tooltip", -1,
                    () -> {
                        // Scoped edit, whole scene, then a new scene, and round again.
                        if (editMode == AiSceneAgentPipeline.Request.EditMode.SCOPED) {
                            editMode = AiSceneAgentPipeline.Request.EditMode.REWRITE;
                        } else if (!newScene) {
                            newScene = true;
                        } else {
                            newScene = false;
                            editMode = AiSceneAgentPipeline.Request.EditMode.SCOPED;
                        }
                        // Rebuilding refreshes the choice label and adds or drops the
                        // build-tutorial toggle, which depends on edited().
                        rebuildListPreservingScroll();
                    },
                    () -> UIText.of("ponderer.ui.ai_generate.edit_mode."
                            + (newScene ? "new" : editMode.name().toLowerCase(java.util.Locale.ROOT)))));
        }
        entries.add(FieldSpecs.text(FieldBindings.transientString(() -> structures, value -> structures = value),
                "ponderer.ui.ai_generate.structures", "ponderer.ui.ai_generate.structures.tooltip",
                "ponderer.ui.ai_generate.structures.hint", -1));
        entries.add(FieldSpecs.text(FieldBindings.transientString(() -> carrierItem, value -> carrierItem = value),
                "ponderer.ui.ai_generate.carrier", "ponderer.ui.ai_generate.carrier.tooltip",
                "ponderer.ui.ai_generate.carrier.hint", -1,
                FieldDecorators.heldItem(stack -> {
                    // A held item picked through the decorator overwrites the carrier id, and the
                    // rebuild shows it in the field.
                    carrierItem = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                    rebuildListPreservingScroll();
                })));
        entries.add(FieldSpecs.text(FieldBindings.transientString(() -> prompt, value -> prompt = value),
                "ponderer.ui.ai_generate.prompt", "ponderer.ui.ai_generate.prompt.tooltip",
                "ponderer.ui.ai_generate.prompt.hint", -1));
        entries.add(FieldSpecs.text(FieldBindings.transientString(() -> referenceUrls, value -> referenceUrls = value),
                "ponderer.ui.ai_generate.references", "ponderer.ui.ai_generate.references.tooltip",
                "ponderer.ui.ai_generate.references.hint", -1));
        // The tutorial option is offered only when writing a new scene.
        if (edited() == null) {
            entries.add(FieldSpecs.toggle("ponderer.ui.ai_generate.build_tutorial", "ponderer.ui.ai_generate.build_tutorial.tooltip",
                    () -> buildTutorial, () -> { buildTutorial = !buildTutorial; rebuildListPreservingScroll(); }));
        }
        entries.add(FieldSpecs.toggle("ponderer.ui.ai_generate.include_images", "ponderer.ui.ai_generate.include_images.tooltip",
                () -> includeImages, () -> { includeImages = !includeImages; rebuildListPreservingScroll(); }));
    }

    @Override
    protected boolean isSaveButtonActive() {
        // Save doubles as Generate, and Discard as Cancel, so each is enabled only in the matching
        // running state.
        return !isRunning();
    }

    @Override
    protected boolean isDiscardButtonActive() {
        return isRunning();
    }

    /** Save starts the generation; discard cancels it. */
    @Override
    protected boolean saveEdits() {
        generate();
        // Save only starts a run and always reports false, whether or not generation began.
        return false;
    }

    @Override
    protected void discardEdits() {
        cancel();
    }

    private void generate() {
        if (isRunning()) return;
        clearStatusMessages();
        // The prompt is required; a blank one stops before any other check.
        if (prompt.isBlank()) {
            setErrorMessage(UIText.of("ponderer.ui.ai_generate.error.prompt"));
            return;
        }
        // tryParse gives null for a malformed id, and an unregistered item is refused too.
        // toString later writes the parsed form, so "stick" becomes "minecraft:stick".
        var item = net.minecraft.resources.ResourceLocation.tryParse(carrierItem.trim());
        if (item == null || !BuiltInRegistries.ITEM.containsKey(item)) {
            setErrorMessage(UIText.of("ponderer.ui.ai_generate.error.carrier", carrierItem));
            return;
        }
        DslScene edited = edited();
        List<Path> paths = new ArrayList<>();
        for (String name : split(structures)) {
            // Names resolve against the edited scene's pack, or with a null pack for a new scene.
            Path path = WorkspaceAccess.get().layout().resolveStructurePath(name, edited == null ? null : edited.pack);
            if (path == null || !Files.isRegularFile(path)) {
                // A structure of the edited scene that is not a workspace file is left to the agent.
                if (edited != null) continue;
                setErrorMessage(UIText.of("ponderer.ui.ai_generate.error.structure", name));
                return;
            }
            paths.add(path);
        }
        String existingJson;
        try {
            // A new scene sends no existing JSON; a file or codec error is shown as the form's
            // error.
            existingJson = edited == null ? null : saved(edited);
        } catch (IOException | RuntimeException error) {
            setErrorMessage(error.getMessage());
            return;
        }
        // buildTutorial can stay set after switching back from a new scene, so it is sent only
        // when no scene is edited.
        start(new AiSceneAgentPipeline.Request(paths, item.toString(), prompt.strip(), split(referenceUrls),
                existingJson, buildTutorial && edited == null, includeImages, editMode), null, "");
    }

    /**
     * The scene as its file holds it now, which an earlier AI edit may have saved over since the
     * editor took its copy; the copy when there is no file.
     */
    private static String saved(DslScene scene) throws IOException {
        // A scene with no workspace file is encoded from the editor's copy.
        Path file = WorkspaceAccess.get().layout().resolveLocalScenePath(scene);
        if (file == null || !Files.isRegularFile(file)) return SceneCodec.encode(scene);
        DslScene saved = SceneCodec.decode(Files.readString(file));
        // The pack is the folder the file lies in, as loading gives it.
        saved.pack = scene.pack;
        return SceneCodec.encode(saved);
    }

    private void start(AiSceneAgentPipeline.Request request, @Nullable AiRunFiles recovery, String clarification) {
        // The previous run's output is cleared, including when resuming.
        OUTPUT.clear();
        try {
            running = AiSceneGenerator.startRequest(request, recovery,
                    path -> OUTPUT.status(UIText.of("ponderer.ui.ai_generate.saved", path), false, true),
                    error -> OUTPUT.status(UIText.of("ponderer.ui.ai_generate.failed", error), true, true),
                    () -> OUTPUT.status(UIText.of("ponderer.ui.ai_generate.cancelled"), false, true),
                    status -> OUTPUT.status(status, false, false),
                    OUTPUT::output);
            // A clarification from resume is passed to the new task straight after it starts;
            // generate passes an empty one.
            if (!clarification.isBlank()) running.steer(clarification);
            OUTPUT.status(UIText.of("ponderer.ui.ai_generate.started"), false, true);
        } catch (RuntimeException refused) {
            // When startRequest refuses with an exception, running keeps its earlier value and the
            // message shows on the form.
            setErrorMessage(refused.getMessage());
        }
    }

    private void cancel() {
        // The cancelling line appears only when the task accepts the cancel.
        if (isRunning() && running.cancel()) OUTPUT.status(UIText.of("ponderer.ui.ai_generate.cancelling"), false, true);
    }

    private void openHistory() {
        // The history gets the current task's run id whenever one is held, even if that run has
        // finished.
        ScreenOpener.open(running == null ? new AiRunHistoryScreen(this, this::resume)
                : new AiRunHistoryScreen(this, this::resume, running.runId()));
    }

    /** Starts the stopped run's request again on its baseline, with the clarification as an added instruction. */
    private void resume(AiRunFiles run, String clarification) {
        // A second run cannot be started over a live one.
        if (isRunning()) throw new IllegalStateException(UIText.of("ponderer.ui.ai_generate.error.running"));
        JsonObject saved = run.read("request.json");
        List<Path> paths = new ArrayList<>();
        // request.json holds the stored request's fields; structure paths are stored as strings
        // and turned back into paths here.
        for (JsonElement path : saved.getAsJsonArray("structure_paths")) paths.add(Path.of(path.getAsString()));
        List<String> urls = new ArrayList<>();
        for (JsonElement url : saved.getAsJsonArray("reference_urls")) urls.add(url.getAsString());
        // This screen is shown again before the run starts, so its panel displays the resumed
        // output.
        ScreenOpener.open(this);
        start(new AiSceneAgentPipeline.Request(paths, text(saved, "carrier_item"), text(saved, "user_prompt"), urls,
                text(saved, "existing_json"), saved.get("build_tutorial").getAsBoolean(),
                saved.get("include_images").getAsBoolean(),
                AiSceneAgentPipeline.Request.EditMode.valueOf(saved.get("edit_mode").getAsString())), run, clarification);
    }

    @Nullable
    private static String text(JsonObject json, String key) {
        // A missing key or a JSON null gives null, as existing_json does for a new scene.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static List<String> split(String value) {
        // Splits on commas and whitespace and drops empty parts. For example, " a, b  c" gives [a,
        // b, c].
        return Arrays.stream(value.split("[,\\s]+")).map(String::strip).filter(part -> !part.isEmpty()).toList();
    }
}
