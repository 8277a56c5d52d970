package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.sync.protocol.PermissionListRequestPayload;
import com.cytadex.ponderer.sync.protocol.PermissionListResponsePayload;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The server's upload permissions, as in the last snapshot it sent. */
public class PermissionManagementScreen extends Screen implements FeedbackTarget {
    @Nullable
    private PermissionListResponsePayload snapshot;
    @Nullable
    private Component status;
    private FeedbackLevel statusLevel = FeedbackLevel.INFO;

    public PermissionManagementScreen() {
        super(Component.translatable("ponderer.ui.permissions.title"));
    }

    @Override
    protected void init() {
        if (PondererServices.NETWORK.canSendToServer(PermissionListRequestPayload.TYPE)) {
            PondererServices.NETWORK.sendToServer(new PermissionListRequestPayload());
        }
    }

    /** The snapshot's message, if it has one, replaces the status line. */
    public void receiveSnapshot(PermissionListResponsePayload payload) {
        snapshot = payload;
        if (payload.messageKey() != null && !payload.messageKey().isBlank()) {
            String text = payload.messageSubject() == null || payload.messageSubject().isBlank()
                    ? UIText.of(payload.messageKey())
                    : UIText.of(payload.messageKey(), payload.messageSubject());
            acceptFeedback(Component.literal(text), payload.error() ? FeedbackLevel.ERROR : FeedbackLevel.SUCCESS);
        }
    }

    @Override
    public void acceptFeedback(Component message, FeedbackLevel level) {
        status = message;
        statusLevel = level;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        if (snapshot == null) {
            graphics.drawString(font, Component.translatable("ponderer.ui.permissions.loading"), 20, 35, 0xAAAAAA);
        }
        if (status != null) {
            graphics.drawString(font, status, 20, height - 20,
                    statusLevel == FeedbackLevel.ERROR ? 0xFF5555 : 0xFFFFFF);
        }
    }
}
