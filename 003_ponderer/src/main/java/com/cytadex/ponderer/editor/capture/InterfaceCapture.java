/*
 * Records which block, held item or bare menu opened a container screen, so the editor can rebuild
 * that interface as JSON. start stores a single static Capture that holds a copy of the editor
 * snapshot, then closes the screen. The client's use and menu hooks feed that capture through
 * useHand, observeBlockUse, observeFactory and observeBlockEntity. tick drops the capture silently
 * on a world change, and cancels it at the deadline, on the pause screen or once the tracked
 * screen closes. Pressing C in the matching container screen builds the descriptor in snapshot,
 * and finish writes it and a notice into the snapshot copy before reopening the editor.
 */
package com.cytadex.ponderer.editor.capture;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.cytadex.ponderer.editor.api.SnapshotReturnContext;
import com.cytadex.ponderer.feedback.WorldFeedback;
import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxScope;
import com.cytadex.ponderer.runtime.support.nbt.DataSanitizer;
import com.cytadex.ponderer.runtime.support.nbt.IdentityRemapper;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

public final class InterfaceCapture {
    public static final String SNAPSHOT_KEY = "_interface_capture", NOTICE_KEY =
        "_interface_capture_notice";
    /**
     * Extra menu data longer than 1,048,576 bytes makes observeFactory reject the capture instead
     * of storing the bytes.
     */
    public static final int MAX_EXTRA_BYTES = 1024 * 1024;
    /**
     * Only one capture exists at a time; start replaces any earlier one without reopening that
     * one's editor.
     */
    private static Capture active;

    private InterfaceCapture() {
    }

    public static void start(Map<String, String> snapshot, SnapshotReturnContext context) {
        RuntimeFeatures.requireInterfaces("interface capture");
        Minecraft mc = Minecraft.getInstance();
        // With no world or player, or inside a sandbox, the call does nothing, so no capture
        // starts and the editor is not reopened later.
        if (mc.level == null || mc.player == null || SandboxScope.isActive())
            return;
        active = new Capture(snapshot, context);
        mc.setScreen(null);
        WorldFeedback.hint("capture", Component.translatable("ponderer.interface.capture.start"), 60, 2);
    }

    public static boolean isObserving() {
        // Hooks called from any other thread, or while a sandbox is active, see no capture and
        // leave its state untouched.
        return active != null && RenderSystem.isOnRenderThread()
            && !SandboxScope.isActive();
    }

    public static void reset() {
        active = null;
        WorldFeedback.clear("capture");
    }

    public static void beforeUse() {
        if (!isObserving())
            return;
        Minecraft mc = Minecraft.getInstance();
        // Forgets the previous target before each new use while no menu has been seen yet, so a
        // use that opens nothing leaves no stale block or item behind; once window is set, later
        // uses keep the recorded target.
        if (mc.player != null && mc.screen == null && active.window < 0) {
            active.pos = null;
            active.factoryPos = null;
            active.item = ItemStack.EMPTY;
        }
    }

