/*
 * Shows the upload permissions from the latest snapshot the server sent, as drawn text rows. init
 * asks for a snapshot when the channel allows it, and receiveSnapshot replaces it whenever one
 * arrives. rows() rebuilds the lines from the snapshot on every render and click. A click on a
 * row's right-aligned action label sends an update request. The list changes only when a new
 * snapshot comes through receiveSnapshot, and status feedback shows on the bottom line.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.sync.protocol.PermissionListRequestPayload;
import com.cytadex.ponderer.sync.protocol.PermissionListResponsePayload;
import com.cytadex.ponderer.sync.protocol.PermissionUpdateRequestPayload;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The server's upload permissions, as in the last snapshot it sent: the players who may upload and the
 * other players online; an operator removes or allows them here.
 */
public class PermissionManagementScreen extends Screen implements FeedbackTarget {
    /**
     * Rows start at y 35, 12 px apart, shared by render and mouseClicked.
     */
    private static final int TOP = 35;
    private static final int ROW = 12;

    /**
     * Null until the server replies; meanwhile only the loading row shows.
     */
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
        // If the request payload cannot be sent, no request goes out and the loading row stays.
        if (PondererServices.NETWORK.canSendToServer(PermissionListRequestPayload.TYPE)) {
            PondererServices.NETWORK.sendToServer(new PermissionListRequestPayload());
        }
    }

    /** The snapshot's message, if it has one, replaces the status line. */
    public void receiveSnapshot(PermissionListResponsePayload payload) {
        snapshot = payload;
        // A null or blank key leaves the current status as it is. A blank subject formats the key
        // alone. The error flag picks ERROR, otherwise SUCCESS.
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

    /** A line: its text, and the player whose permission its action sets (to the given value), if it has one. */
    private record Row(Component text, @Nullable String player, boolean allow) {
    }

    /**
     * Rows carry a player only when the snapshot allows managing, so without that permission
     * nothing is clickable. Allowed players get a remove action (false); other online players get
     * an allow action (true).
     */
    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        if (snapshot == null) {
            rows.add(new Row(Component.translatable("ponderer.ui.permissions.loading"), null, false));
            return rows;
        }
        rows.add(new Row(Component.translatable("ponderer.ui.permissions.allowed"), null, false));
        for (String name : snapshot.allowed()) {
            rows.add(new Row(Component.literal("  " + name), snapshot.canManage() ? name : null, false));
        }
        rows.add(new Row(Component.translatable("ponderer.ui.permissions.online"), null, false));
        for (String name : snapshot.online()) {
            // Compares names without case: with "PlayerA" allowed and "playera" and "PlayerB"
            // online, only PlayerB is listed under online.
            if (snapshot.allowed().stream().noneMatch(name::equalsIgnoreCase)) {
                rows.add(new Row(Component.literal("  " + name), snapshot.canManage() ? name : null, true));
            }
        }
        if (!snapshot.canManage()) {
            rows.add(new Row(Component.translatable("ponderer.ui.permissions.read_only"), null, false));
        }
        return rows;
    }

    private String actionLabel(Row row) {
        return "[" + Component.translatable(row.allow() ? "ponderer.ui.permissions.allow"
                : "ponderer.ui.permissions.remove").getString() + "]";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int y = TOP + i * ROW;
            // The hit box is the action label's width, right-aligned 10 px from the edge and one
            // line tall, matching where render draws it.
            int x = width - 10 - font.width(actionLabel(row));
            if (row.player() != null && mouseY >= y && mouseY < y + font.lineHeight && mouseX >= x && mouseX < width - 10) {
                PondererServices.NETWORK.sendToServer(new PermissionUpdateRequestPayload(row.player(), row.allow()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // Header and info rows are grey; rows with an action are white.
            graphics.drawString(font, row.text(), 20, TOP + i * ROW, row.player() == null ? 0xAAAAAA : 0xFFFFFF);
            if (row.player() != null) {
                graphics.drawString(font, actionLabel(row), width - 10 - font.width(actionLabel(row)), TOP + i * ROW,
                        0x55FF55);
            }
        }
        if (status != null) {
            // Only ERROR is red; SUCCESS and INFO both draw white.
            graphics.drawString(font, status, 20, height - 20,
                    statusLevel == FeedbackLevel.ERROR ? 0xFF5555 : 0xFFFFFF);
        }
    }
}
