/*
 * Rebuilds a captured scene inside a SandboxSession, which supplies the level, player, game mode
 * and report sink that every method here writes to. placeContextBlocks resolves each recorded
 * neighbour with resolveState, parses its payload with blockEntityTag and writes both through
 * placeBlock. applyPlayer positions and configures the session player and fills the inventory
 * through decodeItem and putInventory. It also clamps the selected hotbar slot, which
 * equipTargetItem later uses for main-hand targets, so applyPlayer should run first. Failures
 * return null or an empty stack after a report, and callers then carry on.
 */
package com.cytadex.ponderer.interfaces.sandbox;

import com.cytadex.ponderer.interfaces.model.DataSanitizer;
import com.cytadex.ponderer.interfaces.model.IdentityRemapper;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Rebuilds the game context surrounding an interface from a descriptor:
 * context blocks, the player (position, pose, hand, inventory,
 * experience), block entity payloads into the sandbox level, and inventory items from decoded
 * descriptors. Every step reports through the session instead of
 * throwing, so a partially recorded descriptor still yields a usable preview.
 */
public final class ContextApplier {

    private ContextApplier() {
    }

    // ---- blocks -------------------------------------------------------------

    /** Resolve a state from a registry id plus property overrides; null when unknown. */
    @Nullable
    public static class_2680 resolveState(@Nullable String blockId, Map<String, String> properties) {
        // A null id and an id that fails to parse both become null here, so either one returns
        // null below.
        class_2960 id = blockId == null ? null : class_2960.method_12829(blockId.trim());
        // Membership is checked before the lookup, so an unregistered id yields null rather than
        // whatever the lookup would give.
        if (id == null || !class_7923.field_41175.method_10250(id)) {
            return null;
        }
        class_2248 block = class_7923.field_41175.method_10223(id);
        class_2680 state = block.method_9564();
        // Overrides naming a property the block lacks are skipped silently. For example,
        // {facing=north, bogus=x} applies only facing, and only if "north" parses for that
        // property.
        for (var entry : properties.entrySet()) {
            var property = block.method_9595().method_11663(entry.getKey());
            if (property != null) {
                state = withProperty(state, property, entry.getValue());
            }
        }
        return state;
    }

    /**
     * The type variable ties the parsed value to its property so the setter type-checks. If the
     * raw text does not parse, the state comes back unchanged.
     */
    private static <T extends Comparable<T>> class_2680 withProperty(class_2680 state,
                                                                     class_2769<T> property,
                                                                     String raw) {
        return property.method_11900(raw).map(value -> state.method_11657(property, value)).orElse(state);
    }

    /**
     * Place a block and, when the block has one, its block entity: loaded from
     * the sanitized payload if given, otherwise created with defaults.
     */
    @Nullable
    public static class_2586 placeBlock(SandboxSession session, class_2338 pos, class_2680 state,
                                        @Nullable class_2487 beNbt) {
        SandboxLevel level = session.level();
        session.registries();
        // The state is written before the block entity check, so blocks without an entity are
        // still placed.
        level.placeState(pos, state);
        // Both tests are needed: the first flags that the state has a block entity, the second
        // supplies the factory used below.
        if (!state.method_31709() || !(state.method_26204() instanceof class_2343 entityBlock)) {
            return null;
        }
        class_2586 blockEntity = null;
        if (beNbt != null) {
            class_2487 tag = beNbt.method_10553();
            // Sanitising happens on the tag handed to the loader, before the id check and before
            // loading.
            DataSanitizer.stripBlockEntityHazards(tag);
            // Without an "id" key the payload cannot be loaded; take the id
            // from the block's own block entity type.
            if (!tag.method_10545("id")) {
                // The probe entity exists only to read its type for the id; it is discarded and
                // never stored in the level.
                var probe = entityBlock.method_10123(pos, state);
                if (probe != null) {
                    class_2586.method_38238(tag, probe.method_11017());
                }
            }
            // Loading can yield null. That is reported and the code falls through to default
            // creation.
            blockEntity = class_2586.method_11005(pos, state, tag);
            if (blockEntity == null) {
                session.report("block entity NBT for " + state.method_26204() + " could not be loaded; using defaults");
            }
        }
        // Reached when no payload was given or loading failed.
        if (blockEntity == null) {
            blockEntity = entityBlock.method_10123(pos, state);
        }
        // The factory may still give null; then nothing is stored and null is returned even for an
        // entity block.
        if (blockEntity != null) {
            level.putBlockEntity(pos, blockEntity);
        }
        return blockEntity;
    }