    public static void useHand(InteractionHand hand) {
        // Ignored once a menu window is known, so using an item inside the opened screen does not
        // change the recorded target.
        if (!isObserving() || active.window >= 0)
            return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null)
            return;
        active.hand = hand == InteractionHand.OFF_HAND ? "off" : "main";
        active.item = player.getItemInHand(hand).copy();
    }

    public static void observeBlockUse(Level level, BlockHitResult hit, boolean consumed) {
        // A block use is recorded only if it was consumed, happened in the capture's own world and
        // came before any menu opened.
        if (isObserving() && level == active.world && consumed && active.window < 0)
            active.pos = hit.getBlockPos().immutable();
    }

    public static void observeBlockEntity(Object level, BlockPos pos,
        @Nullable BlockEntity entity) {
        // Only the first block entity seen while a menu factory call is in progress (factoryDepth
        // above zero) is kept; snapshot later prefers it over the clicked block.
        if (isObserving() && level == active.world && active.factoryDepth > 0
            && active.factoryPos == null && entity != null)
            active.factoryPos = pos.immutable();
    }

    public static void finishFactory(int window) {
        // Decrements only for the window currently tracked, balancing the increment made in
        // observeFactory.
        if (isObserving() && active.window == window && active.factoryDepth > 0)
            active.factoryDepth--;
    }

    public static void rejectFactory(int window, String reason) {
        if (!isObserving())
            return;
        // The error is not reported here; the next tick sees it and finishes the capture with this
        // reason.
        active.window = window;
        active.error = reason;
    }

    public static void observeFactory(MenuType<?> type, int window, @Nullable byte[] extra) {
        if (!isObserving())
            return;
        if (extra != null && extra.length > MAX_EXTRA_BYTES) {
            rejectFactory(window, "ponderer.interface.capture.too_large");
            return;
        }
        // A new window id starts a fresh factory count and forgets any block entity found for the
        // previous window.
        if (active.window != window) {
            active.factoryDepth = 0;
            active.factoryPos = null;
        }
        active.factoryDepth++;
        // A repeat call for the same window without extra data keeps the type and bytes from the
        // earlier call. For example, window 7 opened with 12 bytes and then called again with null
        // keeps the 12 bytes, while factoryDepth rises to 2.
        if (active.window == window && active.extra != null && extra == null)
            return;
        active.type = type;
        active.window = window;
        // The array is cloned, so later changes by the caller do not alter the stored bytes.
        active.extra = extra == null ? null : extra.clone();
    }

    public static void tick() {
        Capture capture = active;
        if (capture == null)
            return;
        // The factory depth lasts at most one tick. Resetting it here means an unbalanced
        // observeFactory cannot make block entities seen in later ticks count as the menu's
        // source.
        capture.factoryDepth = 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != capture.world || mc.player == null) {
            // On a world change the capture is dropped without finish, so the editor is not
            // reopened and no notice is written.
            active = null;
            return;
        }
        if (capture.error != null) {
            finish(null, capture.error);
            return;
        }
        // The deadline falls 60 seconds after start; opening the pause menu also cancels the
        // capture.
        if (System.currentTimeMillis() >= capture.deadline
            || mc.screen instanceof PauseScreen) {
            finish(null, "ponderer.interface.capture.cancelled");
            return;
        }
        // The matching container screen is remembered once it appears. If it was seen before and a
        // different screen, or none, is showing now, the capture ends as cancelled. Before the
        // menu opens, other screens are ignored.
        if (mc.screen instanceof AbstractContainerScreen<?> screen
            && screen.getMenu().containerId == capture.window)
            capture.screen = screen;
        else if (capture.screen != null)
            finish(null, "ponderer.interface.capture.cancelled");
    }

    public static boolean keyPressed(Screen screen, int keyCode, int modifiers) {
        if (!isObserving())
            return false;
        Capture capture = active;
        Minecraft mc = Minecraft.getInstance();
        // Keys pass through unless the focused screen is the container opened for this capture, in
        // the same world.
        if (mc.level != capture.world || mc.player == null || mc.screen != screen
            || !(screen instanceof AbstractContainerScreen<?> containerScreen)
            || containerScreen.getMenu().containerId != capture.window)
            return false;
        if (keyCode == InputConstants.KEY_ESCAPE) {
            finish(null, "ponderer.interface.capture.cancelled");
            return true;
        }
        // Plain or shifted C only; Ctrl, Alt and Super combinations are ignored
        if (keyCode != InputConstants.KEY_C
            || (modifiers & 0xe) != 0)
            return false;
        // A pending error or an expired deadline takes priority over C, so a rejected or late
        // capture never writes a descriptor.
        if (capture.error != null)
            finish(null, capture.error);
        else if (System.currentTimeMillis() >= capture.deadline)
            finish(null, "ponderer.interface.capture.cancelled");
        else
            try {
                finish(snapshot(capture, containerScreen),
                    "ponderer.interface.capture.done");
            }
            catch (RuntimeException ex) {
                // Any runtime failure while building the descriptor, including an item encoding
                // error from encodeItem, is logged and reported as a failed capture instead of
                // leaving the key handler.
                LogUtils.getLogger().warn("[Ponderer] Interface capture failed", ex);
                finish(null, "ponderer.interface.capture.failed");
            }
        // C is consumed in every branch, so it does not reach the screen.
        return true;
    }

    private static void finish(@Nullable JsonObject descriptor, String notice) {
        Capture capture = active;
        // active is cleared before the editor reopens, so hooks fired while the editor screen
        // opens see no capture.
        active = null;
        WorldFeedback.clear("capture");
        if (capture == null)
            return;
        Minecraft mc = Minecraft.getInstance();
        if (descriptor != null)
            capture.snapshot.put(SNAPSHOT_KEY, descriptor.toString());
        capture.snapshot.put(NOTICE_KEY, notice);
        // The container is closed only if the player's open menu is still the captured one, so a
        // menu opened meanwhile stays open.
        if (mc.player != null && mc.player.containerMenu.containerId == capture.window)
            mc.player.closeContainer();
        capture.context.reopenEditor(capture.snapshot);
    }

    private static JsonObject snapshot(Capture capture, AbstractContainerScreen<?> screen) {
        Minecraft mc = Minecraft.getInstance();
        JsonObject root = new JsonObject();
        // The descriptor's target is a block, an item or a bare menu. Block targets also carry
        // lookupOrigin, an optional nbt with identitySlots, and up to 26 neighbouring blocks under
        // context.
        root.addProperty("schema", 2);
        root.addProperty("interaction", "view");
        root.addProperty("menuType",
            net.minecraft.core.registries.BuiltInRegistries.MENU.getKey(capture.type)
                .toString());
        if (capture.extra != null)
            root.addProperty("extraData", Base64.getEncoder().encodeToString(capture.extra));
        JsonObject target = new JsonObject();
        root.add("target", target);
        // A block entity seen during menu creation overrides the clicked block as the target
        // position.
        if (capture.factoryPos != null)
            capture.pos = capture.factoryPos;
        if (capture.pos != null) {
            target.addProperty("kind", "block");
            net.minecraft.world.level.block.state.BlockState state =
                mc.level.getBlockState(capture.pos);
            target.addProperty("block", net.minecraft.core.registries.BuiltInRegistries.BLOCK
                .getKey(state.getBlock()).toString());
            target.add("properties", properties(state));
            JsonArray origin = new JsonArray();
            origin.add(capture.pos.getX());
            origin.add(capture.pos.getY());
            origin.add(capture.pos.getZ());
            root.add("lookupOrigin", origin);
            BlockEntity entity = mc.level.getBlockEntity(capture.pos);
            if (entity != null) {
                // The tag is cleaned by DataSanitizer and then by IdentityRemapper against the
                // local player's UUID and name. Each slot that IdentityRemapper returns is listed
                // with its path, encoding and role.
                CompoundTag tag = entity.saveWithFullMetadata(mc.level.registryAccess());
                DataSanitizer.stripBlockEntityHazards(tag);
                JsonArray slots = new JsonArray();
                for (InterfaceDescriptor.IdentitySlot slot : IdentityRemapper.strip(tag,
                    mc.player.getUUID(), mc.player.getGameProfile().getName())) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("path", slot.path());
                    entry.addProperty("encoding", slot.encoding());
                    entry.addProperty("role", slot.role());
                    slots.add(entry);
                }
                target.addProperty("nbt", tag.toString());
                root.add("identitySlots", slots);
            }
            JsonObject context = new JsonObject();
            JsonArray blocks = new JsonArray();
            // Walks the 3×3×3 cube around the target, skipping the centre and any air, and stores
            // each position as an offset; the block directly above becomes pos [0,1,0].
            for (BlockPos pos : BlockPos.betweenClosed(capture.pos.offset(-1, -1, -1),
                capture.pos.offset(1, 1, 1))) {
                if (pos.equals(capture.pos))
                    continue;
                state = mc.level.getBlockState(pos);
                if (state.isAir())
                    continue;
                JsonObject block = new JsonObject();
                JsonArray off = new JsonArray();
                off.add(pos.getX() - capture.pos.getX());
                off.add(pos.getY() - capture.pos.getY());
                off.add(pos.getZ() - capture.pos.getZ());
                block.add("pos", off);
                block.addProperty("block", net.minecraft.core.registries.BuiltInRegistries.BLOCK
                    .getKey(state.getBlock()).toString());
                block.add("properties", properties(state));
                blocks.add(block);
            }
            context.add("blocks", blocks);
            root.add("context", context);
        }
        else if (!capture.item.isEmpty()) {
            target.addProperty("kind", "item");
            target.addProperty("mode", "menu");
            target.addProperty("hand", capture.hand);
            target.add("item", encodeItem(capture.item));
        }
        else
            target.addProperty("kind", "menu");
        JsonArray slots = new JsonArray();
        // index is the menu slot index. Slots backed by the player's inventory and empty slots are
        // left out, so the indices in the array can have gaps.
        for (int i = 0; i < screen.getMenu().slots.size(); i++) {
            Slot slot = screen.getMenu().slots.get(i);
            if (slot.container != mc.player.getInventory() && !slot.getItem().isEmpty()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("index", i);
                entry.add("item", encodeItem(slot.getItem()));
                slots.add(entry);
            }
        }
        root.add("slots", slots);
        JsonObject player = new JsonObject();
        player.addProperty("selectedSlot", mc.player.getInventory().selected);
        player.addProperty("gameMode", mc.gameMode.getPlayerMode().getName());
        JsonObject xp = new JsonObject();
        xp.addProperty("level", mc.player.experienceLevel);
        xp.addProperty("progress", mc.player.experienceProgress);
        player.add("xp", xp);
        root.add("player", player);
        return root;
    }

    private static JsonObject properties(
        net.minecraft.world.level.block.state.BlockState state) {
        JsonObject result = new JsonObject();
        // Each value is written under its property name in its serialized form; for example, a
        // facing property holding north gives "facing": "north".
        state.getValues()
            .forEach((property, value) -> result.addProperty(property.getName(),
                propertyName(property, value)));
        return result;
    }

    private static <T extends Comparable<T>> String propertyName(
        net.minecraft.world.level.block.state.properties.Property<T> property,
        Comparable<?> value) {
        // The unchecked cast bridges the wildcard types from getValues; the property and the value
        // come from the same map entry.
        return property.getName((T) value);
    }

    private static JsonElement encodeItem(ItemStack stack) {
        // Registry ops let registry-backed item data be encoded. getOrThrow turns an encoding
        // error into an exception, which keyPressed catches.
        return ItemStack.CODEC
            .encodeStart(
                net.minecraft.resources.RegistryOps.create(JsonOps.INSTANCE,
                    Minecraft.getInstance().level.registryAccess()),
                stack)
            .getOrThrow();
    }

    private static final class Capture {
        final Map<String, String> snapshot;
        final SnapshotReturnContext context;
        final Object world;
        /**
         * Set once at construction, 60,000 ms after start.
         */
        final long deadline = System.currentTimeMillis() + 60000;
        BlockPos pos, factoryPos;
        int factoryDepth;
        ItemStack item = ItemStack.EMPTY;
        String hand = "main";
        MenuType<?> type;
        byte[] extra;
        /**
         * A value of -1 means no menu window has been observed yet; the hooks use it to tell apart
         * use before and after the menu opened.
         */
        int window = -1;
        /**
         * Kept only to know that the matching screen has been shown at least once.
         */
        Object screen;
        String error;

        Capture(Map<String, String> snapshot, SnapshotReturnContext context) {
            // The map is copied, so finish writes its keys into the copy and the caller's map
            // stays as it was.
            this.snapshot = new HashMap<>(snapshot);
            this.context = context;
            this.world = Minecraft.getInstance().level;
        }
    }
}
