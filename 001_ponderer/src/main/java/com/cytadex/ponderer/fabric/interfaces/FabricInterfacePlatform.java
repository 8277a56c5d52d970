/*
 * Fabric implementation of InterfaceSandboxPlatform. It checks which mod a class comes from,
 * builds menu screens and menus that carry extra data, and reads the bounds and hovered slot of
 * container screens. Screen creation and container geometry are read through mixin accessor
 * interfaces cast onto game classes, not through public game API.
 */
package com.cytadex.ponderer.fabric.interfaces;

import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfaceSandboxPlatform;
import com.cytadex.ponderer.runtime.platform.mixin.SandboxContainerScreenAccessor;
import com.cytadex.ponderer.runtime.platform.mixin.SandboxMenuScreenFactory;
import com.cytadex.ponderer.runtime.platform.mixin.SandboxMenuScreensAccessor;

import io.netty.buffer.Unpooled;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5455;
import net.minecraft.class_9129;

public class FabricInterfacePlatform implements InterfaceSandboxPlatform {
    @Override
    public boolean isClassFromMod(String modId, Class<?> type) {
        // Turns the binary class name into a resource path, so com.example.Foo becomes
        // com/example/Foo.class, then checks whether that mod's container holds the path. An
        // unknown mod id gives false.
        var resource = type.getName().replace('.', '/') + ".class";
        return FabricLoader.getInstance().getModContainer(modId)
                .flatMap(mod -> mod.findPath(resource)).isPresent();
    }

    @Override
    @Nullable
    public class_437 createMenuScreen(class_1703 menu, class_1661 inventory, class_2561 title) {
        RuntimeFeatures.requireInterfaces("create menu screen");
        // Looks up the factory keyed by menu.method_17358() in the accessor's factory map. A
        // missing entry gives null rather than an exception.
        var factory = SandboxMenuScreensAccessor.ponderer$screenFactories().get(menu.method_17358());
        return factory == null ? null
                : ((SandboxMenuScreenFactory) factory).ponderer$create(menu, inventory, title);
    }

    @Override
    @Nullable
    public class_1703 createMenuWithExtraData(
            class_3917<?> type,
            int syncId,
            class_1661 inventory,
            byte[] extraData,
            class_5455 registryAccess
    ) {
        // Only ExtendedScreenHandlerType has a codec for extra data; any other type returns null
        // without reading extraData.
        if (type instanceof ExtendedScreenHandlerType extendedType) {
            // extraData is wrapped without copying and paired with registryAccess, so the codec
            // decodes straight from the caller's array.
            var buffer = new class_9129(Unpooled.wrappedBuffer(extraData), registryAccess);
            try {
                Object data = extendedType.getPacketCodec().decode(buffer);
                return extendedType.create(syncId, inventory, data);
            } finally {
                // The buffer is released even when decoding or menu creation throws.
                buffer.release();
            }
        }
        return null;
    }

    @Override
    @Nullable
    public int[] containerRect(class_437 screen) {
        // Screens that are not class_465 have no container rect, so null is returned.
        if (!(screen instanceof class_465<?> containerScreen)) return null;
        var accessor = (SandboxContainerScreenAccessor) containerScreen;
        // The array order is left, top, width, height, each read through the accessor.
        return new int[] {
                accessor.ponderer$left(),
                accessor.ponderer$top(),
                accessor.ponderer$width(),
                accessor.ponderer$height()
        };
    }

    @Override
    @Nullable
    public class_1735 hoveredSlot(class_437 screen) {
        return screen instanceof class_465<?> containerScreen
                ? ((SandboxContainerScreenAccessor) containerScreen).ponderer$hoveredSlot() : null;
    }
}
