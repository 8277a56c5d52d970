package com.cytadex.ponderer.sync.protocol;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client request to upload a scene to the server: its document as the local file holds it, the hash
 * SyncMeta recorded for it at the last sync (blank when never synced), and the local structures it
 * names.
 */
public record UploadScenePayload(String sceneId, String pack, String json, String baseHash,
                                 List<SyncResponsePayload.FileEntry> structures) implements CustomPacketPayload {
    public static final Type<UploadScenePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "upload_scene"));

    public static final StreamCodec<RegistryFriendlyByteBuf, UploadScenePayload> CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeUtf(payload.sceneId());
                buf.writeUtf(payload.pack());
                buf.writeUtf(payload.json(), Integer.MAX_VALUE);
                buf.writeUtf(payload.baseHash());
                buf.writeCollection(payload.structures(), (out, entry) -> {
                    out.writeUtf(entry.id());
                    out.writeUtf(entry.pack());
                    out.writeByteArray(entry.bytes());
                });
            }, buf -> new UploadScenePayload(buf.readUtf(), buf.readUtf(), buf.readUtf(Integer.MAX_VALUE), buf.readUtf(),
                    buf.readList(in -> new SyncResponsePayload.FileEntry(in.readUtf(), in.readUtf(), in.readByteArray()))));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
