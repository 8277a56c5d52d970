/*
 * Declares the mod's only creative tab through a deferred register in the "ponderer" namespace,
 * and attaches that register to the mod bus in init. The builder, icon and item list are all
 * lambdas. The projector blocks and the blueprint item are therefore only looked up when the tab
 * is built or shown, after their own registries are filled.
 */
package com.cytadex.ponderer.registry;

import com.cytadex.ponderer.features.blueprint.BlueprintRegistration;
import com.cytadex.ponderer.features.projector.ProjectorKind;
import com.cytadex.ponderer.features.projector.registry.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's creative tab: the projectors and the blueprint. */
public final class ModCreativeModeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "ponderer");
    /**
     * The icon is the STANDARD projector. The display list adds every projector in the iteration
     * order of ModBlocks.PROJECTORS, then the blueprint last.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.ponderer"))
                    .icon(() -> new ItemStack(ModBlocks.PROJECTORS.get(ProjectorKind.STANDARD).get()))
                    .displayItems((parameters, output) -> {
                        ModBlocks.PROJECTORS.values().forEach(block -> output.accept(block.get()));
                        output.accept(BlueprintRegistration.BLUEPRINT.get());
                    })
                    .build());

    /** Called once from ModItems.init at mod construction. */
    public static void init() {
        // Hooks the register onto the bus returned by ModItems.modBus(). This has to happen during
        // mod construction, before the registry events are posted, or the tab is not registered.
        TABS.register(ModItems.modBus());
    }

    private ModCreativeModeTabs() {
    }
}
