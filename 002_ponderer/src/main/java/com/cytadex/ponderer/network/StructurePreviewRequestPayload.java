/*
 * Answers a client request on the server. An empty structure id asks for the catalog, which is the
 * sorted list of registered structure ids. A non-empty id asks for the raw bytes of the first
 * template reachable from that structure's start pool. handle encodes the structure to JSON,
 * resolves its "start_pool" either through a registry lookup or as an inline object, and walks to
 * a template "location" through firstTemplate. It then reads the file off the calling thread and
 * replies on the server. Failures reply through failure with a status key built from
 * STATUS_PREFIX, while successes carry an empty status.
 */
package com.cytadex.ponderer.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.cytadex.ponderer.network.compat.CustomPacketPayload;
import com.cytadex.ponderer.network.compat.StreamCodec;
import com.cytadex.ponderer.platform.PondererServices;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_156;
import net.minecraft.class_2378;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3222;
import net.minecraft.class_3300;
import net.minecraft.class_3785;
import net.minecraft.class_6903;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Client-to-server request for the structure catalog or a selected preview.
 */
public record StructurePreviewRequestPayload(long requestId, String structureId) implements CustomPacketPayload {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Cap on template bytes; the read on the async path takes one byte more than this to tell an
     * oversized file apart, and the response decoder uses the same cap.
     */
    public static final int MAX_TEMPLATE_BYTES = 0x0C0000;
    /**
     * The catalog is truncated to this many ids, and the response decoder rejects larger counts,
     * so both sides rely on this one constant.
     */
    public static final int MAX_STRUCTURES = 16384;
    public static final String STATUS_PREFIX = "ponderer.ui.structure_list.preview.";
    public static final Type<StructurePreviewRequestPayload> TYPE = new Type<>(
        new class_2960("ponderer", "structure_preview_request"));

