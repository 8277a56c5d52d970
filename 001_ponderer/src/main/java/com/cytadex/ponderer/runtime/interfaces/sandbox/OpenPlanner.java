package com.cytadex.ponderer.runtime.interfaces.sandbox;

import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.InterfaceExtensions;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.runtime.spi.InterfaceMenuAdapter;
import com.cytadex.ponderer.scene.interfaces.InterfaceDescriptor;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_3936;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * The fallback chain that turns a descriptor into one open, validated screen.
 * Strategies are tried in order; a strategy that throws, opens nothing or is
 * rejected is reported and the chain moves on to the next one.
 */
final class OpenPlanner {
    /** Chain position of one open attempt. The id is the strategy name used in
        session reports. */
    enum Strategy {
        /**
         * Order is the fallback order only when chainFor adds these in this order; chainFor builds
         * each chain explicitly.
         */
        PROVIDER("provider"),
        AE2("ae2"),
        CLIENT_FACTORY("client_factory"),
        BARE_TYPE("bare_type"),
        CLIENT_SCREEN("client_screen");

        /** The strategy name used in session reports. */
        final String id;

        Strategy(String id) {
            this.id = id;
        }
    }

    /** A menu and the screen built for it, both live. */
    record Opened(Strategy strategy, @Nullable class_1703 menu, class_437 screen) {
    }

    private OpenPlanner() {
    }

    /**
     * The strategies to try for a descriptor, in order. Block targets try the
     * extra-data factory first when extra data was recorded, and fall back to
     * the bare menu type only when none was recorded.
     */
    static List<Strategy> chainFor(InterfaceDescriptor d) {
        // An empty chain makes open return null without trying anything.
        List<Strategy> chain = new ArrayList<>();
        switch (d.targetKind) {
            case BLOCK, SCENE_BLOCK -> {
                // Recorded extra data puts the extra-data factory ahead of the provider and AE2
                // strategies.
                if (d.extraData != null) {
                    chain.add(Strategy.CLIENT_FACTORY);
                }
                chain.add(Strategy.PROVIDER);
                chain.add(Strategy.AE2);
                // With extra data recorded, BARE_TYPE is left out, so the menu is never built
                // without that data.
                if (d.extraData == null && d.menuType != null) {
                    chain.add(Strategy.BARE_TYPE);
                }
            }
            // MENU targets try the bare type before the factory, and validate skips the type check
            // for them.
            case MENU -> {
                chain.add(Strategy.BARE_TYPE);
                chain.add(Strategy.CLIENT_FACTORY);
            }
            case ITEM -> {
                // Item mode MENU gives only CLIENT_FACTORY, SCREEN gives only CLIENT_SCREEN, and
                // any other mode gives both, screen first.
                if (d.itemMode != InterfaceDescriptor.ItemMode.MENU) {
                    chain.add(Strategy.CLIENT_SCREEN);
                }
                if (d.itemMode != InterfaceDescriptor.ItemMode.SCREEN) {
                    chain.add(Strategy.CLIENT_FACTORY);
                }
            }
            default -> {
            }
        }
        return chain;
    }

    /**
     * Open a menu for the descriptor and build its screen. {@code null} means
     * every strategy failed.
     */
    @Nullable
    static Opened open(SandboxSession session, InterfaceDescriptor d) {
        RuntimeFeatures.requireInterfaces("OpenPlanner.java");
        for (Strategy strategy : chainFor(d)) {
            Opened opened;
            try {
                opened = attempt(session, d, strategy);
            } catch (Throwable t) {
                session.report(strategy.id + " failed: " + t);
                continue;
            }
            // Nothing was opened, so there is nothing to release and no rejection to report.
            if (opened == null) {
                continue;
            }
            String rejection = validate(d, opened);
            if (rejection == null) {
                // The screen is initialised only after its menu type is accepted.
                rejection = session.initScreen(opened.screen());
            }
            if (rejection == null) {
                return opened;
            }
            session.report(strategy.id + " rejected: " + rejection);
            // A rejected attempt is torn down before the next strategy runs, which also restores
            // the player's current menu.
            release(session, opened);
        }
        return null;
    }

