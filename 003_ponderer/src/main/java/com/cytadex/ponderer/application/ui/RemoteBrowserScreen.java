/*
 * Lists the server's scenes as one column of rows, rebuilt from the latest responses on every
 * render and every click. The catalog entries come first, then the history of one chosen scene,
 * then the pending remote updates. Requests go out through send, which drops any payload type the
 * server does not accept. The receive methods only store what arrives, so the next frame shows it.
 * Each row's actions are bracketed labels packed against the right margin, and mouseClicked finds
 * them with the same layout that render uses to draw them.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.feedback.FeedbackLevel;
import com.cytadex.ponderer.feedback.FeedbackTarget;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.client.PendingRemoteUpdates;
import com.cytadex.ponderer.sync.client.RemotePullClient;
import com.cytadex.ponderer.sync.client.SyncMeta;
import com.cytadex.ponderer.sync.protocol.RemoteActionResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteCatalogResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemoteDeleteRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteHistoryResponsePayload;
import com.cytadex.ponderer.sync.protocol.RemotePullRequestPayload;
import com.cytadex.ponderer.sync.protocol.RemoteRollbackRequestPayload;
import com.cytadex.ponderer.workspace.api.WorkspaceAccess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Browser of the server's scenes: its catalog (each scene's history, pull and delete), the history of
 * one scene with rollback to a kept version, and the remote updates held back, to overwrite or ignore.
 */
public class RemoteBrowserScreen extends Screen implements FeedbackTarget {
    /**
     * Y of the first row; rows are ROW pixels apart.
     */
    private static final int TOP = 35;
    private static final int ROW = 12;

    /**
     * Null until the first catalog response; until then rows shows a loading line.
     */
    @Nullable
    private RemoteCatalogResponsePayload catalog;
    /**
     * The history shown under the catalog. Once set, it stays until another history response
     * replaces it.
     */
    @Nullable
    private RemoteHistoryResponsePayload history;
    /**
     * Read from PendingRemoteUpdates on init, on notice of a change, and after each overwrite or
     * ignore.
     */
    private List<PendingRemoteUpdates.Update> pending = List.of();
    @Nullable
    private Component status;
    private FeedbackLevel statusLevel = FeedbackLevel.INFO;

    /** A line of the browser and the actions clickable at its right end. */
    private record Row(Component text, int color, List<Action> actions) {
    }

    /**
     * A clickable label and its effect; mouseClicked calls run directly.
     */
    private record Action(Component label, Runnable run) {
    }

    public RemoteBrowserScreen() {
        super(Component.translatable("ponderer.ui.remote_browser.title"));
    }

    @Override
    protected void init() {
        // init runs again on resize, so each resize also reads the pending updates and asks for
        // the catalog again.
        pending = PendingRemoteUpdates.list();
        requestCatalog();
    }

    public void onSyncUpdatesChanged() {
        // Called when the pending list changes outside this screen, so the next frame shows the
        // new list.
        pending = PendingRemoteUpdates.list();
    }

    public void receiveCatalog(RemoteCatalogResponsePayload payload) {
        catalog = payload;
    }

    public void receiveHistory(RemoteHistoryResponsePayload payload) {
        history = payload;
    }

    /** A successful action changed the server's scenes, so the catalog (and a shown history) is asked for again. */
    public void receiveAction(RemoteActionResponsePayload payload) {
        acceptFeedback(payload.message(), payload.success() ? FeedbackLevel.SUCCESS : FeedbackLevel.ERROR);
        if (payload.success()) {
            requestCatalog();
            // The same scene and pack are asked for again, because a rollback or delete may have
            // changed their versions.
            if (history != null) {
                send(new RemoteHistoryRequestPayload(history.sceneId(), history.pack()));
            }
        }
    }

    public void refreshAfterUpload(boolean success) {
        // Only a successful upload can change the catalog, so a failed one sends nothing.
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
        send(new RemoteCatalogRequestPayload());
    }

    private void send(CustomPacketPayload request) {
        // A request the server cannot take is dropped without notice, and the screen keeps showing
        // its last data or its loading line.
        if (PondererServices.NETWORK.canSendToServer(request.type())) {
            PondererServices.NETWORK.sendToServer(request);
        }
    }

    private static String name(String id, @Nullable String pack) {
        // A blank or missing pack shows the id alone; otherwise pack "tools" with id "drill" gives
        // "[tools] drill".
        return pack == null || pack.isBlank() ? id : "[" + pack + "] " + id;
    }

    /** How the server's copy stands against the local file. */
    private static String localState(RemoteCatalogResponsePayload.Entry entry) {
        // The local file is looked up and hashed on each call, and rows calls this for every entry
        // on every frame and every click.
        Path local = WorkspaceAccess.get().scenes().findLocalSceneFile(entry.id(), entry.pack());
        // No file, or a path that no longer exists, counts as remote only.
        if (local == null || !Files.exists(local)) return "ponderer.ui.remote_browser.state.remote_only";
        // Equal hashes mean the same; anything else means it differs.
        return SyncMeta.hashLocalFile(local).equals(entry.hash())
                ? "ponderer.ui.remote_browser.state.same" : "ponderer.ui.remote_browser.state.differs";
    }

