package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.client.PendingRemoteUpdates;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryResponsePayload;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Browser of the server's scenes: the catalog and history it received and the remote updates held back. */
public class RemoteBrowserScreen extends Screen implements FeedbackTarget {
    @Nullable
    private RemoteCatalogResponsePayload catalog;
    @Nullable
    private RemoteHistoryResponsePayload history;
    private List<PendingRemoteUpdates.Update> pending = List.of();
    @Nullable
    private Component status;
    private FeedbackLevel statusLevel = FeedbackLevel.INFO;

    public RemoteBrowserScreen() {
        super(Component.translatable("ponderer.ui.remote_browser.title"));
    }

    @Override
    protected void init() {
        pending = PendingRemoteUpdates.list();
        requestCatalog();
    }

    public void onSyncUpdatesChanged() {
        pending = PendingRemoteUpdates.list();
    }

    public void receiveCatalog(RemoteCatalogResponsePayload payload) {
        catalog = payload;
    }

    public void receiveHistory(RemoteHistoryResponsePayload payload) {
        history = payload;
    }

    /** A successful action changed the server's scenes, so the catalog is asked for again. */
    public void receiveAction(RemoteActionResponsePayload payload) {
        acceptFeedback(payload.message(), payload.success() ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);
        if (payload.success()) {
            requestCatalog();
        }
    }

    public void refreshAfterUpload(boolean success) {
        if (success) {
            requestCatalog();
        }
    }

    @Override
    public void acceptFeedback(Component message, FeedbackLevel level) {
        status = message;
        statusLevel = level;
    }

    private void requestCatalog() {
        if (PondererServices.NETWORK.canSendToServer(RemoteCatalogRequestPayload.TYPE)) {
            PondererServices.NETWORK.sendToServer(new RemoteCatalogRequestPayload());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        int y = 35;
        if (catalog == null) {
            graphics.drawString(font, Component.translatable("ponderer.ui.remote_browser.loading"), 20, y, 0xAAAAAA);
            y += 12;
        }
        for (PendingRemoteUpdates.Update update : pending) {
            String name = update.pack() == null || update.pack().isBlank()
                    ? update.id() : "[" + update.pack() + "] " + update.id();
            graphics.drawString(font, Component.translatable(update.deletion()
                    ? "ponderer.ui.remote_browser.pending_delete" : "ponderer.ui.remote_browser.pending", name),
                    20, y, 0xFFFF55);
            y += 12;
        }
        if (status != null) {
            graphics.drawString(font, status, 20, height - 20,
                    statusLevel == FeedbackLevel.ERROR ? 0xFF5555 : 0xFFFFFF);
        }
    }
}
