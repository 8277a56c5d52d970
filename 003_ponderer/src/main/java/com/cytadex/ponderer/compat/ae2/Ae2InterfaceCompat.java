/*
 * Opens the Applied Energistics 2 menu for the block entity at a sandbox session's target,
 * reaching AE2 only through reflection. open finds the host, a block entity or a part, settles the
 * wanted menu type, filters the menu registrations held by MenuOpener, builds each candidate from
 * serialized opening data and keeps it only if it targets that host. A result comes back only when
 * exactly one menu survives; every other menu created is closed through release. A single lazily
 * built Bridge caches the reflected handles and the registry scan across calls.
 */
package com.cytadex.ponderer.compat.ae2;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Optional Applied Energistics bridge that opens AE2 menus for a sandbox host through
 * reflection. AE2 classes are loaded lazily, only when the mod is present.
 */
public final class Ae2InterfaceCompat {
    /**
     * Created on first use after the ae2 check, so AE2 classes load only when the mod is present;
     * if construction throws, it stays null and is tried again next call.
     */
    private static Bridge bridge;

    /**
     * The menu chosen for the sandbox together with the title to show for it.
     */
    public record Opened(AbstractContainerMenu menu, Component title) {
    }

    private Ae2InterfaceCompat() {
    }

    /**
     * Returns null without a report when AE2 is absent or the target holds no AE2 block entity;
     * every later null is explained through report. Reflective failures while building the Bridge
     * or scanning bindings propagate to the caller.
     */
    @Nullable
    public static Opened open(SandboxSession session, InterfaceDescriptor descriptor, IntSupplier nextWindowId,
                              Consumer<String> report) throws ReflectiveOperationException {
        if (!PondererServices.PLATFORM.isModLoaded("ae2")) return null;
        BlockEntity blockEntity = session.level().getBlockEntity(session.targetPos());
        if (blockEntity == null) return null;
        Bridge api = bridge == null ? (bridge = new Bridge()) : bridge;
        if (!api.blockEntityType.isInstance(blockEntity) && !api.partHostType.isInstance(blockEntity)) return null;
        Object host = api.host(blockEntity, descriptor);
        if (host == null) {
            report.accept("ae2: no part at the selected hit position");
            return null;
        }
        MenuType<?> preferred;
        // Without a recorded type the host's own getMenuType decides; it may still return null,
        // which lets any matching binding through.
        if (descriptor.menuType == null) {
            preferred = api.preferredMenu(host, session.player());
        } else {
            ResourceLocation typeId = ResourceLocation.tryParse(descriptor.menuType);
            // A malformed or unregistered recorded id stops here instead of guessing another menu.
            if (typeId == null || !BuiltInRegistries.MENU.containsKey(typeId)) {
                report.accept("ae2: unknown recorded menu type " + descriptor.menuType);
                return null;
            }
            preferred = BuiltInRegistries.MENU.get(typeId);
        }
        // Keeps registrations whose host interface this host implements and, when a type is known,
        // whose menu type is exactly that type.
        List<Binding> matching = api.bindings().stream()
            .filter(binding -> binding.hostType().isInstance(host))
            .filter(binding -> preferred == null || binding.type() == preferred)
            .toList();
        // Without a preferred type, a binding is dropped when another match has a more specific
        // host type; if bindings for an interface and its subinterface both match, only the
        // subinterface one stays. Sorting by menu id keeps the opening order and report text
        // stable.
        List<Binding> candidates = matching.stream()
            .filter(binding -> preferred != null || matching.stream().noneMatch(other ->
                binding.hostType() != other.hostType() && binding.hostType().isAssignableFrom(other.hostType())))
            .sorted(Comparator.comparing(binding -> BuiltInRegistries.MENU.getKey(binding.type()).toString()))
            .toList();
        List<Opened> opened = new ArrayList<>();
        try {
            // Each candidate is really built; one that fails is reported and the loop moves on to
            // the next.
            for (Binding binding : candidates) {
                AbstractContainerMenu menu = null;
                try {
                    byte[] data = api.openingData(session, binding, host);
                    menu = InterfacePlatform.get().createMenuWithExtraData(
                        binding.type(), nextWindowId.getAsInt(), session.player().getInventory(),
                        data, session.registries());
                    if (menu == null) continue;
                    // Rejects a menu of another type or whose getTarget is not this exact host
                    // instance.
                    if (menu.getType() != binding.type() || api.menuTarget.invoke(menu) != host) {
                        report.accept("ae2: factory did not bind the requested sandbox host");
                        continue;
                    }
                    // Without a recorded menu type, AE2 sub-menus are never taken as the main menu.
                    if (preferred == null && api.subMenuType.isInstance(menu)) continue;
                    // Binds the menu to the same locator that was written into its opening data.
                    api.setLocator.invoke(menu, api.locator(host));
                    Component title = api.title(binding, host);
                    // An empty title falls back to the block's display name.
                    if (title.getString().isEmpty()) title = blockEntity.getBlockState().getBlock().getName();
                    opened.add(new Opened(menu, title));
                    // Ownership passes to opened, so the finally below does not close this menu.
                    menu = null;
                } catch (ReflectiveOperationException | RuntimeException ex) {
                    report.accept("ae2: " + BuiltInRegistries.MENU.getKey(binding.type()) + " failed: "
                        + (ex.getCause() == null ? ex : ex.getCause()));
                } finally {
                    // Closes a menu built in this iteration that was not kept, whether it was
                    // rejected or threw.
                    if (menu != null) release(session, menu, report);
                }
            }
            // removeFirst takes the single result out of opened, so the outer finally leaves it
            // open for the caller.
            if (opened.size() == 1) return opened.removeFirst();
            report.accept(opened.isEmpty()
                ? "ae2: no main menu factory matched " + host.getClass().getName()
                : "ae2: ambiguous main menus " + opened.stream()
                    .map(result -> BuiltInRegistries.MENU.getKey(result.menu().getType()).toString()).toList()
                    + "; capture the intended interface");
            return null;
        } finally {
            // Closes every menu still held here, which is all of them when zero or several
            // matched.
            for (Opened result : opened) release(session, result.menu(), report);
        }
    }

