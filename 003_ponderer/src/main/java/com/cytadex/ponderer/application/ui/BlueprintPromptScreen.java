package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The prompt a blueprint opens. */
public class BlueprintPromptScreen extends Screen {
    @Nullable
    private BlueprintConfigResponsePayload config;

    public BlueprintPromptScreen() {
        super(Component.translatable("ponderer.ui.blueprint.prompt"));
    }

    /** Takes the blueprint config the server sent. */
    public void receiveConfig(BlueprintConfigResponsePayload payload) {
        config = payload;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
    }
}
