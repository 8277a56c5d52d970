/*
 * Opens an AE2 menu on the block entity at a sandbox session's target position, reaching all AE2
 * types through reflection. open first finds the host: the block entity itself, or the part picked
 * by the recorded hit. It then settles on the wanted menu type and filters AE2's menu opener
 * registry down to candidate bindings, using a Bridge that is built lazily and cached in a static
 * field. Each candidate menu is created from serialized opening data, checked to target that same
 * host, and given a locator. A single surviving menu is returned, and every other menu created
 * along the way is closed through release.
 */
package com.cytadex.ponderer.compat.ae2;

import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.platform.PondererServices;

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

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

/**
 * Reflective AE2 bridge: AE2's host, locator and menu types are only reached
 * through reflection, so this class does not link against AE2.
 */
public final class Ae2InterfaceCompat {
    /**
     * Set by the first open call that gets past the mod and block entity checks, then reused so
     * the reflective lookups are not repeated; if Bridge construction throws, it stays null and
     * the next call tries again.
     */
    private static Bridge bridge;
    private Ae2InterfaceCompat() {}

    /**
     * A created menu paired with the title to show for it.
     */
    public record Opened(class_1703 menu, class_2561 title) {}

    /**
     * Returns null, with a reason written to report for most cases, when AE2 is absent, there is
     * no AE2 block entity, no host is found, the recorded menu type is unknown, or zero or several
     * menus survive. ids is asked for a fresh container id on each creation attempt.
     */
    @Nullable
    public static Opened open(SandboxSession session, InterfaceDescriptor d, IntSupplier ids,
            Consumer<String> report) throws ReflectiveOperationException {
        if (!PondererServices.PLATFORM.isModLoaded("ae2")) return null;
        class_2586 be = session.level().method_8321(session.targetPos());
        if (be == null) return null;
        Bridge b = bridge;
        if (b == null) bridge = b = new Bridge();
        // Only AE2 base block entities and part hosts continue; any other block entity is left to
        // other handlers by returning null.
        if (!b.blockEntityType.isInstance(be) && !b.partHostType.isInstance(be)) return null;
        Object host = b.host(be, d);
        if (host == null) { report.accept("ae2: no part at the selected hit position"); return null; }
        class_3917<?> preferred;
        // With no recorded menu type, the host's own getMenuType decides; a null result means no
        // filtering by type.
        if (d.menuType == null) preferred = b.preferredMenu(host, session.player());
        else {
            var id = class_2960.method_12829(d.menuType);
            // Both a malformed id string and an id missing from the menu registry stop here with a
            // report.
            if (id == null || !class_7923.field_41187.method_10250(id)) {
                report.accept("ae2: unknown recorded menu type " + d.menuType); return null;
            }
            preferred = class_7923.field_41187.method_10223(id);
        }
        // matching keeps bindings whose host interface accepts the host and, when a type is known,
        // whose menu type is exactly that type. Without a type, a binding is dropped if another
        // binding's host interface is a subtype of its own. For example, with bindings for A and B
        // where B extends A, only B remains. Sorting by registry id keeps the attempt order and
        // the report text stable.
        var matching = b.bindings().stream().filter(x -> x.hostType().isInstance(host))
                .filter(x -> preferred == null || x.type() == preferred).toList();
        // 未指定菜单类型时，只保留 host 类型最具体的绑定。
        var candidates = matching.stream()
                .filter(x -> preferred != null
                        || matching.stream().noneMatch(other -> x.hostType() != other.hostType()
                                && x.hostType().isAssignableFrom(other.hostType())))
                .sorted(Comparator.comparing(x -> class_7923.field_41187.method_10221(x.type()).toString())).toList();
        // Holds accepted menus; the outer finally closes any still in it when open returns.
        List<Opened> results = new ArrayList<>();
        try {
            for (var binding : candidates) {
                byte[] data;
                class_1703 menu = null;
                try {
                    // Serialization or factory failures are caught below per binding, so one bad
                    // opener does not stop the others.
                    data = b.openingData(session, binding, host);
                    menu = InterfacePlatform.get().createMenuWithExtraData(binding.type(),
                            ids.getAsInt(), session.player().method_31548(), data, session.registries());
                    // A null menu was never created, so there is nothing to release.
                    if (menu == null) continue;
                    // The target is compared by identity, so a menu bound to an equal but
                    // different host object is rejected.
                    if (menu.method_17358() != binding.type() || b.menuTarget.invoke(menu) != host) {
                        report.accept("ae2: factory did not bind the requested sandbox host");
                        continue;
                    }
                    // 未指定菜单类型时跳过子菜单。
                    if (preferred == null && b.subMenuType.isInstance(menu)) continue;
                    // 菜单没有经过正常打开流程，手动设置 locator。
                    b.setLocator.invoke(menu, b.locator(host));
                    var title = b.title(binding, host);
                    // An empty strategy title falls back to the block's own name.
                    if (title.getString().isEmpty()) title = be.method_11010().method_26204().method_9518();
                    results.add(new Opened(menu, title));
                    // Clearing the local marks the menu as adopted by results, so the inner
                    // finally does not close it.
                    menu = null;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // Reflective calls wrap the real failure in a cause, so the cause is reported
                    // when present; the loop then moves on to the next binding.
                    report.accept("ae2: " + class_7923.field_41187.method_10221(binding.type()) + " failed: "
                            + (e.getCause() == null ? e : e.getCause()));
                } finally {
                    // 关闭已创建但未被采用的菜单。
                    if (menu != null) release(session, menu, report);
                }
            }
            // Removing the single result takes it out of the list that the outer finally closes.
            if (results.size() == 1) return results.remove(0);
            // For example, if two menus survive, both ids are listed, null is returned, and both
            // menus are closed in the finally.
            report.accept(results.isEmpty()
                    ? "ae2: no main menu factory matched " + host.getClass().getName()
                    : "ae2: ambiguous main menus " + results.stream().map(r -> class_7923.field_41187.method_10221(
                            r.menu().method_17358()).toString()).toList()
                    + "; capture the intended interface");
            return null;
        } finally {
            // 关闭所有未返回的菜单（返回的那个已从列表中移除）。
            for (var r : results) release(session, r.menu(), report);
        }
    }

