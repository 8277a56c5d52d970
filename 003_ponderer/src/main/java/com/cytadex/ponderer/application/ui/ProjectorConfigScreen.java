/*
 * Shows a projector's menu with a scene-key box, the server's projector feature state with a
 * clickable toggle, and, to the right of the panel, the cached scene keys of the item in slot 0.
 * On init it asks the server for the feature config. The reply arrives through
 * receiveFeatureConfig, and until then the screen shows a loading line and no toggle. Enter sends
 * the typed key for the menu's position, and a click on the toggle sends the flipped state.
 * Results of remote actions come back as status text drawn below the panel.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.features.projector.ProjectorBlockEntity;
import com.cytadex.ponderer.features.projector.ProjectorMenu;
import com.cytadex.ponderer.features.projector.client.ProjectorClientCaches;
import com.cytadex.ponderer.features.projector.protocol.ProjectorConfigUpdatePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigRequestPayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigResponsePayload;
import com.cytadex.ponderer.features.projector.protocol.ProjectorFeatureConfigUpdatePayload;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/**
 * A projector's settings: its item slot, the scene it shows (typed, sent with Enter; the item's scenes are listed
 * beside), the projector feature config the server sent (an operator turns projectors off or on here) and the
 * outcome of the change.
 */
public class ProjectorConfigScreen extends AbstractContainerScreen<ProjectorMenu> implements FeedbackTarget {
    /**
     * Width of the scene list beside the panel; it is used only for the area reported to JEI.
     */
    private static final int LIST_WIDTH = 120;
    /**
     * Null until the server answers the request sent in init. While it is null, render shows the
     * loading line and mouseClicked ignores the toggle area.
     */
    @Nullable
    private ProjectorFeatureConfigResponsePayload featureConfig;
    /**
     * The last outcome message; it is cleared when a new feature config arrives.
     */
    @Nullable
    private Component status;
    private FeedbackLevel statusLevel = FeedbackLevel.INFO;
    private EditBox sceneBox;

    public ProjectorConfigScreen(ProjectorMenu menu, Inventory inventory, Component title) {
        // The title argument is ignored and the fixed translated title is used instead.
        super(menu, inventory, Component.translatable("ponderer.ui.projector.title"));
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on resize, so the text already typed is carried over instead of being
        // reset to the projector's stored key.
        String current = sceneBox == null ? null : sceneBox.getValue();
        sceneBox = addRenderableWidget(new EditBox(font, leftPos + 8, topPos + 64, imageWidth - 16, 16,
                Component.translatable("ponderer.ui.projector.scene")));
        ProjectorBlockEntity projector = menu.projector();
        // The fallback order is: text typed before this init, then the projector's current scene
        // key, then empty when there is no projector or no key.
        sceneBox.setValue(current != null ? current : projector != null && projector.sceneKey() != null ? projector.sceneKey() : "");
        setFocused(sceneBox);
        // The request is sent only when the server accepts that payload type; otherwise
        // featureConfig stays null and the loading line remains.
        if (PondererServices.NETWORK.canSendToServer(ProjectorFeatureConfigRequestPayload.TYPE)) {
            PondererServices.NETWORK.sendToServer(new ProjectorFeatureConfigRequestPayload());
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter sends the box's text as it stands, empty text included, whether or not it
            // changed.
            PondererServices.NETWORK.sendToServer(new ProjectorConfigUpdatePayload(menu.pos(), sceneBox.getValue()));
            return true;
        }
        // Other keys go to the box first. Claiming every key while the box can take input keeps
        // letter keys, such as the inventory key, from closing the screen while typing. Escape is
        // let through so it still closes the screen.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE
                && (sceneBox.keyPressed(keyCode, scanCode, modifiers) || sceneBox.canConsumeInput())) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int x = leftPos + 8;
        int y = topPos + 30;
        // The hit area matches where render draws the toggle: one text line at topPos + 30, as
        // wide as the label.
        if (featureConfig != null && mouseX >= x && mouseX < x + font.width(toggleLabel()) && mouseY >= y
                && mouseY < y + font.lineHeight) {
            // Sends the opposite of the last known state. featureConfig itself is not changed
            // here; only a new response replaces it.
            PondererServices.NETWORK.sendToServer(new ProjectorFeatureConfigUpdatePayload(!featureConfig.enabled()));
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private Component toggleLabel() {
        // Called only while featureConfig is set, from render and from mouseClicked.
        return Component.literal("[" + Component.translatable(featureConfig.enabled()
                ? "ponderer.ui.projector.turn_off" : "ponderer.ui.projector.turn_on").getString() + "]");
    }

    public void receiveFeatureConfig(ProjectorFeatureConfigResponsePayload payload) {
        featureConfig = payload;
        // A fresh config clears any earlier status message.
        status = null;
    }

    public void receiveRemoteAction(RemoteActionResponsePayload payload) {
        // The server's success flag picks the level, which render then uses for the status colour.
        acceptFeedback(payload.message(), payload.success() ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);
    }

    @Override
    public void acceptFeedback(Component message, FeedbackLevel level) {
        status = message;
        statusLevel = level;
    }

    /** The scene list beside the panel, which JEI's overlay keeps clear of. */
    public List<Rect2i> getJeiExtraAreas() {
        return List.of(new Rect2i(leftPos + imageWidth, topPos, LIST_WIDTH, imageHeight));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel background is filled before super.render draws the widgets and slots over it.
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, Component.translatable("ponderer.ui.projector.scene"), leftPos + 8, topPos + 54, 0x404040);
        if (featureConfig == null) {
            graphics.drawString(font, Component.translatable("ponderer.ui.projector.loading"), leftPos + 8, topPos + 18, 0x404040);
        } else {
            graphics.drawString(font, Component.translatable(featureConfig.enabled()
                    ? "ponderer.ui.projector.enabled" : "ponderer.ui.projector.disabled"), leftPos + 8, topPos + 18, 0x404040);
            graphics.drawString(font, toggleLabel(), leftPos + 8, topPos + 30, 0x2060A0);
        }
        int x = leftPos + imageWidth + 4;
        int y = topPos + 6;
        graphics.drawString(font, Component.translatable("ponderer.ui.projector.item_scenes"), x, y, 0xFFFFFF);
        // The cache is read for the item currently in slot 0 on every frame, so the list follows
        // the slot as it changes; each key goes 10 pixels below the previous one.
        for (String key : ProjectorClientCaches.sceneKeysFor(menu.getSlot(0).getItem())) {
            y += 10;
            graphics.drawString(font, key, x, y, 0xAAAAAA);
        }
        if (status != null) {
            // Errors are drawn red; info and success are both drawn white.
            graphics.drawString(font, status, leftPos, topPos + imageHeight + 4,
                    statusLevel == FeedbackLevel.ERROR ? 0xFF5555 : 0xFFFFFF);
        }
    }
}