    /**
     * Calls removed for the session's player; any Throwable is reported rather than thrown, so the
     * remaining menus still get closed.
     */
    private static void release(SandboxSession session, AbstractContainerMenu menu, Consumer<String> report) {
        try {
            menu.removed(session.player());
        } catch (Throwable ex) {
            report.accept("ae2: rejected menu cleanup failed: " + ex);
        }
    }

    /**
     * Finds a field declared on owner itself, not an inherited one, and opens it for reflective
     * access.
     */
    private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * One AE2 menu registration: its menu type, the host interface it serves, and the builder
     * holding its title and initial-data logic.
     */
    private record Binding(MenuType<?> type, Class<?> hostType, Object builder) {
    }

    /**
     * Resolves all AE2 classes, fields and methods in field initializers, so a missing one makes
     * the constructor throw ReflectiveOperationException.
     */
    private static final class Bridge {
        final Class<?> blockEntityType = Class.forName("appeng.blockentity.AEBaseBlockEntity");
        final Class<?> partHostType = Class.forName("appeng.api.parts.IPartHost");
        final Class<?> partType = Class.forName("appeng.parts.AEBasePart");
        final Class<?> subMenuType = Class.forName("appeng.menu.ISubMenu");
        final Class<?> builderType = Class.forName("appeng.menu.implementations.MenuTypeBuilder");
        final Field registry = field(Class.forName("appeng.menu.MenuOpener"), "registry");
        final Field hostType = field(builderType, "hostInterface");
        final Field menuTitle = field(builderType, "menuTitleStrategy");
        final Field initialData = field(builderType, "initialDataSerializer");
        final Method serializeInitial = Class.forName(builderType.getName() + "$InitialDataSerializer")
            .getMethod("serializeInitialData", Object.class, RegistryFriendlyByteBuf.class);
        final Class<?> locators = Class.forName("appeng.menu.locator.MenuLocators");
        final Class<?> locatorType = Class.forName("appeng.menu.locator.MenuHostLocator");
        final Method blockLocator = locators.getMethod("forBlockEntity", BlockEntity.class);
        final Method partLocator = locators.getMethod("forPart", partType);
        final Method writeLocator = locators.getMethod("writeToPacket", FriendlyByteBuf.class, locatorType);
        final Method selectPart = partHostType.getMethod("selectPartLocal", Vec3.class);
        final Field selectedPart = Class.forName("appeng.api.parts.SelectedPart").getField("part");
        final Method getPart = partHostType.getMethod("getPart", Direction.class);
        final Class<?> menuBase = Class.forName("appeng.menu.AEBaseMenu");
        final Method menuTarget = menuBase.getMethod("getTarget");
        final Method setLocator = menuBase.getMethod("setLocator", locatorType);
        /**
         * registrySize and bindings cache the last scan; -1 forces a scan on the first call.
         */
        private int registrySize = -1;
        private List<Binding> bindings = List.of();

