package com.cytadex.ponderer.interfaces.sandbox;

import com.cytadex.ponderer.compat.ae2.Ae2InterfaceCompat;
import com.cytadex.ponderer.interfaces.model.InterfaceDescriptor;
import com.cytadex.ponderer.interfaces.platform.InterfacePlatform;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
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
 * The adaptive open-strategy chain. Each strategy is attempted in order and its
 * product is <b>validated against the recorded descriptor</b> (the menu-type
 * registry name must match {@code menuType}); a mismatch, an exception or a
 * null result advances to the next strategy.
 */
final class OpenPlanner {

    /**
     * Each id prefixes this strategy's report lines, e.g. "provider failed: ...".
     */
    enum Strategy {
        PROVIDER("provider"),
        AE2("ae2"),
        CLIENT_FACTORY("client_factory"),
        BARE_TYPE("bare_type"),
        CLIENT_SCREEN("client_screen");

        final String id;

        Strategy(String id) {
            this.id = id;
        }
    }

    /** The opened interface: menu (may be null for client screens) + its screen. */
    record Opened(Strategy strategy, @Nullable class_1703 menu, class_437 screen) {
    }

    private OpenPlanner() {
    }

    /** The chain for a descriptor's target kind, in attempt order. */
    static List<Strategy> chainFor(InterfaceDescriptor descriptor) {
        // A fresh list each call; a target kind with no case gives an empty chain, and open then
        // returns null.
        List<Strategy> chain = new ArrayList<>();
        switch (descriptor.targetKind) {
            case BLOCK, SCENE_BLOCK -> {
                // The recorded payload first, when there is one.
                if (descriptor.extraData != null) {
                    chain.add(Strategy.CLIENT_FACTORY);
                }
                // PROVIDER and AE2 run for every block target, placed after CLIENT_FACTORY when a
                // payload exists.
                chain.add(Strategy.PROVIDER);
                chain.add(Strategy.AE2);
                // A bare menu is only built when no payload was recorded.
                if (descriptor.extraData == null && descriptor.menuType != null) {
                    chain.add(Strategy.BARE_TYPE);
                }
            }
            case MENU -> {
                // CLIENT_FACTORY can only succeed here when extraData was also recorded.
                chain.add(Strategy.BARE_TYPE);
                chain.add(Strategy.CLIENT_FACTORY);
            }
            case ITEM -> {
                // ItemMode MENU drops the screen replay and SCREEN drops the factory; any other
                // mode keeps both, with the screen replay first.
                if (descriptor.itemMode != InterfaceDescriptor.ItemMode.MENU) {
                    chain.add(Strategy.CLIENT_SCREEN);
                }
                if (descriptor.itemMode != InterfaceDescriptor.ItemMode.SCREEN) {
                    chain.add(Strategy.CLIENT_FACTORY);
                }
            }
            default -> {
            }
        }
        return chain;
    }

    /**
     * Run the chain; the first validated product wins. Failures become
     * report entries.
     *
     * @return the opened interface, or null when every strategy failed
     */
    @Nullable
    static Opened open(SandboxSession session, InterfaceDescriptor descriptor) {
        for (Strategy strategy : chainFor(descriptor)) {
            Opened opened;
            try {
                // Throwable is caught, so errors as well as exceptions in one strategy only move
                // the chain on to the next.
                opened = attempt(session, descriptor, strategy);
            } catch (Throwable e) {
                session.report(strategy.id + " failed: " + e);
                continue;
            }
            if (opened == null) {
                // A null result is not reported here; strategies report their own reasons, and
                // some return null without one.
                continue;
            }
            String rejection = validate(descriptor, opened);
            // Structural validation passed; the screen may still refuse to initialise.
            if (rejection == null) {
                // Runs only after validation passed; a non-null result rejects the product like a
                // validation message.
                rejection = session.initScreen(opened.screen());
            }
            if (rejection == null) {
                return opened;
            }
            session.report(strategy.id + " rejected: " + rejection);
            // Rejected products are torn down before the next attempt so the player's container no
            // longer points at them.
            release(session, opened);
        }
        return null;
    }

