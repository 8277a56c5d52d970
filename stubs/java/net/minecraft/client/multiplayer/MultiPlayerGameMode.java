// Stand-in for the game's MultiPlayerGameMode: the local player's game mode and inventory clicks, applied to the open menu and reported to the server.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private GameType localPlayerMode = GameType.SURVIVAL;
    @Nullable
    private GameType previousLocalPlayerMode;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void setLocalMode(GameType mode, @Nullable GameType previousMode) {
        this.localPlayerMode = mode;
        this.previousLocalPlayerMode = previousMode;
        if (minecraft.player != null) {
            mode.updatePlayerAbilities(minecraft.player.getAbilities());
        }
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    @Nullable
    public GameType getPreviousPlayerMode() {
        return previousLocalPlayerMode;
    }

    /**
     * Uses the item in the hand on the block hit: the block's answers, then the item's use on the block, are predicted
     * on the client's level as the game does, and the use is handed to the integrated server's game mode as the game's use-item-on packet is.
     */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = player.level().getBlockState(hitResult.getBlockPos());
        ItemInteractionResult itemResult = state.useItemOn(stack.copy(), player.level(), player, hand, hitResult);
        InteractionResult result = itemResult.result();
        if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            result = state.useWithoutItem(player.level(), player, hitResult);
        }
        if (!result.consumesAction() && itemResult != ItemInteractionResult.FAIL && !stack.isEmpty()) {
            result = stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hitResult));
        }
        toServer(player, (server, level) -> server.gameMode.useItemOn(server, level, server.getItemInHand(hand), hand, hitResult));
        return result;
    }

    /** Uses the item in the hand with no block targeted, on the server. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        toServer(player, (server, level) -> server.gameMode.useItem(server, level, server.getItemInHand(hand), hand));
        return InteractionResult.PASS;
    }

    private void toServer(Player player, java.util.function.BiConsumer<ServerPlayer, net.minecraft.world.level.Level> action) {
        IntegratedServer server = minecraft.getSingleplayerServer();
        if (server == null) {
            return;
        }
        server.execute(() -> {
            ServerPlayer serverPlayer = server.getPlayerList().getPlayer(player.getUUID());
            if (serverPlayer != null) {
                action.accept(serverPlayer, serverPlayer.level());
            }
        });
    }

    /** Applies a click to the player's open menu, then sends the click with the slots it changed. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || containerId != menu.containerId) {
            return;
        }
        int size = menu.slots.size();
        List<ItemStack> before = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            before.add(menu.slots.get(i).getItem().copy());
        }
        menu.clicked(slotId, button, clickType, player);
        Int2ObjectMap<ItemStack> changed = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < size; i++) {
            ItemStack after = menu.slots.get(i).getItem();
            if (!ItemStack.matches(before.get(i), after)) {
                changed.put(i, after.copy());
            }
        }
        connection.send(new ServerboundContainerClickPacket(containerId, menu.getStateId(), slotId, button, clickType,
                menu.getCarried().copy(), changed));
    }
}