        Bridge() throws ReflectiveOperationException {
        }

        /**
         * Reads the static MenuOpener registry and rescans only when its size differs from the
         * last scan. For each opener it takes the first declared field typed as a MenuTypeBuilder;
         * keys that are not a MenuType, and openers without such a field, are skipped.
         */
        List<Binding> bindings() throws ReflectiveOperationException {
            Map<?, ?> registered = (Map<?, ?>) registry.get(null);
            if (registrySize == registered.size()) return bindings;
            List<Binding> discovered = new ArrayList<>();
            for (Map.Entry<?, ?> entry : registered.entrySet()) {
                if (!(entry.getKey() instanceof MenuType<?> type)) continue;
                Object opener = entry.getValue();
                for (Field captured : opener.getClass().getDeclaredFields()) {
                    if (!builderType.isAssignableFrom(captured.getType())) continue;
                    captured.setAccessible(true);
                    Object builder = captured.get(opener);
                    discovered.add(new Binding(type, (Class<?>) hostType.get(builder), builder));
                    break;
                }
            }
            bindings = List.copyOf(discovered);
            registrySize = registered.size();
            return bindings;
        }

        @Nullable Object host(BlockEntity blockEntity, InterfaceDescriptor descriptor)
            throws ReflectiveOperationException {
            // A block entity that is not a part host serves as the menu host itself.
            if (!partHostType.isInstance(blockEntity)) return blockEntity;
            InterfaceDescriptor.Hit hit = descriptor.hit;
            // A recorded hit point picks the part at that position; otherwise getPart is asked for
            // the recorded face, or for a null side when no hit was recorded.
            if (hit != null && hit.point() != null) {
                double[] point = hit.point();
                return selectedPart.get(selectPart.invoke(blockEntity,
                    new Vec3(point[0], point[1], point[2])));
            }
            Direction side = hit == null ? null : Direction.byName(hit.face());
            return getPart.invoke(blockEntity, side);
        }

        /**
         * Walks from the host's class up its superclasses and calls the first declared getMenuType
         * returning a MenuType that takes no arguments or a single Player; null when none is
         * found.
         */
        @Nullable MenuType<?> preferredMenu(Object host, Player player) throws ReflectiveOperationException {
            Class<?> owner = host.getClass();
            while (owner != null) {
                for (Method method : owner.getDeclaredMethods()) {
                    if (!method.getName().equals("getMenuType")
                        || !MenuType.class.isAssignableFrom(method.getReturnType())) continue;
                    Class<?>[] params = method.getParameterTypes();
                    if (params.length != 0 && (params.length != 1 || params[0] != Player.class)) continue;
                    method.setAccessible(true);
                    return (MenuType<?>) method.invoke(host, params.length == 0 ? new Object[0] : new Object[]{player});
                }
                owner = owner.getSuperclass();
            }
            return null;
        }

        /**
         * Parts get a part locator and every other host a block-entity locator.
         */
        Object locator(Object host) throws ReflectiveOperationException {
            return partType.isInstance(host) ? partLocator.invoke(null, host) : blockLocator.invoke(null, host);
        }

        /**
         * Builds the bytes the menu factory reads: the host locator, a false flag, then the
         * builder's initial data when it has a serializer. The readable bytes are copied out and
         * the buffer is always released.
         */
        byte[] openingData(SandboxSession session, Binding binding, Object host)
            throws ReflectiveOperationException {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), session.registries());
            try {
                writeLocator.invoke(null, buffer, locator(host));
                buffer.writeBoolean(false);
                Object serializer = initialData.get(binding.builder());
                if (serializer != null) serializeInitial.invoke(serializer, host, buffer);
                byte[] bytes = new byte[buffer.readableBytes()];
                buffer.readBytes(bytes);
                return bytes;
            } finally {
                buffer.release();
            }
        }

        /**
         * Applies the builder's title strategy to the host.
         */
        Component title(Binding binding, Object host) throws ReflectiveOperationException {
            return ((Function<Object, Component>) menuTitle.get(binding.builder())).apply(host);
        }
    }
}
