package com.cytadex.ponderer.neoforge.platform;

import com.cytadex.ponderer.features.projector.ProjectorBlockEntity;
import com.cytadex.ponderer.features.projector.spi.ProjectorPlatform;

import net.minecraft.server.level.ServerPlayer;

/** NeoForge opens the projector's menu with the projector's position for the client's menu. */
public final class NeoForgeProjectorPlatform implements ProjectorPlatform {
    @Override
    public void openProjectorMenu(ServerPlayer player, ProjectorBlockEntity blockEntity) {
        player.openMenu(blockEntity, buf -> buf.writeBlockPos(blockEntity.getBlockPos()));
    }
}
