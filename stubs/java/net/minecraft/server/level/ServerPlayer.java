// Stand-in for the game's ServerPlayer: a player as the server holds it (the game is not served), with its game mode,
// its permission level and the menus it opens; an opened menu reaches the client as the game's open-screen packet does.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, Level level, GameProfile gameProfile) {
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
        this.server = server;
    }

    /** The level the server holds the player in. */
    public Level serverLevel() {
        return level();
    }

    /** Whether the player's permission level on the server reaches the level. */
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    /**
     * Opens the provider's menu on the server, then on the client of this player: the client builds its menu from the
     * menu type and the extra data written here, and opens the screen registered for the type.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(data);
        int id = containerCounter;
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> {
            if (minecraft.player == null || !minecraft.player.getUUID().equals(getUUID())) {
                return;
            }
            openClientScreen(minecraft, menu, id, data, provider);
        });
        return OptionalInt.of(id);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void openClientScreen(Minecraft minecraft, AbstractContainerMenu serverMenu, int id,
            RegistryFriendlyByteBuf data, MenuProvider provider) {
        AbstractContainerMenu clientMenu = serverMenu.getType().create(id, minecraft.player.getInventory(), data);
        MenuScreens.getScreenFactory(serverMenu.getType()).ifPresent(factory -> {
            minecraft.player.containerMenu = clientMenu;
            minecraft.setScreen(((MenuScreens.ScreenConstructor) factory).create(clientMenu,
                    minecraft.player.getInventory(), provider.getDisplayName()));
        });
    }
}
