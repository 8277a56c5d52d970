package com.cytadex.ponderer.interfaces.platform;

import javax.annotation.Nullable;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_437;
import net.minecraft.class_5455;

/**
 * Loader-specific services used by the interface sandbox, kept behind one
 * per-loader implementation.
 */
public interface InterfaceSandboxPlatform {

    /**
     * Instantiate the registered screen factory for a menu, or null when the
     * menu type has none registered.
     */
    @Nullable
    class_437 createMenuScreen(class_1703 menu, class_1661 playerInventory, class_2561 title);

    /**
     * Invoke the registered menu factory with raw extra data; null when the
     * menu could not be created.
     */
    @Nullable
    class_1703 createMenuWithExtraData(class_3917<?> type, int syncId,
                                       class_1661 playerInventory, byte[] extraData,
                                       class_5455 registries);

    /** Container rect of a screen. */
    @Nullable
    int[] containerRect(class_437 screen);

    /** The slot hovered by a screen at its current mouse position. */
    @Nullable
    class_1735 hoveredSlot(class_437 screen);
}