    @Nullable
    private static Opened attempt(SandboxSession session, InterfaceDescriptor descriptor, Strategy strategy)
            throws ReflectiveOperationException {
        return switch (strategy) {
            case PROVIDER -> provider(session);
            case AE2 -> ae2(session, descriptor);
            case CLIENT_FACTORY -> clientFactory(session, descriptor);
            case BARE_TYPE -> bareType(session, descriptor);
            case CLIENT_SCREEN -> clientScreen(session, descriptor);
        };
    }

    @Nullable
    private static Opened provider(SandboxSession session) {
        class_2338 pos = session.targetPos();
        class_2680 state = session.level().method_8320(pos);
        class_2586 blockEntity = session.level().method_8321(pos);
        // A block entity that is itself a class_3908 wins over the provider the state offers.
        class_3908 provider = blockEntity instanceof class_3908 menuProvider
                ? menuProvider
                : state.method_26196(session.level(), pos);
        if (provider == null) {
            session.report("provider: " + state.method_26204() + " has no menu provider");
            return null;
        }
        // Each attempt takes a fresh window id, including attempts that are later rejected.
        int syncId = session.nextWindowId();
        class_1703 menu = provider.createMenu(syncId, session.player().method_31548(), session.player());
        if (menu == null) {
            session.report("provider: createMenu returned null");
            return null;
        }
        return withScreen(session, Strategy.PROVIDER, menu, provider.method_5476());
    }

    @Nullable
    private static Opened ae2(SandboxSession session, InterfaceDescriptor descriptor)
            throws ReflectiveOperationException {
        Ae2InterfaceCompat.Opened opened = Ae2InterfaceCompat.open(
                session, descriptor, session::nextWindowId, session::report);
        return opened == null ? null
                : withScreen(session, Strategy.AE2, opened.menu(), opened.title());
    }

    /**
     * Menu creation with the recorded extra-data bytes. For item targets the
     * dummy is equipped first.
     */
    @Nullable
    private static Opened clientFactory(SandboxSession session, InterfaceDescriptor descriptor) {
        class_3917<?> menuType = menuType(descriptor.menuType);
        if (menuType == null || descriptor.extraData == null) {
            return null; // needs both a known menu type and a recorded payload
        }
        byte[] extraData;
        try {
            // The basic Base64 decoder rejects URL-safe characters and line breaks, which end this
            // strategy.
            extraData = Base64.getDecoder().decode(descriptor.extraData);
        } catch (IllegalArgumentException e) {
            session.report("client_factory: extraData is not base64");
            return null;
        }
        if (descriptor.isItemTarget()) {
            // The item is equipped before the menu is created and stays equipped even if creation
            // fails.
            ContextApplier.equipTargetItem(session, descriptor);
        }
        int syncId = session.nextWindowId();
        class_1703 menu = InterfacePlatform.get().createMenuWithExtraData(
                menuType, syncId, session.player().method_31548(), extraData, session.registries());
        if (menu == null) {
            return null;
        }
        return withScreen(session, Strategy.CLIENT_FACTORY, menu, fallbackTitle(session, descriptor));
    }

    /** Menu creation from the menu type alone, without extra data. */
    @Nullable
    private static Opened bareType(SandboxSession session, InterfaceDescriptor descriptor) {
        class_3917<?> menuType = menuType(descriptor.menuType);
        if (menuType == null) {
            session.report("bare_type: unknown menu type " + descriptor.menuType);
            return null;
        }
        class_1703 menu = menuType.method_17434(session.nextWindowId(), session.player().method_31548());
        return withScreen(session, Strategy.BARE_TYPE, menu, fallbackTitle(session, descriptor));
    }

    /**
     * Item-use replay: uses the equipped item and captures the screen it opens.
     */
    @Nullable
    private static Opened clientScreen(SandboxSession session, InterfaceDescriptor descriptor) {
        class_1799 stack = ContextApplier.equipTargetItem(session, descriptor);
        if (stack.method_7960()) {
            return null;
        }
        class_1268 hand = "off".equals(descriptor.hand) ? class_1268.field_5810 : class_1268.field_5808;
        // A null result means the item use produced no screen to capture.
        class_437 screen = session.captureScreen(() -> stack.method_7913(session.level(), session.player(), hand));
        if (screen == null) {
            session.report("client_screen: " + stack.method_7909() + " opened no client screen");
            return null;
        }
        // Without a class_3936 screen the menu is null, and validate then skips the type
        // comparison.
        class_1703 menu = screen instanceof class_3936<?> access
                ? access.method_17577() : null;
        return new Opened(Strategy.CLIENT_SCREEN, menu, screen);
    }

