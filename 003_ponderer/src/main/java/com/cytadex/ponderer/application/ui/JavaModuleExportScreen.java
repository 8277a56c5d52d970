/*
 * Draws its own text rows instead of button widgets; only the target path field is a real widget.
 * rows() is rebuilt on every render and every click, so row labels and indexes always reflect the
 * current mode, selection and legacy flag. A click maps the mouse's y to a row index and runs that
 * row's action. target keeps the typed path whenever this screen hands off to another screen or
 * exports, because init recreates the field from it. export builds a request from the path,
 * selected keys, mode and legacy action, then turns the service's result into the message lines
 * drawn below the rows.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.bootstrap.ProductExport;
import com.cytadex.ponderer.exporter.JavaModuleExportRequest;
import com.cytadex.ponderer.exporter.JavaModuleExportService;
import com.cytadex.ponderer.exporter.SceneExportOutcome;
import com.cytadex.ponderer.scene.DslScene;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Exports workspace scenes into a mod project: the project folder, the export mode (chosen on
 * ExportModeSelectScreen), the scenes, then the outcome of each scene. An older export found in
 * the project is converted or discarded only when the user says which.
 */
public class JavaModuleExportScreen extends Screen {
    /**
     * Prefix for every translation key this screen uses.
     */
    private static final String KEY = "ponderer.ui.export_java.";
    /**
     * Rows start at y 56, 12 px apart; render and mouseClicked must agree on both values.
     */
    private static final int TOP = 56;
    private static final int ROW_HEIGHT = 12;

    @Nullable
    private final Screen parent;
    private final Set<String> selected;
    private JavaModuleExportRequest.Mode mode = JavaModuleExportRequest.DEFAULT_MODE;
    /**
     * Typed path copied out of targetField; init seeds the new field from it.
     */
    private String target = "";
    private EditBox targetField;
    private List<DslScene> scenes = List.of();
    private final List<Component> messages = new ArrayList<>();
    /**
     * Set when the service reports an older export, which adds the convert and discard rows; each
     * export call resets it.
     */
    private boolean legacyPending;

    private record Row(Component label, Runnable action) {
    }

    public JavaModuleExportScreen(@Nullable Screen parent, Set<String> selectedSceneKeys) {
        super(Component.translatable(KEY + "title"));
        this.parent = parent;
        // Copied into a LinkedHashSet so toggling never touches the caller's set and order is
        // kept. Keys passed in but not listed as rows stay selected and still go into the request.
        this.selected = new LinkedHashSet<>(selectedSceneKeys);
    }

    /** The workspace's own scenes; content that was itself exported is not offered again. */
    @Override
    protected void init() {
        // Sorted by scene key so row positions stay stable between frames.
        scenes = RuntimeAccess.scenes().stream().filter(scene -> !scene.exported)
                .sorted(Comparator.comparing(DslScene::sceneKey)).toList();
        targetField = new EditBox(font, width / 2 - 150, 32, 300, 16, Component.translatable(KEY + "target"));
        // Paths run longer than the field's default 32 characters.
        targetField.setMaxLength(1024);
        targetField.setValue(target);
        addRenderableWidget(targetField);
        setFocused(targetField);
    }

    /**
     * Row order is: mode, one row per scene, run, then convert and discard when a legacy export is
     * pending. mouseClicked indexes into this same list.
     */
    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        rows.add(new Row(Component.translatable(KEY + "mode", mode.name()), this::chooseMode));
        for (DslScene scene : scenes) {
            String key = scene.sceneKey();
            rows.add(new Row(Component.literal((selected.contains(key) ? "[x] " : "[ ] ") + key), () -> {
                // Toggles membership: remove returns false when the key was absent, and then the
                // key is added.
                if (!selected.remove(key)) selected.add(key);
            }));
        }
        rows.add(new Row(Component.translatable(KEY + "run"), () -> export(JavaModuleExportRequest.LegacyAction.PROMPT)));
        if (legacyPending) {
            rows.add(new Row(Component.translatable(KEY + "legacy.convert"), () -> export(JavaModuleExportRequest.LegacyAction.CONVERT)));
            rows.add(new Row(Component.translatable(KEY + "legacy.discard"), () -> export(JavaModuleExportRequest.LegacyAction.DISCARD)));
        }
        return rows;
    }

    private void chooseMode() {
        // Saves the path first so it survives when init rebuilds the field on return.
        target = targetField.getValue();
        minecraft.setScreen(new ExportModeSelectScreen(this, chosen -> mode = chosen));
    }

    private void export(JavaModuleExportRequest.LegacyAction action) {
        target = targetField.getValue();
        messages.clear();
        // Clears the old outcome, so the legacy rows vanish until the service reports again.
        legacyPending = false;
        Path root;
        try {
            // The path is parsed before the blank check, so a malformed path reports the parse
            // error. Blank text such as "  " trims to "", which parses, then fails the blank check
            // as no_target.
            root = Path.of(target.trim());
        } catch (InvalidPathException error) {
            messages.add(Component.translatable(KEY + "error", error.getMessage()));
            return;
        }
        if (target.isBlank() || selected.isEmpty()) {
            // A missing target is reported before an empty selection.
            messages.add(Component.translatable(KEY + (target.isBlank() ? "error.no_target" : "error.no_scenes")));
            return;
        }
        JavaModuleExportRequest base = ProductExport.request(root, selected);
        // Only the root, keys and scenes are taken from ProductExport's request; the mode chosen
        // here and the given legacy action replace the rest.
        JavaModuleExportRequest request = new JavaModuleExportRequest(base.targetRoot(), base.selectedSceneKeys(),
                base.scenes(), mode, action);
        try {
            JavaModuleExportService.Result result = ProductExport.service().export(request);
            // Stops before any outcome is listed; the next rows() call shows the convert and
            // discard choices, and each re-runs the export with that action.
            if (result.legacyPending()) {
                legacyPending = true;
                messages.add(Component.translatable(KEY + "legacy.found"));
                return;
            }
            messages.add(Component.translatable(KEY + "done", result.scan().target.modId, mode.name()));
            for (SceneExportOutcome outcome : result.outcomes()) {
                // The status name is lowercased into the key, so a status named X reads KEY +
                // "outcome.x". String.valueOf turns a null detail into "null".
                messages.add(Component.translatable(KEY + "outcome." + outcome.status().name().toLowerCase(Locale.ROOT),
                        outcome.sceneKey(), String.valueOf(outcome.detail())));
            }
            result.notes().forEach(note -> messages.add(Component.literal(note)));
        } catch (IOException error) {
            messages.add(Component.translatable(KEY + "error", error.getMessage()));
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFF);
        graphics.drawString(font, Component.translatable(KEY + "target"), width / 2 - 150, 22, 0xA0A0A0);
        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            graphics.drawString(font, rows.get(i).label(), width / 2 - 150, TOP + i * ROW_HEIGHT, 0xFFFFFF);
        }
        // Messages start one empty row below the last row.
        int y = TOP + (rows.size() + 1) * ROW_HEIGHT;
        for (Component message : messages) {
            graphics.drawString(font, message, width / 2 - 150, y, 0xFFE082);
            y += ROW_HEIGHT;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        List<Row> rows = rows();
        // Example: mouseY 70 gives floor(14 / 12) = 1, the first scene row. The mouseY < TOP check
        // is needed because y 50 would floor to -1. Any x counts as a hit, and only the left
        // button (0) runs an action.
        int row = (int) Math.floor((mouseY - TOP) / ROW_HEIGHT);
        if (button != 0 || mouseY < TOP || row >= rows.size()) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        rows.get(row).action().run();
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