    @Nullable
    private static Opened attempt(SandboxSession session, InterfaceDescriptor d, Strategy strategy)
            throws ReflectiveOperationException {
        return switch (strategy) {
            case PROVIDER -> provider(session);
            case AE2 -> ae2(session, d);
            case CLIENT_FACTORY -> clientFactory(session, d);
            case BARE_TYPE -> bareType(session, d);
            case CLIENT_SCREEN -> clientScreen(session, d);
        };
    }

    @Nullable
    private static Opened provider(SandboxSession session) {
        class_2338 pos = session.targetPos();
        class_2680 state = session.level().method_8320(pos);
        class_2586 blockEntity = session.level().method_8321(pos);
        // A block entity that is itself a menu provider wins over the provider from the block
        // state.
        class_3908 provider = blockEntity instanceof class_3908 menuProvider
                ? menuProvider
                : state.method_26196(session.level(), pos);
        if (provider == null) {
            session.report("provider: " + state.method_26204() + " has no menu provider");
            return null;
        }
        // The window id is taken only once a provider exists, so failed lookups use up no ids.
        int windowId = session.nextWindowId();
        class_1703 menu = provider.createMenu(windowId, session.player().method_31548(), session.player());
        if (menu == null) {
            session.report("provider: createMenu returned null");
            return null;
        }
        return withScreen(session, Strategy.PROVIDER, menu, provider.method_5476());
    }

    @Nullable
    private static Opened ae2(SandboxSession session, InterfaceDescriptor descriptor)
            throws ReflectiveOperationException {
        InterfaceMenuAdapter.Opened opened = InterfaceExtensions.menus()
                .open(session, descriptor, session::nextWindowId, session::report);
        return opened == null ? null : withScreen(session, Strategy.AE2, opened.menu(), opened.title());
    }

    @Nullable
    private static Opened clientFactory(SandboxSession session, InterfaceDescriptor d) {
        class_3917<?> type = menuType(d.menuType);
        // Without a known menu type or recorded extra data this strategy is skipped without a
        // report.
        if (type == null || d.extraData == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(d.extraData);
        } catch (IllegalArgumentException ex) {
            session.report("client_factory: extraData is not base64");
            return null;
        }
        // Item targets get their item equipped before the menu is built from the extra data.
        if (d.isItemTarget()) {
            ContextApplier.equipTargetItem(session, d);
        }
        int windowId = session.nextWindowId();
        class_1703 menu = InterfacePlatform.get().createMenuWithExtraData(
                type, windowId, session.player().method_31548(), bytes, session.registries());
        if (menu == null) {
            return null;
        }
        return withScreen(session, Strategy.CLIENT_FACTORY, menu, fallbackTitle(session, d));
    }

    @Nullable
    private static Opened bareType(SandboxSession session, InterfaceDescriptor d) {
        class_3917<?> type = menuType(d.menuType);
        if (type == null) {
            session.report("bare_type: unknown menu type " + d.menuType);
            return null;
        }
        class_1703 menu = type.method_17434(session.nextWindowId(), session.player().method_31548());
        return withScreen(session, Strategy.BARE_TYPE, menu, fallbackTitle(session, d));
    }

    /**
     * Item rows whose interface opens a screen directly: equip the item in the
     * recorded hand, use it, and keep whatever screen it opens.
     */
    @Nullable
    private static Opened clientScreen(SandboxSession session, InterfaceDescriptor d) {
        // An empty stack means there is nothing to use, so no screen can be captured.
        class_1799 stack = ContextApplier.equipTargetItem(session, d);
        if (stack.method_7960()) {
            return null;
        }
        // Any hand other than "off", including null, uses the main hand.
        class_1268 hand = "off".equals(d.hand) ? class_1268.field_5810 : class_1268.field_5808;
        class_437 captured = session.captureScreen(
                () -> stack.method_7913(session.level(), session.player(), hand));
        if (captured == null) {
            session.report("client_screen: " + stack.method_7909() + " opened no client screen");
            return null;
        }
        // A captured screen that exposes no menu yields an Opened without one, and validate then
        // skips the type check.
        class_1703 menu = captured instanceof class_3936<?> access
                ? access.method_17577() : null;
        return new Opened(Strategy.CLIENT_SCREEN, menu, captured);
    }

