// Stand-in for the game's ClientPacketListener: the client end of the game connection; packets sent go to the outbound sink the start wires up.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final GameProfile localGameProfile;
    private final Consumer<Packet<?>> outbound;

    public ClientPacketListener(Minecraft minecraft, GameProfile localGameProfile, Consumer<Packet<?>> outbound) {
        this.minecraft = minecraft;
        this.localGameProfile = localGameProfile;
        this.outbound = outbound;
    }

    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }

    public void send(Packet<?> packet) {
        outbound.accept(packet);
    }
}
