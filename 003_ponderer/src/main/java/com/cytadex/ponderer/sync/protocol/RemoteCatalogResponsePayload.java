package com.cytadex.ponderer.sync.protocol;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server reply carrying the scene catalog, and whether the asking player may change it. */
public record RemoteCatalogResponsePayload(List<Entry> scenes, boolean canUpload) implements CustomPacketPayload {
    public static final Type<RemoteCatalogResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "remote_catalog_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RemoteCatalogResponsePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeCollection(payload.scenes(), (out, entry) -> {
                    out.writeUtf(entry.id());
                    out.writeUtf(entry.pack());
                    out.writeUtf(entry.hash());
                    out.writeVarInt(entry.versions());
                });
                buf.writeBoolean(payload.canUpload());
            }, buf -> new RemoteCatalogResponsePayload(
                    buf.readList(in -> new Entry(in.readUtf(), in.readUtf(), in.readUtf(), in.readVarInt())),
                    buf.readBoolean()));

    /** A scene on the server: id, pack (blank for none), content hash and the number of kept versions. */
    public record Entry(String id, String pack, String hash, int versions) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
