/*
 * Requests the blueprint config from the server on init and stores the reply via receiveConfig.
 * Enter either sends the typed size limit or runs save, depending on which box has focus. save
 * checks its preconditions in a fixed order and stops at the first that fails. When all pass, it
 * measures the selected area, checks its longest side against the config's maxSize, copies the
 * blocks out of the client level into a StructureTemplate, and writes them as compressed NBT.
 * status and failed carry the single message line that render draws, whether it comes from save, a
 * refusal, or acceptFeedback.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.features.blueprint.BlueprintHandler;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigRequestPayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigResponsePayload;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigUpdatePayload;
import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import org.lwjgl.glfw.GLFW;

/**
 * The prompt a blueprint opens: names the selected area and saves it, as a structure, into the local workspace, once
 * the server's blueprint config allows an area of its size. An operator types a new size limit into the box beside it.
 */
public class BlueprintPromptScreen extends Screen implements FeedbackTarget {
    /**
     * Stays null until receiveConfig runs; while it is null, save reports no_config and render
     * shows the loading text instead of the limit.
     */
    @Nullable
    private BlueprintConfigResponsePayload config;
    @Nullable
    private Component status;
    /**
     * Chooses the status colour in render: red when true, green when false.
     */
    private boolean failed;
    private EditBox nameBox;
    private EditBox sizeBox;

    public BlueprintPromptScreen() {
        super(Component.translatable("ponderer.ui.blueprint.prompt"));
    }

    @Override
    protected void init() {
        nameBox = addRenderableWidget(new EditBox(font, width / 2 - 100, 60, 200, 20,
                Component.translatable("ponderer.ui.blueprint.name")));
        sizeBox = addRenderableWidget(new EditBox(font, width / 2 + 100, 38, 40, 16,
                Component.translatable("ponderer.ui.blueprint.size_limit")));
        sizeBox.setHint(Component.translatable("ponderer.ui.blueprint.size_limit"));
        setFocused(nameBox);
        // The request is sent only when the server accepts this payload type; otherwise config
        // stays null until receiveConfig is called.
        if (PondererServices.NETWORK.canSendToServer(BlueprintConfigRequestPayload.TYPE)) {
            PondererServices.NETWORK.sendToServer(new BlueprintConfigRequestPayload());
        }
    }

    /** Takes the blueprint config the server sent; a refusal shown before is over. */
    public void receiveConfig(BlueprintConfigResponsePayload payload) {
        config = payload;
        // Clearing status drops a message shown while no config was known, such as no_config.
        status = null;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Both Enter keys are handled and the method returns true, so Enter never reaches
        // super.keyPressed.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (getFocused() == sizeBox) {
                setSizeLimit();
            } else {
                save();
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Asks the server to take the typed size limit. */
    private void setSizeLimit() {
        try {
            // The trimmed text must parse as an int; empty text, letters or a value outside the
            // int range throw NumberFormatException and produce a local error instead of a packet.
            PondererServices.NETWORK.sendToServer(new BlueprintConfigUpdatePayload(Integer.parseInt(sizeBox.getValue().trim())));
        } catch (NumberFormatException e) {
            acceptFeedback(Component.translatable("ponderer.ui.blueprint.invalid_max_size"), FeedbackLevel.ERROR);
        }
    }

    @Override
    public void acceptFeedback(Component message, FeedbackLevel level) {
        status = message;
        // Any level other than ERROR counts as success and shows green.
        failed = level == FeedbackLevel.ERROR;
    }

    private void save() {
        BlockPos[] area = BlueprintHandler.area();
        String name = nameBox.getValue().trim();
        // Set before the checks so that every refusal below renders red; only a completed write
        // turns it back to false.
        failed = true;
        // The checks run in this order and the first failure sets the message: config, then area
        // and level, then name, then a resolvable structure path.
        if (config == null) {
            status = Component.translatable("ponderer.ui.blueprint.no_config");
        } else if (area == null || minecraft.level == null) {
            status = Component.translatable("ponderer.ui.blueprint.no_area");
        } else if (name.isEmpty()) {
            status = Component.translatable("ponderer.ui.blueprint.no_name");
        } else if (WorkspaceAccess.get().layout().getStructurePath(name) == null) {
            status = Component.translatable("ponderer.ui.blueprint.invalid_name", name);
        } else {
            // The extent includes both corners: corners (2,64,5) and (4,70,5) give (2,6,0) plus
            // (1,1,1), which is 3×7×1. This is positive on each axis only when area[1] is not
            // below area[0].
            Vec3i size = area[1].subtract(area[0]).offset(1, 1, 1);
            // Only the longest side is compared. 3×7×1 against a maxSize of 5 is refused because 7
            // > 5, while a side equal to maxSize passes.
            if (Math.max(size.getX(), Math.max(size.getY(), size.getZ())) > config.maxSize()) {
                status = Component.translatable("ponderer.ui.blueprint.too_large", config.maxSize());
                return;
            }
            StructureTemplate template = new StructureTemplate();
            // Entities are not copied (false), and structure void blocks are left out of the
            // template.
            template.fillFromWorld(minecraft.level, area[0], size, false, Blocks.STRUCTURE_VOID);
            try {
                Path file = WorkspaceAccess.get().layout().getStructurePath(name);
                // Creates any missing parent folders; folders that already exist are not an error.
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(template.save(new CompoundTag()), file);
            } catch (IOException | RuntimeException e) {
                // String.valueOf turns a null exception message into the text "null". The early
                // return leaves failed true.
                status = Component.translatable("ponderer.ui.blueprint.failed", String.valueOf(e.getMessage()));
                return;
            }
            failed = false;
            status = Component.translatable("ponderer.ui.blueprint.saved", name, size.getX(), size.getY(), size.getZ());
            // The session is reset only after a successful write, so a refused or failed save
            // leaves the BlueprintHandler session as it was.
            BlueprintHandler.resetSession();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        // The area is read again every frame, so a changed selection shows without reopening the
        // screen.
        BlockPos[] area = BlueprintHandler.area();
        if (area != null) {
            graphics.drawCenteredString(font, Component.translatable("ponderer.ui.blueprint.area", area[0].toShortString(),
                    area[1].toShortString()), width / 2, 30, 0xAAAAAA);
        }
        graphics.drawCenteredString(font, config == null ? Component.translatable("ponderer.ui.blueprint.loading")
                : Component.translatable("ponderer.ui.blueprint.max_size", config.maxSize()), width / 2, 42, 0xAAAAAA);
        if (status != null) {
            graphics.drawCenteredString(font, status, width / 2, 90, failed ? 0xFF5555 : 0x55FF55);
        }
    }
}