    /**
     * Parse and sanitize a block entity payload, remapping recorded identities
     * to the sandbox player; null when absent or invalid.
     */
    @Nullable
    public static class_2487 blockEntityTag(SandboxSession session, @Nullable String raw,
                                            InterfaceDescriptor descriptor) {
        // An error is reported, but whatever tag the parse returned still flows on, so a tag may
        // arrive together with an error.
        DataSanitizer.Parsed parsed = DataSanitizer.parseBlockEntityNbt(raw, 262144);
        if (parsed.error() != null) {
            session.report("block entity NBT ignored: " + parsed.error());
        }
        class_2487 tag = parsed.tag();
        // Remapping runs only when the descriptor lists identity slots. It swaps the recorded
        // player identity for the sandbox player's UUID and name so payloads refer to the dummy.
        if (tag != null && !descriptor.identitySlots.isEmpty()) {
            SandboxPlayer player = session.player();
            IdentityRemapper.apply(tag, descriptor.identitySlots,
                    descriptor.player.identity, player.method_5667(), player.method_7334().getName());
        }
        return tag;
    }

    /**
     * Offsets are added to targetPos, so dx=1, dy=0, dz=-2 around (10,64,10) lands at (11,64,8).
     * An unknown block is reported and skipped without stopping the loop. A payload is parsed even
     * for blocks without an entity, and placeBlock then ignores it.
     */
    public static void placeContextBlocks(SandboxSession session, InterfaceDescriptor descriptor, class_2338 targetPos) {
        for (var contextBlock : descriptor.contextBlocks) {
            if (contextBlock.dx() == 0 && contextBlock.dy() == 0 && contextBlock.dz() == 0) {
                continue; // the origin itself is skipped
            }
            class_2680 state = resolveState(contextBlock.block(), contextBlock.properties());
            if (state == null) {
                session.report("unknown context block " + contextBlock.block());
                continue;
            }
            class_2338 pos = targetPos.method_10069(contextBlock.dx(), contextBlock.dy(), contextBlock.dz());
            placeBlock(session, pos, state, blockEntityTag(session, contextBlock.nbt(), descriptor));
        }
    }

    // ---- player --------------------------------------------------------------

    public static class_1934 gameType(InterfaceDescriptor descriptor) {
        // The mode is lower-cased so "SURVIVAL" and "survival" match. Unrecognised names fall back
        // to the default constant passed as the second argument.
        return class_1934.method_8378(descriptor.player.gameMode.toLowerCase(Locale.ROOT), class_1934.field_9215);
    }

    /** Place + configure the dummy relative to the target block. */
    public static void applyPlayer(SandboxSession session, InterfaceDescriptor descriptor, class_2338 targetPos) {
        SandboxPlayer player = session.player();
        var playerContext = descriptor.player;
        double[] offset = playerContext.offset;
        // Offsets are added to the block's integer corner: target (10,64,-5) with offset
        // [0.5,0,1.5] puts the player at (10.5,64,-3.5). The array needs at least three entries.
        player.method_5814(targetPos.method_10263() + offset[0], targetPos.method_10264() + offset[1],
                targetPos.method_10260() + offset[2]);
        player.method_36456(playerContext.yaw);
        player.method_36457(playerContext.pitch);
        player.method_5660(playerContext.sneaking);

        // Stamp the recorded game mode onto the runtime player state.
        class_1934 gameType = gameType(descriptor);
        // The game type is set on the session and stamped onto the abilities before the instabuild
        // override, so a recorded instabuild value wins over the game type's own setting.
        session.gameMode().method_32790(gameType, null);
        gameType.method_8382(player.method_31549());
        if (playerContext.instabuild != null) {
            player.method_31549().field_7477 = playerContext.instabuild;
        }
        player.field_7520 = playerContext.xpLevel;
        player.field_7510 = playerContext.xpProgress;

        class_1661 inventory = player.method_31548();
        // Clamped to the hotbar range 0..8: 12 becomes 8 and -1 becomes 0.
        inventory.field_7545 = Math.max(0, Math.min(8, playerContext.selectedSlot));
        for (var entry : playerContext.inventory) {
            class_1799 stack = decodeItem(session, entry.item());
            // Empty stacks, from unknown items or a zero count, are skipped, so they never clear a
            // slot.
            if (stack.method_7960()) {
                continue;
            }
            putInventory(session, inventory, entry.slot(), stack);
        }
    }

