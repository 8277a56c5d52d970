package com.cytadex.ponderer.application.network;

import com.cytadex.ponderer.application.ui.ProjectorConfigScreen;
import com.cytadex.ponderer.feedback.ClientFeedback;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;

/** Hands the server's projector feature config to the projector screen that asked for it. */
public final class ProjectorFeatureConfigResponseClientHandler {
    private ProjectorFeatureConfigResponseClientHandler() {
    }

    public static void handle(ProjectorFeatureConfigResponsePayload payload) {
        if (ClientFeedback.responseScreen() instanceof ProjectorConfigScreen screen) {
            screen.receiveFeatureConfig(payload);
        }
    }
}
