package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.application.ai.AiSceneGenerator;

/** Entry points of the AI generation screen that outlive any open screen. */
public final class AiGenerateScreen {
    private AiGenerateScreen() {
    }

    /** Closes the generation scope: running generations are cancelled and their callbacks dropped. */
    public static void resetGenerationScope() {
        AiSceneGenerator.cancelAll();
    }
}