    private List<Row> rows() {
        List<Row> rows = new ArrayList<>();
        if (catalog == null) {
            rows.add(new Row(Component.translatable("ponderer.ui.remote_browser.loading"), 0xAAAAAA, List.of()));
        } else if (catalog.scenes().isEmpty()) {
            rows.add(new Row(Component.translatable("ponderer.ui.remote_browser.empty"), 0xAAAAAA, List.of()));
        } else {
            for (RemoteCatalogResponsePayload.Entry entry : catalog.scenes()) {
                // A mutable list so that delete can be appended; history and pull are offered on
                // every entry.
                List<Action> actions = new ArrayList<>(List.of(
                        new Action(Component.translatable("ponderer.ui.remote_browser.history"),
                                () -> send(new RemoteHistoryRequestPayload(entry.id(), entry.pack()))),
                        new Action(Component.translatable("ponderer.ui.remote_browser.pull"),
                                () -> send(new RemotePullRequestPayload(entry.id(), entry.pack())))));
                // Delete appears only when the catalog says the player can upload.
                if (catalog.canUpload()) {
                    actions.add(new Action(Component.translatable("ponderer.ui.remote_browser.delete"),
                            () -> send(new RemoteDeleteRequestPayload(entry.id(), entry.pack()))));
                }
                rows.add(new Row(Component.translatable("ponderer.ui.remote_browser.entry", name(entry.id(), entry.pack()),
                        entry.versions(), Component.translatable(localState(entry))), 0xFFFFFF, actions));
            }
        }
        if (history != null) {
            rows.add(new Row(Component.translatable("ponderer.ui.remote_browser.history_of",
                    name(history.sceneId(), history.pack())), 0x55FFFF, List.of()));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The versions are shown in the reverse of the order the server sent them.
            for (RemoteHistoryResponsePayload.Version version : history.versions().reversed()) {
                // Rollback needs a loaded catalog that allows uploads; without a catalog, no
                // version row gets the action.
                List<Action> actions = catalog != null && catalog.canUpload() ? List.of(new Action(
                        Component.translatable("ponderer.ui.remote_browser.rollback"),
                        () -> send(new RemoteRollbackRequestPayload(history.sceneId(), history.pack(), version.version()))))
                        : List.of();
                // version.time() is taken as milliseconds, as Date expects, and formatted in the
                // local time zone; the hash is cut to its first 8 characters.
                rows.add(new Row(Component.translatable("ponderer.ui.remote_browser.version", version.version(),
                        format.format(new Date(version.time())), version.author(), version.hash().substring(0, 8)),
                        0xFFFFFF, actions));
            }
        }
        for (PendingRemoteUpdates.Update update : pending) {
            // Deletions get their own label before the conflict is looked at. "local_modified" and
            // "local_deleted" choose their own labels, and any other conflict value gets the plain
            // pending label.
            rows.add(new Row(Component.translatable(update.deletion() ? "ponderer.ui.remote_browser.pending_delete"
                    : switch (update.conflict()) {
                        case "local_modified" -> "ponderer.ui.remote_browser.pending_local";
                        case "local_deleted" -> "ponderer.ui.remote_browser.pending_local_deleted";
                        default -> "ponderer.ui.remote_browser.pending";
                    },
                    name(update.id(), update.pack())), 0xFFFF55, List.of(
                    new Action(Component.translatable("ponderer.ui.remote_browser.overwrite"), () -> {
                        // After the overwrite the list is read again, so a consumed update's row
                        // is gone on the next frame.
                        RemotePullClient.overwritePending(List.of(update));
                        pending = PendingRemoteUpdates.list();
                    }),
                    new Action(Component.translatable("ponderer.ui.remote_browser.ignore"), () -> {
                        // The ignored message takes the value ignore returns as its argument.
                        acceptFeedback(Component.translatable("ponderer.ui.remote_browser.ignored",
                                PendingRemoteUpdates.ignore(List.of(update))), FeedbackLevel.INFO);
                        pending = PendingRemoteUpdates.list();
                    }))));
        }
        return rows;
    }

    /** The left edge of each of the row's actions; they end at the right margin, one space apart. */
    private int[] actionX(Row row) {
        // Laid out from the last action back, so the last one ends 10 pixels from the right edge.
        // For example, labels 30 and 40 wide with a 4-pixel space on a screen 300 wide give x =
        // {216, 250}.
        int[] x = new int[row.actions().size()];
        int right = width - 10;
        for (int i = x.length - 1; i >= 0; i--) {
            right -= font.width("[" + row.actions().get(i).label().getString() + "]");
            x[i] = right;
            right -= font.width(" ");
        }
        return x;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            // A row is hit only within the font's line height, so the rest of the 12-pixel spacing
            // between rows hits nothing.
            int y = TOP + i * ROW;
            if (mouseY < y || mouseY >= y + font.lineHeight) continue;
            int[] x = actionX(rows.get(i));
            for (int a = 0; a < x.length; a++) {
                Action action = rows.get(i).actions().get(a);
                if (mouseX >= x[a] && mouseX < x[a] + font.width("[" + action.label().getString() + "]")) {
                    // The first action under the pointer runs and the click ends there; the mouse
                    // button is not checked.
                    action.run().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
        // The rows are rebuilt here just as in mouseClicked, so the positions that are clicked
        // match the ones that are drawn.
        List<Row> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int y = TOP + i * ROW;
            graphics.drawString(font, row.text(), 20, y, row.color());
            int[] x = actionX(row);
            for (int a = 0; a < x.length; a++) {
                graphics.drawString(font, "[" + row.actions().get(a).label().getString() + "]", x[a], y, 0x55FF55);
            }
        }
        if (status != null) {
            // Errors are drawn red; success and info are both drawn white.
            graphics.drawString(font, status, 20, height - 20,
                    statusLevel == FeedbackLevel.ERROR ? 0xFF5555 : 0xFFFFFF);
        }
    }
}
