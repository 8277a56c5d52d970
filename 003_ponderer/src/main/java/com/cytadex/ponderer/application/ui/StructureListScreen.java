/*
 * A screen for picking one structure id from a list, with a rendered preview panel to its left
 * when there is room. On first init it fills the list from the local structure registry and asks
 * the server for a catalog by sending an empty id. Replies come back through acceptPreviewResponse
 * and are matched by request id. Picking an entry requests its preview, and up to four previews
 * are cached. tick drops requests pending longer than 15 seconds, and saving hands the selected id
 * to onSelect and reopens the parent screen.
 */
package com.cytadex.ponderer.application.ui;

import com.mojang.logging.LogUtils;
import com.cytadex.ponderer.application.ui.widgets.AbstractDeclarativeListScreen;
import com.cytadex.ponderer.application.ui.widgets.FullButtonListEntry;
import com.cytadex.ponderer.application.ui.widgets.SectionHeaderListEntry;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.sync.protocol.StructurePreviewRequestPayload;
import com.cytadex.ponderer.sync.protocol.StructurePreviewResponsePayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.createmod.catnip.config.ui.ConfigScreenList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public class StructureListScreen extends AbstractDeclarativeListScreen {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Shared by every instance. incrementAndGet starts at 1, so a request id field holding 0 means
     * nothing is pending.
     */
    private static final AtomicLong REQUEST_IDS = new AtomicLong();
    private static final int PREVIEW_WIDTH = 220;
    private static final int PREVIEW_GAP = 10;
    private static final long REQUEST_TIMEOUT_MS = 15_000L;
    private static final String STATUS_PREFIX = "ponderer.ui.structure_list.preview.";

    private final Screen returnScreen;
    private final Consumer<String> onSelect;
    private final List<String> allStructures = new ArrayList<>();
    private final StructurePreviewWidget preview = new StructurePreviewWidget(0, 0, 0, 0);
    /**
     * Insertion order makes the first key the oldest entry, which is what the eviction in
     * acceptPreviewResponse removes.
     */
    private final Map<String, StructurePreviewResponsePayload> previewCache = new LinkedHashMap<>();

    @Nullable
    private String selectedId;

    private int previewX;
    private int previewY;
    private int previewW;
    private int previewH;
    private boolean previewVisible;
    private boolean catalogRequested;
    /**
     * Non-zero while the catalog reply is pending; collectEntries uses it to choose between the
     * loading header and the empty header.
     */
    private long catalogRequestId;
    private long previewRequestId;
    private long catalogRequestedAt;
    private long previewRequestedAt;

    public StructureListScreen(Screen parent, Consumer<String> onSelect, @Nullable String initialValue) {
        super(parent, "ponderer.ui.scope.editor", "ponderer.ui.scene_desc.structure_list_title", 300);
        this.returnScreen = parent;
        this.onSelect = onSelect;
        // A null or blank initial value means no selection; any other value is trimmed.
        this.selectedId = initialValue != null && !initialValue.isBlank() ? initialValue.trim() : null;
    }

    @Override
    protected void init() {
        // init runs again on every resize, so the guard limits the local reload and the server
        // catalog request to the first init. The reload comes before super.init so the list built
        // there already has the local entries.
        if (!catalogRequested) {
            reloadLocalStructures();
        }
        super.init();
        useConfirmationActionIcons();
        if (discardChanges != null) {
            discardChanges.withCallback(this::discardEdits);
        }
        layoutPreviewPanel();
        if (!catalogRequested) {
            catalogRequested = true;
            catalogRequestId = REQUEST_IDS.incrementAndGet();
            catalogRequestedAt = System.currentTimeMillis();
            // The list is rebuilt after the id is set so that an empty list shows the loading
            // header rather than the empty one.
            rebuildListPreservingScroll();
            sendRequest(catalogRequestId, "");
        }
        // After a resize the panel may become visible; requestPreview then uses the cache or does
        // nothing if a request is already pending.
        if (selectedId != null && previewVisible) {
            requestPreview();
        }
    }

    private void layoutPreviewPanel() {
        int listLeft = width / 2 - currentListWidthValue() / 2 + listHorizontalOffset();
        // The panel needs 230 px left of the list after the gap. With width 854, a list 300 wide
        // and offset 115, listLeft is 427-150+115=392 and 382>=230, so the panel sits at
        // x=392-10-220=162.
        previewVisible = listLeft - PREVIEW_GAP >= 230;
        previewW = previewVisible ? PREVIEW_WIDTH : 0;
        previewH = contentAreaHeight();
        previewX = listLeft - PREVIEW_GAP - previewW;
        previewY = contentAreaTop();
        preview.setBounds(previewX, previewY, previewW, previewH);
    }

    @Override
    protected int listHorizontalOffset() {
        // The list is shifted right by 115 only when the panel (230), the list and a 40 px margin
        // all fit in width-20. A 300-wide list gives 570, so width 580 (limit 560) yields 0.
        int composite = 230 + currentListWidthValue() + 40;
        return composite > width - 20 ? 0 : 115;
    }

    @Override
    protected void collectEntries(List<ConfigScreenList.Entry> entries) {
        if (allStructures.isEmpty()) {
            entries.add(new SectionHeaderListEntry(UIText.of(catalogRequestId != 0
                ? "ponderer.ui.structure_list.preview.loading"
                : "ponderer.ui.structure_list.empty")));
            return;
        }
        for (String id : allStructures) {
            // The label and colour are suppliers, so the dot marker and the 0xFFE082 highlight
            // follow selectedId.
            entries.add(new FullButtonListEntry(
                () -> (id.equals(selectedId) ? "● " : "  ") + id, null,
                () -> selectStructure(id), () -> id.equals(selectedId) ? 0xFFE082 : 0xFFFFFF,
                () -> true));
        }
    }

    @Override
    protected int getEntryHeight() {
        return 24;
    }

    private void selectStructure(String id) {
        selectedId = id;
        // Clearing the pending id lets a new request go out, and it makes any late reply for the
        // old id fail the match in acceptPreviewResponse.
        previewRequestId = 0L;
        rebuildListPreservingScroll();
        if (previewVisible) {
            requestPreview();
        }
    }

    private void requestPreview() {
        StructurePreviewResponsePayload cached = previewCache.get(selectedId);
        if (cached != null) {
            showPreview(cached);
            return;
        }
        // A cache hit is shown before this check, so a pending request only blocks new network
        // requests.
        if (previewRequestId != 0L || selectedId == null) {
            return;
        }
        preview.setStatus(STATUS_PREFIX + "loading");
        previewRequestId = REQUEST_IDS.incrementAndGet();
        previewRequestedAt = System.currentTimeMillis();
        sendRequest(previewRequestId, selectedId);
    }

    /**
     * An empty id requests the catalog. On a send failure the matching pending id is cleared at
     * once, so the UI does not wait 15 seconds for the timeout.
     */
    private void sendRequest(long requestId, String id) {
        try {
            PondererServices.NETWORK.sendToServer(new StructurePreviewRequestPayload(requestId, id));
        } catch (Exception | LinkageError e) {
            LOGGER.debug("Cannot request structure preview for {}", id, e);
            if (id.isEmpty()) {
                catalogRequestId = 0L;
                rebuildListPreservingScroll();
            } else {
                previewRequestId = 0L;
            }
            preview.setStatus(STATUS_PREFIX + "unavailable");
        }
    }

    public void acceptPreviewResponse(StructurePreviewResponsePayload response) {
        try {
            // A catalog reply has an empty structure id and must carry the current catalog request
            // id; older replies are ignored. A non-empty status key marks a failure, and the
            // locally loaded list is then kept.
            if (response.structureId().isEmpty() && response.requestId() == catalogRequestId) {
                catalogRequestId = 0L;
                if (response.statusKey().isEmpty()) {
                    allStructures.clear();
                    allStructures.addAll(response.structures());
                } else {
                    preview.setStatus(STATUS_PREFIX + "unavailable");
                }
                rebuildListPreservingScroll();
            } else if (response.requestId() == previewRequestId
                && response.structureId().equals(selectedId)) {
                previewRequestId = 0L;
                // Evict the oldest cached preview
                if (previewCache.size() >= 4) {
                    previewCache.remove(previewCache.keySet().iterator().next());
                }
                previewCache.put(selectedId, response);
                showPreview(response);
            }
        } catch (Exception | LinkageError e) {
            LOGGER.debug("Cannot apply structure preview for {}", response.structureId(), e);
            previewRequestId = 0L;
            preview.setStatus(STATUS_PREFIX + "unavailable");
        }
    }

    private void showPreview(StructurePreviewResponsePayload response) {
        try {
            // A status key takes the place of a template, and it is cached like a normal preview.
            if (!response.statusKey().isEmpty()) {
                preview.setStatus(response.statusKey());
            } else {
                preview.loadTemplate(response.template());
            }
        } catch (Exception | LinkageError e) {
            LOGGER.debug("Cannot load structure preview for {}", response.structureId(), e);
            preview.setStatus(STATUS_PREFIX + "unavailable");
        }
    }

    @Override
    public void tick() {
        super.tick();
        long now = System.currentTimeMillis();
        // On a catalog timeout the local list stays. The status is only set when nothing is
        // selected, so an existing preview is not overwritten.
        if (catalogRequestId != 0L && now - catalogRequestedAt > REQUEST_TIMEOUT_MS) {
            catalogRequestId = 0L;
            rebuildListPreservingScroll();
            if (selectedId == null) {
                preview.setStatus(STATUS_PREFIX + "unavailable");
            }
        }
        if (previewRequestId != 0L && now - previewRequestedAt > REQUEST_TIMEOUT_MS) {
            previewRequestId = 0L;
            preview.setStatus(STATUS_PREFIX + "unavailable");
        }
    }

    @Override
    protected boolean saveEdits() {
        // With no selection, saving fails and the screen stays open.
        if (selectedId == null) {
            return false;
        }
        onSelect.accept(selectedId);
        Minecraft.getInstance().setScreen(returnScreen);
        return true;
    }

    @Override
    protected void discardEdits() {
        selectedId = null;
        previewRequestId = 0L;
        preview.clear();
        rebuildListPreservingScroll();
    }

    @Override
    protected boolean hasUnsavedChanges() {
        // A pending selection never counts as an unsaved change.
        return false;
    }

    @Override
    protected int getUnsavedChangeCount() {
        return 0;
    }

    @Override
    protected boolean isSaveButtonActive() {
        return selectedId != null;
    }

    @Override
    protected boolean isDiscardButtonActive() {
        return selectedId != null;
    }

    @Override
    public void removed() {
        super.removed();
        // Releases the preview's resources whenever the screen is removed.
        preview.dispose();
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.renderWindow(graphics, mouseX, mouseY, partialTicks);
        if (!previewVisible) {
            return;
        }
        // The scissor clips preview drawing to the panel bounds, and finally disables it even if
        // rendering throws.
        graphics.enableScissor(previewX, previewY, previewX + previewW, previewY + previewH);
        try {
            preview.render(graphics, partialTicks);
        } finally {
            graphics.disableScissor();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (previewVisible && preview.onMouseDown(mouseX, mouseY)) {
            // A click taken by the preview clears focus and never reaches the list.
            setFocused(null);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // The preview gets the drag first, and unlike clicks this is not gated on previewVisible.
        return preview.onMouseDrag(mouseX, mouseY) || super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // onMouseUp always runs before super, so the preview's drag ends even when the base screen
        // handles the release.
        boolean handled = preview.onMouseUp();
        return super.mouseReleased(mouseX, mouseY, button) || handled;
    }

    /**
     * Reads the singleplayer server's registry first and falls back to the connection's registry
     * when that one is missing or empty. A failure is only logged, and whatever ids were added
     * before it remain, sorted.
     */
    private void reloadLocalStructures() {
        allStructures.clear();
        try {
            Registry<?> registry = null;
            Minecraft mc = Minecraft.getInstance();
            IntegratedServer server = mc.getSingleplayerServer();
            if (server != null) {
                registry = server.registryAccess().registryOrThrow(Registries.STRUCTURE);
            }
            if ((registry == null || registry.keySet().isEmpty()) && mc.getConnection() != null) {
                registry = mc.getConnection().registryAccess().registryOrThrow(Registries.STRUCTURE);
            }
            if (registry != null) {
                for (ResourceLocation key : registry.keySet()) {
                    allStructures.add(key.toString());
                }
            }
        } catch (Exception | LinkageError e) {
            LOGGER.debug("Cannot read local structure registry; requesting the server catalog", e);
        }
        Collections.sort(allStructures);
    }
}
