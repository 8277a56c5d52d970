/*
 * Static helpers that build the sandbox around an interface from an InterfaceDescriptor: block
 * states from ids and property maps, context blocks with their block-entity NBT, the player's
 * position, game mode, experience and inventory, and item stacks from item specs. Context blocks
 * flow through resolveState, then blockEntityTag, then placeBlock. Player setup goes through
 * gameType, decodeItem and putInventory. Problems are sent to session.report and the affected
 * piece is skipped or left at defaults, so setup keeps going. equipTargetItem writes to the
 * selected hotbar slot, so it reflects the descriptor only after applyPlayer has set that slot.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.cytadex.ponderer.runtime.support.nbt.DataSanitizer;
import com.cytadex.ponderer.runtime.support.nbt.IdentityRemapper;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_6903;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class ContextApplier {
    private ContextApplier() {
    }

    /** Resolves one interface block state, or {@code null} when the block id is unknown. */
    public static @Nullable class_2680 resolveState(@Nullable String block, Map<String, String> properties) {
        // A null block id, or one that does not parse after trimming, gives null, just like an id
        // the registry does not contain.
        class_2960 id = block == null ? null : class_2960.method_12829(block.trim());
        if (id == null || !class_7923.field_41175.method_10250(id)) {
            return null;
        }
        class_2248 resolved = class_7923.field_41175.method_10223(id);
        class_2680 state = resolved.method_9564();
        // Property names the block does not define are skipped, and values that do not parse keep
        // the current value. For example {"facing":"north","foo":"x"} sets facing and ignores foo.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            class_2769<?> property = resolved.method_9595().method_11663(entry.getKey());
            if (property != null) {
                state = withProperty(state, property, entry.getValue());
            }
        }
        return state;
    }

    /**
     * The type parameter ties the parsed value to its property so it can be passed to the state's
     * setter. If the value string does not parse, the state comes back unchanged.
     */
    private static <T extends Comparable<T>> class_2680 withProperty(class_2680 state,
            class_2769<T> property, String value) {
        return property.method_11900(value)
                .map(parsed -> state.method_11657(property, parsed))
                .orElse(state);
    }

    /** Places one state and its optional block-entity NBT, failing soft on malformed data. */
    public static @Nullable class_2586 placeBlock(SandboxSession session, class_2338 pos, class_2680 state,
            @Nullable class_2487 blockEntityNbt) {
        SandboxLevel level = session.level();
        class_7225.class_7874 registries = session.registries();
        // The state is placed before any block-entity work, so the block stays even when its NBT
        // fails.
        level.placeState(pos, state);
        // If the state has no block entity, or its block is not a class_2343, the method returns
        // null and never uses the NBT.
        if (!state.method_31709() || !(state.method_26204() instanceof class_2343 entityBlock)) {
            return null;
        }
        class_2586 blockEntity = null;
        if (blockEntityNbt != null) {
            class_2487 tag = blockEntityNbt.method_10553();
            // Hazards are stripped before any id is added or the tag is loaded.
            DataSanitizer.stripBlockEntityHazards(tag);
            // When the payload has no "id", a probe block entity is created only to learn its
            // type, which is then written into the tag so loading can work.
            if (!tag.method_10545("id")) {
                class_2586 probe = entityBlock.method_10123(pos, state);
                if (probe != null) {
                    class_2586.method_38238(tag, probe.method_11017());
                }
            }
            blockEntity = class_2586.method_11005(pos, state, tag, registries);
            // A failed load is reported, and the default block entity below is used instead.
            if (blockEntity == null) {
                session.report("block entity NBT for " + state.method_26204()
                        + " could not be loaded; using defaults");
            }
        }
        // This covers both cases where no block entity exists yet: no NBT was given, or the load
        // failed.
        if (blockEntity == null) {
            blockEntity = entityBlock.method_10123(pos, state);
        }
        if (blockEntity != null) {
            level.putBlockEntity(pos, blockEntity);
        }
        return blockEntity;
    }

    /** Parses and identity-remaps one block-entity payload; errors land in the session outcome. */
    public static @Nullable class_2487 blockEntityTag(SandboxSession session,
            @Nullable String blockEntityNbt, InterfaceDescriptor descriptor) {
        // The payload size is capped at 262144. Any parse error is reported, and whatever tag the
        // parser returned is still used.
        DataSanitizer.Parsed parsed = DataSanitizer.parseBlockEntityNbt(
                blockEntityNbt, 262144);
        if (parsed.error() != null) {
            session.report("block entity NBT ignored: " + parsed.error());
        }
        class_2487 tag = parsed.tag();
        // Identities are remapped only when the descriptor lists identity slots. A null tag skips
        // this step and is returned as null.
        if (tag != null && !descriptor.identitySlots.isEmpty()) {
            // Rebind captured identities to the sandbox player's UUID and name.
            SandboxPlayer player = session.player();
            UUID viewer = player.method_5667();
            IdentityRemapper.apply(tag, descriptor.identitySlots, descriptor.player.identity, viewer,
                    player.method_7334().getName());
        }
        return tag;
    }

    /** Places every non-target context block, resolving per-block block-entity NBT. */
    public static void placeContextBlocks(SandboxSession session, InterfaceDescriptor descriptor,
            class_2338 origin) {
        for (InterfaceDescriptor.ContextBlock context : descriptor.contextBlocks) {
            // The offset (0,0,0) is the target block's own position, so it is skipped here to keep
            // a context entry from overwriting the target.
            if (context.dx() == 0 && context.dy() == 0 && context.dz() == 0) {
                continue;
            }
            class_2680 state = resolveState(context.block(), context.properties());
            if (state == null) {
                session.report("unknown context block " + context.block());
                continue;
            }
            // The offset is added to the origin. For example, origin (10,64,10) with dx=1, dy=0,
            // dz=-2 gives (11,64,8).
            class_2338 pos = origin.method_10069(context.dx(), context.dy(), context.dz());
            // Each block's NBT is parsed and remapped on its own. A bad payload is reported, and
            // the block is still placed with a default block entity.
            placeBlock(session, pos, state, blockEntityTag(session, context.nbt(), descriptor));
        }
    }

    public static class_1934 gameType(InterfaceDescriptor descriptor) {
        // The mode name is lowercased before lookup. A name that is not recognised falls back to
        // the constant passed as the second argument.
        return class_1934.method_8378(
                descriptor.player.gameMode.toLowerCase(Locale.ROOT), class_1934.field_9215);
    }

    /** Positions the sandbox player and seeds interaction state from the descriptor. */
    public static void applyPlayer(SandboxSession session, InterfaceDescriptor descriptor, class_2338 origin) {
        SandboxPlayer player = session.player();
        InterfaceDescriptor.PlayerContext context = descriptor.player;
        double[] offset = context.offset;
        // Fractional offsets are added to the origin's integer coordinates. For example, origin
        // (10,64,10) with offset [0.5,0,0.5] puts the player at (10.5,64,10.5). The offset array
        // must have at least three entries.
        player.method_5814(origin.method_10263() + offset[0], origin.method_10264() + offset[1],
                origin.method_10260() + offset[2]);
        player.method_36456(context.yaw);
        player.method_36457(context.pitch);
        player.method_5660(context.sneaking);

        class_1934 type = gameType(descriptor);
        // The mode is set on the session's game-mode object, and then its defaults are applied to
        // the player's abilities. The instabuild override runs after both, so it wins over those
        // defaults.
        session.gameMode().method_32790(type, null);
        type.method_8382(player.method_31549());
        if (context.instabuild != null) {
            player.method_31549().field_7477 = context.instabuild;
        }
        player.field_7520 = context.xpLevel;
        player.field_7510 = context.xpProgress;

        class_1661 inventory = player.method_31548();
        // The selected slot is clamped to the hotbar range 0..8, so 12 becomes 8 and -1 becomes 0.
        inventory.field_7545 = Math.max(0, Math.min(8, context.selectedSlot));
        for (InterfaceDescriptor.InventoryItem item : context.inventory) {
            class_1799 stack = decodeItem(session, item.item());
            // A stack that decodes empty, from an unknown id or a failed parse, is left out
            // instead of clearing the slot.
            if (!stack.method_7960()) {
                putInventory(session, inventory, item.slot(), stack);
            }
        }
    }

    /** Writes one item into a specific vanilla inventory location. */
    static void putInventory(SandboxSession session, class_1661 inventory, String slot, class_1799 stack) {
        // Slot keys ignore case. They can be "offhand", "armor:" followed by feet/legs/chest/head
        // or 0-3, or a main-inventory index.
        String key = slot.toLowerCase(Locale.ROOT);
        if ("offhand".equals(key)) {
            inventory.field_7544.set(0, stack);
            return;
        }
        if (key.startsWith("armor:")) {
            int index = switch (key.substring("armor:".length())) {
                case "feet", "0" -> 0;
                case "legs", "1" -> 1;
                case "chest", "2" -> 2;
                case "head", "3" -> 3;
                default -> -1;
            };
            if (index >= 0) {
                inventory.field_7548.set(index, stack);
            } else {
                session.report("unknown armor slot " + slot);
            }
            return;
        }
        try {
            // A numeric key must fall within the main inventory list. Out-of-range numbers and
            // non-numeric keys both reach the report below.
            int index = Integer.parseInt(key);
            if (index >= 0 && index < inventory.field_7547.size()) {
                inventory.field_7547.set(index, stack);
                return;
            }
        } catch (NumberFormatException ignored) {
            // falls through to the reporter below
        }
        session.report("unknown inventory slot " + slot);
    }

    /** Places the target item into the off hand or the selected hotbar slot. */
    public static class_1799 equipTargetItem(SandboxSession session, InterfaceDescriptor descriptor) {
        // With no target item, the inventory is left untouched and an empty stack is returned.
        if (descriptor.item == null) {
            return class_1799.field_8037;
        }
        class_1799 stack = decodeItem(session, descriptor.item);
        if (stack.method_7960()) {
            return stack;
        }
        class_1661 inventory = session.player().method_31548();
        // Only the exact lowercase value "off" selects the off hand. Any other value goes to the
        // currently selected hotbar slot.
        if ("off".equals(descriptor.hand)) {
            inventory.field_7544.set(0, stack);
        } else {
            // Main hand: the currently selected hotbar slot.
            inventory.field_7547.set(inventory.field_7545, stack);
        }
        return stack;
    }

    /** Decodes an {@link InterfaceDescriptor.ItemSpec}; components and count are structured, NBT string legacy. */
    public static class_1799 decodeItem(SandboxSession session, InterfaceDescriptor.ItemSpec spec) {
        class_2960 id = class_2960.method_12829(spec.id().trim());
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            session.report("unknown item " + spec.id());
            return class_1799.field_8037;
        }

        class_1799 stack;
        // With components, a JSON object {id, count, components} is built and decoded through the
        // item codec using registry-aware ops. Errors are reported, and a partial result is kept
        // when one exists; otherwise the stack is empty.
        if (spec.components() != null) {
            JsonObject json = new JsonObject();
            json.addProperty("id", id.toString());
            json.addProperty("count", Integer.valueOf(spec.count()));
            json.add("components", spec.components());
            class_6903<JsonElement> ops =
                    class_6903.method_46632(JsonOps.INSTANCE, session.registries());
            stack = class_1799.field_49266.parse(ops, json)
                    .resultOrPartial(error -> session.report("item " + spec.id() + ": " + error))
                    .orElse(class_1799.field_8037);
        } else {
            // Without components, a plain stack of the item and count is built.
            stack = new class_1799((class_1935) class_7923.field_41178.method_10223(id), spec.count());
        }
        if (stack.method_7960()) {
            return stack;
        }
        // Legacy NBT is attached as a component wrapping the tag only when the parsed tag is
        // non-empty. An empty tag with no error is dropped without a report.
        if (spec.legacyNbt() != null) {
            DataSanitizer.Parsed parsed = DataSanitizer.parse(
                    spec.legacyNbt(), 262144);
            if (parsed.tag() != null && !parsed.tag().method_33133()) {
                stack.method_57379(class_9334.field_49628,
                        class_9279.method_57456(parsed.tag()));
            } else if (parsed.error() != null) {
                session.report("item NBT ignored: " + parsed.error());
            }
        }
        return stack;
    }
}