    /**
     * Calls the menu's close hook for the session player and catches every Throwable, so one
     * failed cleanup neither stops the remaining ones nor replaces open's result.
     */
    private static void release(SandboxSession session, class_1703 menu, Consumer<String> report) {
        try { menu.method_7595(session.player()); }
        catch (Throwable t) { report.accept("ae2: rejected menu cleanup failed: " + t); }
    }

    /**
     * Returns the declared field made accessible; throws if the name is absent on that exact
     * class.
     */
    private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        var f = owner.getDeclaredField(name); f.setAccessible(true); return f;
    }

    /**
     * Each field initializer resolves an AE2 class or member, so a missing one makes the
     * constructor throw ReflectiveOperationException.
     */
    private static final class Bridge {
        final Class<?> blockEntityType = Class.forName("appeng.blockentity.AEBaseBlockEntity");
        final Class<?> partHostType = Class.forName("appeng.api.parts.IPartHost");
        final Class<?> partType = Class.forName("appeng.parts.AEBasePart");
        final Class<?> subMenuType = Class.forName("appeng.menu.ISubMenu");
        final Class<?> builderType = Class.forName("appeng.menu.implementations.MenuTypeBuilder");
        /**
         * A static field, read with a null receiver in bindings.
         */
        final Field registry = field(Class.forName("appeng.menu.MenuOpener"), "registry");
        final Field hostType = field(builderType, "hostInterface");
        final Field menuTitle = field(builderType, "menuTitleStrategy");
        final Field initialData = field(builderType, "initialDataSerializer");
        /**
         * serializeInitialData is looked up on the builder's nested InitialDataSerializer type
         * with (Object, class_2540) parameters.
         */
        final Method serializeInitial = Class
                .forName(builderType.getName() + "$InitialDataSerializer")
                .getMethod("serializeInitialData", Object.class, class_2540.class);
        final Class<?> locators = Class.forName("appeng.menu.locator.MenuLocators");
        final Class<?> locatorType = Class.forName("appeng.menu.locator.MenuLocator");
        final Method blockLocator = locators.getMethod("forBlockEntity", class_2586.class);
        final Method partLocator = locators.getMethod("forPart", partType);
        final Method writeLocator = locators.getMethod("writeToPacket", class_2540.class, locatorType);
        final Method selectPart = partHostType.getMethod("selectPartLocal", class_243.class);
        final Field selectedPart = Class.forName("appeng.api.parts.SelectedPart").getField("part");
        final Method getPart = partHostType.getMethod("getPart", class_2350.class);
        final Class<?> menuBase = Class.forName("appeng.menu.AEBaseMenu");
        final Method menuTarget = menuBase.getMethod("getTarget");
        final Method setLocator = menuBase.getMethod("setLocator", locatorType);
        /**
         * -1 never equals a map size, so the first bindings call always builds the list.
         */
        private int registrySize = -1;
        private List<Binding> bindings = List.of();

        Bridge() throws ReflectiveOperationException {}

        /**
         * For each registry entry keyed by a menu type, takes the first declared field of the
         * opener whose type is a MenuTypeBuilder and records that builder's host interface.
         * Entries with no such field are skipped. The cached list is returned until the registry
         * size changes.
         */
        List<Binding> bindings() throws ReflectiveOperationException {
            @SuppressWarnings("unchecked")
            var map = (Map<?, ?>) registry.get(null);
            if (registrySize == map.size()) return bindings;
            var next = new ArrayList<Binding>();
            for (var entry : map.entrySet()) {
                if (!(entry.getKey() instanceof class_3917<?> type)) continue;
                var opener = entry.getValue();
                for (var f : opener.getClass().getDeclaredFields()) {
                    if (!builderType.isAssignableFrom(f.getType())) continue;
                    f.setAccessible(true);
                    var builder = f.get(opener);
                    next.add(new Binding(type, (Class<?>) hostType.get(builder), builder));
                    break;
                }
            }
            bindings = List.copyOf(next); registrySize = map.size(); return bindings;
        }

        /**
         * A block entity that is not a part host is its own host. A part host with a recorded hit
         * point selects the part under that point, which may be null. Otherwise getPart receives
         * the hit face turned into a direction, or a null side when no hit was recorded.
         */
        @Nullable Object host(class_2586 be, InterfaceDescriptor d) throws ReflectiveOperationException {
            if (!partHostType.isInstance(be)) return be;
            var hit = d.hit;
            if (hit != null && hit.point() != null) {
                var point = hit.point();
                return selectedPart.get(selectPart.invoke(be, new class_243(point[0], point[1], point[2])));
            }
            var side = hit == null ? null : class_2350.method_10168(hit.face());
            return getPart.invoke(be, side);
        }

        /**
         * Walks from the host's class up through its superclasses. The first declared getMenuType
         * that returns a menu type and takes either nothing or a single player is invoked. Returns
         * null when none is found.
         */
        @Nullable class_3917<?> preferredMenu(Object host, class_1657 player)
                throws ReflectiveOperationException {
            for (var c = host.getClass(); c != null; c = c.getSuperclass()) {
                for (var m : c.getDeclaredMethods()) {
                    if (!m.getName().equals("getMenuType")
                            || !class_3917.class.isAssignableFrom(m.getReturnType())) continue;
                    var params = m.getParameterTypes();
                    if (params.length == 0 || params.length == 1 && params[0] == class_1657.class) {
                        m.setAccessible(true);
                        return (class_3917<?>) m.invoke(host, params.length == 0
                                ? new Object[0] : new Object[] {player});
                    }
                }
            }
            return null;
        }

        /**
         * Parts get a part locator; any other host here is the block entity and gets a block
         * entity locator.
         */
        Object locator(Object host) throws ReflectiveOperationException {
            return partType.isInstance(host) ? partLocator.invoke(null, host)
                    : blockLocator.invoke(null, host);
        }

        /**
         * The buffer is released in the finally even on failure, and the readable bytes are copied
         * out before that so the result outlives it.
         */
        byte[] openingData(SandboxSession session, Binding binding, Object host)
                throws ReflectiveOperationException {
            var buffer = new class_2540(Unpooled.buffer());
            try {
                writeLocator.invoke(null, buffer, locator(host));
                // 打开数据：locator，一个 false 标志，然后是 builder 的初始数据。
                buffer.writeBoolean(false);
                var s = initialData.get(binding.builder());
                // A builder without an initial data serializer contributes nothing after the flag.
                if (s != null) serializeInitial.invoke(s, host, buffer);
                byte[] data = new byte[buffer.readableBytes()];
                buffer.readBytes(data);
                return data;
            } finally { buffer.release(); }
        }

        /**
         * Applies the builder's title strategy to the host; the result may be empty, which open
         * replaces with the block name.
         */
        class_2561 title(Binding binding, Object host) throws ReflectiveOperationException {
            @SuppressWarnings("unchecked")
            var strategy = (Function<Object, class_2561>) menuTitle.get(binding.builder());
            return strategy.apply(host);
        }
    }

    /**
     * One registry entry: the menu type, the host interface its builder accepts, and the builder
     * object itself.
     */
    private record Binding(class_3917<?> type, Class<?> hostType, Object builder) {}
}
