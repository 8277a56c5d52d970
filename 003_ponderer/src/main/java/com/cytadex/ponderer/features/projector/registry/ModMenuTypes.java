package com.cytadex.ponderer.features.projector.registry;

import com.cytadex.ponderer.features.projector.ProjectorMenu;
import com.cytadex.ponderer.registry.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The projector's menu type; its client menu reads the projector's position from the opening data. */
public final class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "ponderer");
    public static final DeferredHolder<MenuType<?>, MenuType<ProjectorMenu>> PROJECTOR =
            MENUS.register("projector", () -> IMenuTypeExtension.create(ProjectorMenu::new));

    /** Called once from ModItems.init at mod construction. */
    public static void init() {
        MENUS.register(ModItems.modBus());
    }

    private ModMenuTypes() {
    }
}
