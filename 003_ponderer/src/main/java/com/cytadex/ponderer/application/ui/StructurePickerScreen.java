/*
 * Walks the workspace structure folder when the screen is set up and turns every .nbt file below
 * it into a sorted ponderer id. It draws one id per row, marking the current value, and maps a
 * left click to a row from its height alone. Choosing a row or leaving both hand the editor's
 * snapshot back through the return context: a choice puts the id under the field key first, while
 * leaving hands back an unchanged copy.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists the structure files of the local workspace; clicking one reopens the editor with its id in
 * the given field, leaving reopens it unchanged.
 */
public class StructurePickerScreen extends Screen {
    /**
     * render and mouseClicked both place rows from these two values, so they must agree.
     */
    private static final int TOP = 40;
    private static final int ROW_HEIGHT = 12;

    private final SnapshotReturnContext returnContext;
    /**
     * Never changed here; each reopen gets its own copy.
     */
    private final Map<String, String> snapshot;
    private final String fieldKey;
    @Nullable
    private final String currentValue;
    private List<String> structures = List.of();

    public StructurePickerScreen(SnapshotReturnContext returnContext, Map<String, String> snapshot, String fieldKey,
                                 @Nullable String currentValue) {
        super(Component.translatable("ponderer.ui.scene_desc.structure_list_title"));
        this.returnContext = returnContext;
        this.snapshot = snapshot;
        this.fieldKey = fieldKey;
        this.currentValue = currentValue;
    }

    /** A file at foo/bar.nbt below the structure folder is ponderer:foo/bar. */
    @Override
    protected void init() {
        Path root = WorkspaceAccess.get().layout().getStructureDir();
        try (Stream<Path> files = Files.walk(root)) {
            // Backslashes become slashes, so a nested file gives the same id on every platform:
            // foo\bar.nbt gives ponderer:foo/bar.
            structures = files.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".nbt"))
                    .map(file -> root.relativize(file).toString().replace('\\', '/'))
                    .map(name -> "ponderer:" + name.substring(0, name.length() - ".nbt".length()))
                    .sorted().toList();
        } catch (IOException | UncheckedIOException e) {
            // A missing or unreadable folder lists nothing.
            structures = List.of();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        for (int i = 0; i < structures.size(); i++) {
            String id = structures.get(i);
            boolean current = id.equals(currentValue);
            // The current value is marked with a dot and drawn in yellow.
            graphics.drawString(font, (current ? "● " : "  ") + id, width / 2 - 100, TOP + i * ROW_HEIGHT,
                    current ? 0xFFE082 : 0xFFFFFF);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // mouseY 64 gives floor((64 - 40) / 12) = 2, the third id. The mouseY < TOP test keeps
        // clicks above the list, which floor to negative rows, away from the list. The x position
        // is not checked.
        int row = (int) Math.floor((mouseY - TOP) / ROW_HEIGHT);
        if (button != 0 || mouseY < TOP || row >= structures.size()) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Works on a copy so the held snapshot stays as it was captured.
        Map<String, String> state = new HashMap<>(snapshot);
        state.put(fieldKey, structures.get(row));
        returnContext.reopenEditor(state);
        return true;
    }

    @Override
    public void onClose() {
        returnContext.reopenEditor(new HashMap<>(snapshot));
    }
}
