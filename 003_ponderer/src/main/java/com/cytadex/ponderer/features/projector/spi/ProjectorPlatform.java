/*
 * Interface through which the projector feature asks the platform to open the projector menu for a
 * player and block entity.
 */
package com.cytadex.ponderer.features.projector.spi;

import com.cytadex.ponderer.features.projector.ProjectorBlockEntity;

import net.minecraft.server.level.ServerPlayer;

public interface ProjectorPlatform {
    void openProjectorMenu(ServerPlayer player, ProjectorBlockEntity blockEntity);
}
