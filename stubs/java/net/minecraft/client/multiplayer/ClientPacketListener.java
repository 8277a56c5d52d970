// Stand-in for the game's ClientPacketListener: the client end of the game connection; packets sent go to the outbound sink the start wires up.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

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

    /** Whether the server takes this payload type (NeoForge's extension of the listener). */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.hasChannel(true, type);
    }

    /** The registries the client knows: the built-in ones (world generation stays on the server). */
    public RegistryAccess registryAccess() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public void send(Packet<?> packet) {
        outbound.accept(packet);
    }
}
