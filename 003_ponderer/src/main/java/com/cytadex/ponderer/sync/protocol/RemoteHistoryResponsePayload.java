/*
 * Carries the server's list of kept versions for one scene back to the client, tagged with the
 * scene's id and pack so the reply can be matched to its request. The codec writes the two names,
 * then the version list with a count prefix, each entry field by field.
 */
package com.cytadex.ponderer.sync.protocol;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply carrying a scene's history, oldest version first. */
public record RemoteHistoryResponsePayload(String sceneId, String pack, List<Version> versions) implements CustomPacketPayload {
    public static final Type<RemoteHistoryResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_history_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteHistoryResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeUtf(payload.sceneId());
                buf.writeUtf(payload.pack());
                // writeCollection prefixes the entries with their count, which readList uses to
                // know how many Version records to build; the four fields of each entry must stay
                // in the order the reading lambda takes them: number, time, author, hash.
                buf.writeCollection(payload.versions(), (out, version) -> {
                    out.writeVarInt(version.version());
                    out.writeLong(version.time());
                    out.writeUtf(version.author());
                    out.writeUtf(version.hash());
                });
            }, buf -> new RemoteHistoryResponsePayload(buf.readUtf(), buf.readUtf(), buf.readList(
                    in -> new Version(in.readVarInt(), in.readLong(), in.readUtf(), in.readUtf()))));

    /** A kept version: its number, when and by whom it was stored, and its content hash. */
    public record Version(int version, long time, String author, String hash) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
