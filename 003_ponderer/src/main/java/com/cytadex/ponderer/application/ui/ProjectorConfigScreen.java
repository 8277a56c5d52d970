package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigRequestPayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** A projector's settings: the projector feature config the server sent and the outcome of remote actions. */
public class ProjectorConfigScreen extends Screen implements FeedbackTarget {
    @Nullable
    private ProjectorFeatureConfigResponsePayload featureConfig;
    @Nullable
    private Component status;
    private FeedbackLevel statusLevel = FeedbackLevel.INFO;

    public ProjectorConfigScreen() {
        super(Component.translatable("ponderer.ui.projector.title"));
    }

    @Override
    protected void init() {
        if (PondererServices.NETWORK.canSendToServer(ProjectorFeatureConfigRequestPayload.TYPE)) {
            PondererServices.NETWORK.sendToServer(new ProjectorFeatureConfigRequestPayload());
        }
    }

    public void receiveFeatureConfig(ProjectorFeatureConfigResponsePayload payload) {
        featureConfig = payload;
    }

    public void receiveRemoteAction(RemoteActionResponsePayload payload) {
        acceptFeedback(payload.message(), payload.success() ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);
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
        if (featureConfig == null) {
            graphics.drawString(font, Component.translatable("ponderer.ui.projector.loading"), 20, 35, 0xAAAAAA);
        }
        if (status != null) {
            graphics.drawString(font, status, 20, height - 20,
                    statusLevel == FeedbackLevel.ERROR ? 0xFF5555 : 0xFFFFFF);
        }
    }
}
