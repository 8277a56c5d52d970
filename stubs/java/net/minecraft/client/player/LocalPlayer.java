// Stand-in for the game's LocalPlayer: the client's own player, with its connection, stats and recipe book; closing a container tells the server.
package net.minecraft.client.player;

import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    protected final Minecraft minecraft;
    private final StatsCounter stats;
    private final ClientRecipeBook recipeBook;
    private boolean wasShiftKeyDown;
    private boolean wasSprinting;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, StatsCounter stats,
            ClientRecipeBook recipeBook, boolean wasShiftKeyDown, boolean wasSprinting) {
        super(level, connection.getLocalGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        this.stats = stats;
        this.recipeBook = recipeBook;
        this.wasShiftKeyDown = wasShiftKeyDown;
        this.wasSprinting = wasSprinting;
    }

    public StatsCounter getStats() {
        return stats;
    }

    public ClientRecipeBook getRecipeBook() {
        return recipeBook;
    }

    /** Closes the open container on both sides: the server is told, then the client falls back to the inventory menu. */
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        super.closeContainer();
        minecraft.setScreen(null);
    }

    public boolean isCreative() {
        return minecraft.gameMode != null && minecraft.player == this
                && minecraft.gameMode.getPlayerMode() == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return minecraft.gameMode != null && minecraft.player == this
                && minecraft.gameMode.getPlayerMode() == GameType.SPECTATOR;
    }

    /** The action bar shows it over the hotbar; otherwise it goes to the chat, which the stand-in client prints. */
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        if (actionBar) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            System.out.println("[chat] " + message.getString());
        }
    }
}