    /** Attach the menu to the player and resolve its registered screen; null when none is registered. */
    @Nullable
    private static Opened withScreen(SandboxSession session, Strategy strategy,
                                     class_1703 menu, class_2561 title) {
        // The menu is attached before its screen is built; when no screen is registered,
        // method_7595 is called on the menu before returning null.
        session.player().field_7512 = menu;
        class_437 screen = InterfacePlatform.get().createMenuScreen(
                menu, session.player().method_31548(), title);
        if (screen == null) {
            session.report(strategy.id + ": no screen registered for " + menuTypeName(menu));
            menu.method_7595(session.player());
            session.player().field_7512 = session.player().field_7498;
            return null;
        }
        return new Opened(strategy, menu, screen);
    }

    /** Structural validation against the recorded descriptor; an error message rejects the strategy. */
    @Nullable
    private static String validate(InterfaceDescriptor descriptor, Opened opened) {
        // MENU targets accept whatever menu type opened.
        if (descriptor.menuType != null && opened.menu() != null
                && descriptor.targetKind != InterfaceDescriptor.TargetKind.MENU) {
            // A missing name on either side skips the check; the recorded name is compared in its
            // parsed toString form, not as raw text.
            String actual = menuTypeName(opened.menu());
            class_2960 expected = class_2960.method_12829(descriptor.menuType);
            if (expected != null && actual != null && !expected.toString().equals(actual)) {
                return "menu type " + actual + " != recorded " + expected;
            }
        }
        return null;
    }

    private static void release(SandboxSession session, Opened opened) {
        try {
            opened.screen().method_25432();
        } catch (Throwable ignored) {
            // best-effort teardown
        }
        // Menus behind a class_3936 screen get only the screen's method_25432 above; other menus
        // also get method_7595 here.
        if (opened.menu() != null && !(opened.screen() instanceof class_3936)) {
            try {
                opened.menu().method_7595(session.player());
            } catch (Throwable ignored) {
                // best effort; the player's container is reset afterwards
            }
        }
        // Runs even when teardown threw, so the player's container always ends as field_7498.
        session.player().field_7512 = session.player().field_7498;
    }

    @Nullable
    static String menuTypeName(class_1703 menu) {
        try {
            // A menu whose method_17358 throws UnsupportedOperationException gets a null name,
            // which skips type validation.
            class_2960 key = class_7923.field_41187.method_10221(menu.method_17358());
            return key == null ? null : key.toString();
        } catch (UnsupportedOperationException e) {
            return null; // menus without a menu type
        }
    }

    @Nullable
    private static class_3917<?> menuType(@Nullable String registryName) {
        class_2960 id = registryName == null ? null : class_2960.method_12829(registryName.trim());
        // Null, unparsable or unregistered names give null; the name is trimmed first.
        return id != null && class_7923.field_41187.method_10250(id) ? class_7923.field_41187.method_10223(id) : null;
    }

    /**
     * Best title for strategies that bypass the provider: item display name,
     * then the container translation key for the menu type's id, then the
     * block name, then empty.
     */
    private static class_2561 fallbackTitle(SandboxSession session, InterfaceDescriptor descriptor) {
        if (descriptor.isItemTarget() && descriptor.item != null) {
            class_1799 stack = ContextApplier.decodeItem(session, descriptor.item);
            if (!stack.method_7960()) {
                return stack.method_7964();
            }
        }
        class_2960 id = descriptor.menuType == null ? null : class_2960.method_12829(descriptor.menuType);
        if (id != null) {
            // Tries the path alone, then namespace plus path; e.g. id a:b checks "container.b",
            // then "container.a.b".
            for (String key : new String[] {
                    "container." + id.method_12832(),
                    "container." + id.method_12836() + "." + id.method_12832()
            }) {
                if (class_2477.method_10517().method_4678(key)) {
                    return class_2561.method_43471(key);
                }
            }
            // The menu id doubles as a block id, and only a registered block supplies a name.
            if (class_7923.field_41175.method_10250(id)) {
                return class_7923.field_41175.method_10223(id).method_9518();
            }
        }
        return class_2561.method_43473();
    }
}
