/*
 * Holds a placed projector's single item slot and optional scene key, saves both into the block's
 * NBT, and sends the same data to clients in block updates. The block passes redstone changes into
 * POWERED through refreshRedstoneState. Each server tick derives LIT from POWERED, the feature
 * config and whether anything is set up, and each client tick hands LIT to the client cache.
 * Changes made through setSceneKey, setItem, removeItem and clearContent go through changed(),
 * which keeps clients in step.
 */
package com.cytadex.ponderer.features.projector;

import com.cytadex.ponderer.features.projector.client.ProjectorClientCaches;
import com.cytadex.ponderer.features.projector.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A placed projector: the item whose scenes it shows (its one slot), the scene chosen for it, saved with the block.
 * It lights while powered and set up; a lit projector plays its scene on the client.
 */
public class ProjectorBlockEntity extends BlockEntity implements Container, MenuProvider {
    private ItemStack item = ItemStack.EMPTY;
    @Nullable
    private String sceneKey;

    public ProjectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PROJECTOR.get(), pos, state);
    }

    @Nullable
    public String sceneKey() {
        return sceneKey;
    }

    /** Sets the scene the projector shows (blank clears it, so the item's first scene is shown). */
    public void setSceneKey(@Nullable String key) {
        // Null and whitespace-only keys both become null, so saveAdditional writes no Scene tag
        // and the lit check depends on the item alone.
        sceneKey = key == null || key.isBlank() ? null : key;
        changed();
    }

    /** Called by the block when a neighbour changes; the state follows the redstone power. */
    public void refreshRedstoneState(boolean powered) {
        BlockState state = getBlockState();
        // The write is skipped when POWERED already matches, so repeated neighbour updates change
        // nothing; flag 3 notifies neighbours and sends the change to clients.
        if (level != null && state.getValue(ProjectorBlock.POWERED) != powered) {
            level.setBlock(worldPosition, state.setValue(ProjectorBlock.POWERED, powered), 3);
        }
    }

    /** A projector is lit while it is powered, the feature is on, and it has a scene or an item to show. */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ProjectorBlockEntity projector) {
        // Example: powered, feature on, no scene but an item in the slot gives true; unpowered
        // gives false whatever is set. The state is only written when LIT changes.
        boolean lit = state.getValue(ProjectorBlock.POWERED) && ProjectorFeatureConfig.get().enabled()
                && (projector.sceneKey != null || !projector.item.isEmpty());
        if (lit != state.getValue(ProjectorBlock.LIT)) {
            level.setBlock(pos, state.setValue(ProjectorBlock.LIT, lit), 3);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, ProjectorBlockEntity projector) {
        // Passes the LIT value most recently synced from the server to the client cache on every
        // tick.
        ProjectorClientCaches.tick(projector, state.getValue(ProjectorBlock.LIT));
    }

    private void changed() {
        // setChanged marks the entity for saving, and sendBlockUpdated pushes getUpdatePacket to
        // clients; the update is skipped while the entity has no level.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // An empty slot and a null scene are left out, so a fresh projector saves no extra tags.
        if (!item.isEmpty()) {
            tag.put("Item", item.save(registries));
        }
        if (sceneKey != null) {
            tag.putString("Scene", sceneKey);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // A missing Item tag yields an empty compound, which parseOptional turns into an empty
        // stack, so saves without an item load with an empty slot.
        item = ItemStack.parseOptional(registries, tag.getCompound("Item"));
        sceneKey = tag.contains("Scene") ? tag.getString("Scene") : null;
    }

    /** The client's copy carries the same data. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ProjectorMenu(containerId, inventory, this, worldPosition);
    }

    @Override
    public int getContainerSize() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return item.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == 0 ? item : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // split takes at most amount from the stored stack and shrinks it in place, so the slot
        // keeps the rest; any other slot yields nothing.
        ItemStack taken = slot == 0 ? item.split(amount) : ItemStack.EMPTY;
        if (!taken.isEmpty()) {
            changed();
        }
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem, this neither splits the stack nor calls changed, so no block update
        // is sent.
        ItemStack taken = getItem(slot);
        if (slot == 0) {
            item = ItemStack.EMPTY;
        }
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == 0) {
            item = stack;
            changed();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The entity must still be the one at its position, and the player must be within 8 blocks
        // of the block's centre (64 is 8 squared); otherwise the menu is no longer valid.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 64.0;
    }

    @Override
    public void clearContent() {
        item = ItemStack.EMPTY;
        changed();
    }
}