    /**
     * Keys are case-insensitive. "offhand" targets the off-hand list, "armor:<name or digit>" maps
     * head/chest/legs/feet to 3/2/1/0, and any other key must be an integer inside the main list.
     * For example, "ARMOR:Head" becomes index 3, while "40" is reported if the main list has 40 or
     * fewer slots.
     */
    static void putInventory(SandboxSession session, class_1661 inventory, String slot, class_1799 stack) {
        String key = slot.toLowerCase(Locale.ROOT);
        if ("offhand".equals(key)) {
            inventory.field_7544.set(0, stack);
        } else if (key.startsWith("armor:")) {
            int index = switch (key.substring("armor:".length())) {
                case "head", "3" -> 3;
                case "chest", "2" -> 2;
                case "legs", "1" -> 1;
                case "feet", "0" -> 0;
                default -> -1;
            };
            if (index >= 0) {
                inventory.field_7548.set(index, stack);
            } else {
                session.report("unknown armor slot " + slot);
            }
        } else {
            try {
                // Non-numeric keys and out-of-range indexes both end at the report below.
                int index = Integer.parseInt(key);
                if (index >= 0 && index < inventory.field_7547.size()) {
                    inventory.field_7547.set(index, stack);
                    return;
                }
            } catch (NumberFormatException ignored) {
                // falls through to the report below
            }
            session.report("unknown inventory slot " + slot);
        }
    }

    /**
     * Decode the target descriptor's item into the hand the capture used.
     *
     * @return the equipped stack (empty for non-item targets or decode failures)
     */
    public static class_1799 equipTargetItem(SandboxSession session, InterfaceDescriptor descriptor) {
        // No item means no inventory change and an empty result.
        if (descriptor.item == null) {
            return class_1799.field_8037;
        }
        class_1799 stack = decodeItem(session, descriptor.item);
        if (stack.method_7960()) {
            return stack;
        }
        class_1661 inventory = session.player().method_31548();
        // Only the exact string "off" selects the off-hand. Any other value, including null, fills
        // the currently selected hotbar slot.
        if ("off".equals(descriptor.hand)) {
            inventory.field_7544.set(0, stack);
        } else {
            inventory.field_7547.set(inventory.field_7545, stack);
        }
        return stack;
    }

    public static class_1799 decodeItem(SandboxSession session, InterfaceDescriptor.ItemSpec spec) {
        // The count is used unchecked; a stack that ends up empty skips the NBT step below.
        class_2960 id = class_2960.method_12829(spec.id().trim());
        if (id == null || !class_7923.field_41178.method_10250(id)) {
            session.report("unknown item " + spec.id());
            return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), spec.count());
        // Component data is reported and ignored; the stack is still built without it.
        if (spec.components() != null) {
            // 1.21 component SNBT cannot be applied on 1.20.1.
            session.report("item " + spec.id() + ": 1.21 data components are unavailable on 1.20.1; use nbt");
        }
        if (!stack.method_7960() && spec.legacyNbt() != null) {
            DataSanitizer.Parsed parsed = DataSanitizer.parse(spec.legacyNbt(), 262144);
            // A tag is attached only when present and it passes the second check. A tag that fails
            // that check without a parse error is dropped silently.
            if (parsed.tag() != null && !parsed.tag().method_33133()) {
                stack.method_7980(parsed.tag());
            } else if (parsed.error() != null) {
                session.report("item NBT ignored: " + parsed.error());
            }
        }
        return stack;
    }
}
