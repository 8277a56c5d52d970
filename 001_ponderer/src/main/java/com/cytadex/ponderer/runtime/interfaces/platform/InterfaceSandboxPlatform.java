package com.cytadex.ponderer.runtime.interfaces.platform;

import javax.annotation.Nullable;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_437;
import net.minecraft.class_5455;

/**
 * Hooks the sandbox uses to build menus and screens and to inspect them. Each nullable result
 * means the platform cannot supply it.
 */
public interface InterfaceSandboxPlatform {
    @Nullable class_437 createMenuScreen(class_1703 menu,
            class_1661 inventory, class_2561 title);

    /**
     * data is the extra opening payload for menu types that need one.
     */
    @Nullable class_1703 createMenuWithExtraData(
            class_3917<?> type, int syncId, class_1661 inventory, byte[] data,
            class_5455 registries);

    /**
     * The container background geometry of {@code screen}, or {@code null} when unavailable.
     */
    @Nullable int[] containerRect(class_437 screen);

    /**
     * Null when no slot is found.
     */
    @Nullable class_1735 hoveredSlot(class_437 screen);

    /** Whether {@code type} is part of the given loaded mod, for interface-exclusion resolution. */
    default boolean isClassFromMod(String modId, Class<?> type) {
        // Defaults to false, so no class belongs to any mod. Whole-mod rules then match nothing,
        // and the own-screen check in InterfaceExclusions never skips a rule.
        return false;
    }
}