    /**
     * The order is requestId, then structureId, and the reader must decode them in the same order;
     * the 256 length argument is the same on both sides.
     */
    public static final StreamCodec<class_2540, StructurePreviewRequestPayload> CODEC = StreamCodec.of(
        (buf, payload) -> {
            buf.writeLong(payload.requestId());
            buf.method_10788(payload.structureId(), 256);
        },
        buf -> new StructurePreviewRequestPayload(buf.readLong(), buf.method_10800(256)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StructurePreviewRequestPayload payload, @Nullable class_3222 player) {
        // Without a player there is no one to reply to, so nothing is sent.
        if (player == null) {
            return;
        }

        StructurePreviewResponsePayload response;
        try {
            class_2378<class_3195> registry = player.field_13995.method_30611().method_30530(class_7924.field_41246);
            // An empty id is the catalog request; ids are sorted as strings before the limit, so
            // any truncation keeps a stable prefix, and the reply carries an empty structureId and
            // status.
            if (payload.structureId().isEmpty()) {
                List<String> ids = registry.method_10235().stream()
                    .map(class_2960::toString).sorted().limit(MAX_STRUCTURES).toList();
                response = new StructurePreviewResponsePayload(payload.requestId(), "", ids, new byte[0], "");
                sendResponse(player, response);
                return;
            }

            // An id that cannot be parsed gives null here and falls into the same "unavailable"
            // reply as an unregistered id.
            class_2960 id = class_2960.method_12829(payload.structureId());
            class_3195 structure = id == null ? null : registry.method_10223(id);
            if (structure == null) {
                response = failure(payload, "unavailable");
                sendResponse(player, response);
                return;
            }

            class_6903<JsonElement> ops = class_6903.method_46632(JsonOps.INSTANCE, player.field_13995.method_30611());
            // orElseThrow throws if encoding fails, and the outer catch turns that into
            // "unavailable".
            JsonObject structureJson = class_3195.field_37744.encodeStart(ops, structure).result()
                .orElseThrow().getAsJsonObject();
            JsonElement startPool = structureJson.get("start_pool");
            if (startPool == null) {
                response = failure(payload, "no_template");
                sendResponse(player, response);
                return;
            }
            JsonObject poolJson;
            // "start_pool" is either a string naming a registered pool, where a missing pool
            // throws and ends as "unavailable", or an inline pool object used as is.
            if (startPool.isJsonPrimitive()) {
                class_2960 poolId = new class_2960(startPool.getAsString());
                class_3785 pool = player.field_13995.method_30611()
                    .method_30530(class_7924.field_41249).method_10223(poolId);
                if (pool == null) {
                    throw new IllegalArgumentException("Missing template pool " + poolId);
                }
                poolJson = class_3785.field_25853.encodeStart(ops, pool).result().orElseThrow().getAsJsonObject();
            } else {
                poolJson = startPool.getAsJsonObject();
            }
            // Only the first pool entry is used; an empty "elements" array throws and is caught as
            // "unavailable".
            JsonObject firstElement = poolJson.getAsJsonArray("elements").get(0).getAsJsonObject()
                .getAsJsonObject("element");
            class_2960 templateId = firstTemplate(firstElement, 0);
            if (templateId == null) {
                response = failure(payload, "no_template");
                sendResponse(player, response);
                return;
            }
            // For example, "ns:foo/bar" becomes "ns:structures/foo/bar.nbt".
            class_2960 resourceId = templateId.method_45134(path -> "structures/" + path + ".nbt");
            MinecraftServer server = player.field_13995;
            class_3300 resources = server.method_34864();
            // Read the template off the main thread; reply only if the player is still connected.
            CompletableFuture.supplyAsync(() -> {
                try (InputStream input = resources.open(resourceId)) {
                    // Reading at most cap+1 bytes bounds memory: a file of exactly
                    // MAX_TEMPLATE_BYTES is sent, while one byte more returns "too_large".
                    byte[] bytes = input.readNBytes(MAX_TEMPLATE_BYTES + 1);
                    return bytes.length > MAX_TEMPLATE_BYTES
                        ? failure(payload, "too_large")
                        : new StructurePreviewResponsePayload(payload.requestId(), payload.structureId(), List.of(),
                            bytes, "");
                } catch (Exception | LinkageError e) {
                    LOGGER.debug("Cannot read structure preview for {}", payload.structureId(), e);
                    return failure(payload, "unavailable");
                }
            }, class_156.method_27958()).thenAcceptAsync(loaded -> {
                // The check is by identity, so a player who reconnected in the meantime is a new
                // object and gets no reply from this request.
                if (server.method_3760().method_14602(player.method_5667()) == player) {
                    sendResponse(player, loaded);
                }
            }, server);
            // The async chain owns the reply here, so returning skips the synchronous send below
            // and avoids a second response.
            return;
        } catch (Exception | LinkageError e) {
            LOGGER.debug("Cannot read structure preview for {}", payload.structureId(), e);
            response = failure(payload, "unavailable");
        }
        // Reached only from the catch, with response set to the "unavailable" failure.
        sendResponse(player, response);
    }

    private static void sendResponse(class_3222 player, StructurePreviewResponsePayload payload) {
        // Send errors are logged at debug level and dropped so they never escape the packet
        // handler.
        try {
            PondererServices.NETWORK.sendToPlayer(player, payload);
        } catch (Exception | LinkageError e) {
            LOGGER.debug("Cannot send structure preview for {}", payload.structureId(), e);
        }
    }

    /**
     * Follows the first entry of nested "elements" arrays until it finds a string "location". For
     * example, {"elements":[{"location":"ns:a"}]} at depth 0 returns ns:a from depth 1. Below
     * depth 16, or without either key, it returns null, which the caller reports as "no_template".
     */
    private static @Nullable class_2960 firstTemplate(JsonObject element, int depth) {
        if (depth > 16) {
            return null;
        }
        if (element.has("location") && element.get("location").isJsonPrimitive()) {
            return class_2960.method_12829(element.get("location").getAsString());
        }
        if (element.has("elements") && !element.getAsJsonArray("elements").isEmpty()) {
            return firstTemplate(element.getAsJsonArray("elements").get(0).getAsJsonObject(), depth + 1);
        }
        return null;
    }

    private static StructurePreviewResponsePayload failure(StructurePreviewRequestPayload request, String status) {
        // The request's id and structureId are echoed back so the client can match the reply; the
        // status is, for example, STATUS_PREFIX + "too_large".
        return new StructurePreviewResponsePayload(request.requestId(), request.structureId(), List.of(),
            new byte[0], STATUS_PREFIX + status);
    }
}
