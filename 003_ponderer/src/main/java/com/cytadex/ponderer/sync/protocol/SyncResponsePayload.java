package com.cytadex.ponderer.sync.protocol;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One chunk of a server pull: files to write and ids to delete per category. The chunks of one
 * pull share mode and reason; the last one sets finalChunk.
 */
public record SyncResponsePayload(String mode, String reason, List<FileEntry> scripts, List<FileEntry> structures,
                                  List<DeleteEntry> deletedScripts, List<DeleteEntry> deletedStructures,
                                  int serverSkippedCount, boolean finalChunk)
        implements CustomPacketPayload {
    public static final Type<SyncResponsePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("ponderer", "sync_response"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncResponsePayload> CODEC =
            StreamCodec.of(SyncResponsePayload::encode, SyncResponsePayload::decode);

    /** A file's id, its pack (blank for none) and its content. */
    public record FileEntry(String id, String pack, byte[] bytes) {
    }

    /** An id to delete and its pack (blank for none). */
    public record DeleteEntry(String id, String pack) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncResponsePayload payload) {
        buf.writeUtf(payload.mode());
        buf.writeUtf(payload.reason());
        buf.writeCollection(payload.scripts(), SyncResponsePayload::writeFile);
        buf.writeCollection(payload.structures(), SyncResponsePayload::writeFile);
        buf.writeCollection(payload.deletedScripts(), SyncResponsePayload::writeDelete);
        buf.writeCollection(payload.deletedStructures(), SyncResponsePayload::writeDelete);
        buf.writeVarInt(payload.serverSkippedCount());
        buf.writeBoolean(payload.finalChunk());
    }

    private static SyncResponsePayload decode(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, matching the encode order.
        return new SyncResponsePayload(buf.readUtf(), buf.readUtf(),
                buf.readList(SyncResponsePayload::readFile), buf.readList(SyncResponsePayload::readFile),
                buf.readList(SyncResponsePayload::readDelete), buf.readList(SyncResponsePayload::readDelete),
                buf.readVarInt(), buf.readBoolean());
    }

    private static void writeFile(FriendlyByteBuf buf, FileEntry entry) {
        buf.writeUtf(entry.id());
        buf.writeUtf(entry.pack());
        buf.writeByteArray(entry.bytes());
    }

    private static FileEntry readFile(FriendlyByteBuf buf) {
        return new FileEntry(buf.readUtf(), buf.readUtf(), buf.readByteArray());
    }

    private static void writeDelete(FriendlyByteBuf buf, DeleteEntry entry) {
        buf.writeUtf(entry.id());
        buf.writeUtf(entry.pack());
    }

    private static DeleteEntry readDelete(FriendlyByteBuf buf) {
        return new DeleteEntry(buf.readUtf(), buf.readUtf());
    }
}
