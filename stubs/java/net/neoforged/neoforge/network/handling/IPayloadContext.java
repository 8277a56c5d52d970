// Stand-in for NeoForge's IPayloadContext (NeoForge is not served): the receiving side of a payload, here its player.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();
}
