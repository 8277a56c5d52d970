/*
 * Serves structure preview requests on the server. An empty structure id is answered with a sorted
 * catalog of registered structure ids. Otherwise the structure is encoded to JSON to reach its
 * start pool, and the first template location in that pool is found. The matching .nbt file is
 * then read on the IO pool, and the result is sent back on the server thread. Lookup and read
 * failures become replies whose status key is STATUS_PREFIX plus a status word, not exceptions
 * thrown to the caller.
 */
package com.cytadex.ponderer.sync.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.sync.protocol.StructurePreviewRequestPayload;
import com.cytadex.ponderer.sync.protocol.StructurePreviewResponsePayload;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class StructurePreviewRequestHandler {
    private StructurePreviewRequestHandler() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Synchronous paths fall through to one sendResponse at the end; only the path that found a
     * template file returns early and leaves the reply to the async chain.
     */
    public static void handle(StructurePreviewRequestPayload payload, @Nullable ServerPlayer player) {
        if (player == null) return;

        StructurePreviewResponsePayload response;
        try {
            Registry<Structure> structures =
                    player.server.registryAccess().registryOrThrow(Registries.STRUCTURE);
            if (payload.structureId().isEmpty()) {
                // Catalog ids are sorted as strings and cut to MAX_STRUCTURES, the same count the
                // response decoder accepts, so a larger registry is truncated rather than rejected
                // by the client.
                response = new StructurePreviewResponsePayload(payload.requestId(), "", structures.keySet().stream()
                        .map(ResourceLocation::toString).sorted()
                        .limit(StructurePreviewRequestPayload.MAX_STRUCTURES).toList(),
                        new byte[0], "");
            } else {
                ResourceLocation structureId = ResourceLocation.tryParse(payload.structureId());
                // tryParse gives null for a malformed id, which then gets the same 'unavailable'
                // reply as an unregistered one.
                Structure structure = structureId == null ? null : structures.get(structureId);
                if (structure == null) {
                    response = failure(payload, "unavailable");
                } else {
                    RegistryOps<JsonElement> ops = player.server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
                    // Encoding through the direct codec with registry-aware ops yields JSON whose
                    // start_pool field can be read the same way for every structure type; an
                    // encode error is thrown by getOrThrow and caught below as 'unavailable'.
                    JsonObject definition = Structure.DIRECT_CODEC
                            .encodeStart(ops, structure).getOrThrow().getAsJsonObject();
                    JsonElement poolElement = definition.get("start_pool");
                    if (poolElement == null) {
                        response = failure(payload, "no_template");
                    } else {
                        JsonObject pool;
                        // start_pool is either a registry id string or an inline pool object; the
                        // id case is resolved in the template pool registry and re-encoded, so
                        // both cases continue with the same JSON shape.
                        if (poolElement.isJsonPrimitive()) {
                            ResourceLocation poolId = ResourceLocation.parse(poolElement.getAsString());
                            var template = player.server.registryAccess()
                                    .registryOrThrow(net.minecraft.core.registries.Registries.TEMPLATE_POOL)
                                    .get(poolId);
                            if (template == null) throw new IllegalArgumentException("Missing template pool " + poolId);
                            pool = StructureTemplatePool.DIRECT_CODEC.encodeStart(ops, template).getOrThrow().getAsJsonObject();
                        } else {
                            pool = poolElement.getAsJsonObject();
                        }
                        // Only the first entry of the pool's elements list is used, and the actual
                        // element sits under its 'element' key; an empty list throws and ends as
                        // 'unavailable'.
                        ResourceLocation location = firstTemplate(pool.getAsJsonArray("elements")
                                .get(0).getAsJsonObject().getAsJsonObject("element"), 0);
                        if (location == null) {
                            response = failure(payload, "no_template");
                        } else {
                            // Turns a template id into its resource file, e.g. ns:foo/bar becomes
                            // ns:structure/foo/bar.nbt.
                            ResourceLocation templateFile = location.withPath(path -> "structure/" + path + ".nbt");
                            MinecraftServer server = player.server;
                            net.minecraft.server.packs.resources.ResourceManager resources = server.getResourceManager();
                            // The file read runs on Util.ioPool, off the server thread; server and
                            // resources are taken beforehand for use inside the lambda.
                            CompletableFuture.supplyAsync(() -> {
                                try (InputStream stream = resources.open(templateFile)) {
                                    // Read one byte past the limit to detect oversized templates
                                    byte[] bytes = stream.readNBytes(StructurePreviewRequestPayload.MAX_TEMPLATE_BYTES + 1);
                                    // With the limit of 786,432 bytes, a file of exactly 786,432
                                    // bytes is sent, while reading 786,433 bytes proves the file
                                    // is larger and yields 'too_large'.
                                    return bytes.length > StructurePreviewRequestPayload.MAX_TEMPLATE_BYTES
                                            ? failure(payload, "too_large")
                                            : new StructurePreviewResponsePayload(payload.requestId(),
                                                    payload.structureId(), List.of(), bytes, "");
                                } catch (Exception | LinkageError exception) {
                                    LOGGER.debug("Cannot read structure preview for {}", payload.structureId(), exception);
                                    return failure(payload, "unavailable");
                                }
                            }, Util.ioPool()).thenAcceptAsync(loaded -> {
                                // The reply runs on the server executor and is sent only if this
                                // same ServerPlayer object is still listed, so a player who left
                                // or reconnected during the read gets nothing.
                                if (server.getPlayerList().getPlayer(player.getUUID()) == player) {
                                    sendResponse(player, loaded);
                                }
                            }, server);
                            return;
                        }
                    }
                }
            }
        } catch (Exception | LinkageError exception) {
            LOGGER.debug("Cannot read structure preview for {}", payload.structureId(), exception);
            response = failure(payload, "unavailable");
        }
        sendResponse(player, response);
    }

    /**
     * Send errors are logged at debug level and swallowed, so handle never sees them.
     */
    private static void sendResponse(ServerPlayer player, StructurePreviewResponsePayload response) {
        try {
            PondererServices.NETWORK.sendToPlayer(player, response);
        } catch (Exception | LinkageError exception) {
            LOGGER.debug("Cannot send structure preview for {}", response.structureId(), exception);
        }
    }

    @Nullable
    private static ResourceLocation firstTemplate(JsonObject element, int depth) {
        if (depth > 16) return null;
        if (element.has("location") && element.get("location").isJsonPrimitive())
            return ResourceLocation.tryParse(element.get("location").getAsString());
        if (element.has("elements") && !element.getAsJsonArray("elements").isEmpty())
            return firstTemplate(element.getAsJsonArray("elements").get(0).getAsJsonObject(), depth + 1);
        return null;
    }

    /**
     * Error reply that echoes the request id and structure id, with an empty catalog and template
     * and a status key such as ponderer.ui.structure_list.preview.too_large.
     */
    private static StructurePreviewResponsePayload failure(StructurePreviewRequestPayload request,
                                                           String status) {
        return new StructurePreviewResponsePayload(request.requestId(), request.structureId(),
                List.of(), new byte[0], StructurePreviewRequestPayload.STATUS_PREFIX + status);
    }
}
