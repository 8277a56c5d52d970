/*
 * Fabric implementation of InterfaceSandboxPlatform. It builds a screen for a menu, builds a menu
 * from a type plus raw extra-data bytes, and reads bounds and the hovered slot from a screen. Each
 * method returns null when its argument is not a kind it can handle, so callers must expect
 * absence.
 */
package com.cytadex.ponderer.fabric.interfaces;

import com.cytadex.ponderer.interfaces.platform.InterfaceSandboxPlatform;

import io.netty.buffer.Unpooled;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_3929;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5455;

public class FabricInterfacePlatform implements InterfaceSandboxPlatform {

    @Override
    @Nullable
    public class_437 createMenuScreen(class_1703 menu,
                                      class_1661 playerInventory, class_2561 title) {
        // The constructor is looked up by the menu's type. A type with no registered constructor
        // yields null instead of an exception.
        class_3929.class_3930 constructor = class_3929.method_17540(menu.method_17358());
        if (constructor == null) return null;
        return constructor.create(menu, playerInventory, title);
    }

    @Override
    @Nullable
    public class_1703 createMenuWithExtraData(
            class_3917<?> menuType, int windowId,
            class_1661 inventory, byte[] payload, class_5455 registryAccess) {
        // Only Fabric extended types consume extra data. Plain types return null even when the
        // payload is non-empty.
        if (menuType instanceof ExtendedScreenHandlerType extended) {
            // wrappedBuffer shares the payload array instead of copying it, so the array must stay
            // unchanged while create runs.
            class_2540 buf = new class_2540(Unpooled.wrappedBuffer(payload));
            try {
                return extended.create(windowId, inventory, buf);
            } finally {
                // The release sits in finally so the buffer is freed whether create returns or
                // throws.
                buf.release();
            }
        }
        return null;
    }

    @Override
    @Nullable
    public int[] containerRect(class_437 screen) {
        if (screen instanceof class_465<?> acs) {
            return new int[]{acs.field_2776, acs.field_2800, acs.field_2792, acs.field_2779};
        }
        return null;
    }

    @Override
    @Nullable
    public class_1735 hoveredSlot(class_437 screen) {
        return screen instanceof class_465<?> acs ? acs.field_2787 : null;
    }
}