    @Nullable
    private static Opened withScreen(SandboxSession session, Strategy strategy,
            class_1703 menu, class_2561 title) {
        // The menu becomes the player's current one before its screen is built.
        session.player().field_7512 = menu;
        class_437 screen = InterfacePlatform.get().createMenuScreen(menu, session.player().method_31548(), title);
        if (screen == null) {
            session.report(strategy.id + ": no screen registered for " + menuTypeName(menu));
            // The caller gets null and never calls release, so the menu is closed and the
            // player's current menu restored here.
            menu.method_7595(session.player());
            session.player().field_7512 = session.player().field_7498;
            return null;
        }
        return new Opened(strategy, menu, screen);
    }

    /**
     * A strategy's menu type must agree with what the descriptor recorded.
     * Returns the rejection reason, or {@code null} when the menu is accepted
     * or there is nothing to check against.
     */
    @Nullable
    private static String validate(InterfaceDescriptor d, Opened opened) {
        // There is nothing to compare when no type was recorded, when no menu exists, or for MENU
        // targets.
        if (d.menuType == null || opened.menu() == null || d.targetKind == InterfaceDescriptor.TargetKind.MENU) {
            return null;
        }
        String actual = menuTypeName(opened.menu());
        class_2960 expected = class_2960.method_12829(d.menuType);
        // An unparsable recorded type or a menu with no registry key is accepted rather than
        // rejected.
        if (expected != null && actual != null && !expected.toString().equals(actual)) {
            return "menu type " + actual + " != recorded " + expected;
        }
        return null;
    }

    /** Tear a rejected attempt down: a menu-owning screen handles its menu's removal. */
    private static void release(SandboxSession session, Opened opened) {
        try {
            opened.screen().method_25432();
        } catch (Throwable ignored) {
            // Best-effort teardown.
        }
        // A screen implementing class_3936 removes its own menu, so closing it here as well would
        // close it twice.
        if (opened.menu() != null && !(opened.screen() instanceof class_3936)) {
            try {
                opened.menu().method_7595(session.player());
            } catch (Throwable ignored) {
                // Best-effort teardown.
            }
        }
        // The player's current menu falls back to field_7498 whatever the attempt assigned.
        session.player().field_7512 = session.player().field_7498;
    }

    /** The registry key of a menu's type, as used in session reports. */
    @Nullable
    static String menuTypeName(class_1703 menu) {
        try {
            class_2960 key = class_7923.field_41187.method_10221(menu.method_17358());
            return key == null ? null : key.toString();
        } catch (UnsupportedOperationException ex) {
            // Menus built without a type throw when asked for it.
            return null;
        }
    }

    @Nullable
    private static class_3917<?> menuType(@Nullable String raw) {
        // Surrounding whitespace is trimmed; an unparsable or unregistered id gives null.
        class_2960 id = raw == null ? null : class_2960.method_12829(raw.trim());
        if (id == null || !class_7923.field_41187.method_10250(id)) {
            return null;
        }
        return class_7923.field_41187.method_10223(id);
    }

    private static class_2561 fallbackTitle(SandboxSession session, InterfaceDescriptor d) {
        // The item's name is used only when the recorded item decodes to a non-empty stack.
        if (d.isItemTarget() && d.item != null) {
            class_1799 stack = ContextApplier.decodeItem(session, d.item);
            if (!stack.method_7960()) {
                return stack.method_7964();
            }
        }
        // Otherwise a title from the menu type's container translation key, or
        // the name of a block sharing the menu type's id.
        class_2960 id = d.menuType == null ? null : class_2960.method_12829(d.menuType);
        if (id != null) {
            // For the id "mymod:grinder" this tries "container.grinder", then
            // "container.mymod.grinder".
            for (String key : new String[] { "container." + id.method_12832(),
                    "container." + id.method_12836() + "." + id.method_12832() }) {
                if (class_2477.method_10517().method_4678(key)) {
                    return class_2561.method_43471(key);
                }
            }
            if (class_7923.field_41175.method_10250(id)) {
                return class_7923.field_41175.method_10223(id).method_9518();
            }
        }
        // An empty text is the title when no item, translation or block matched.
        return class_2561.method_43473();
    }
}
