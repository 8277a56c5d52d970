// Stand-in for AE2's mod class (AE2 is not served): registers the inscriber (block, item, block entity, menu and
// screen) the interface sandbox opens through its menu builders. Loaded as a mod only when asked (see FMLLoader).
package appeng.core;

import appeng.block.misc.InscriberBlock;
import appeng.blockentity.misc.InscriberBlockEntity;
import appeng.client.gui.implementations.InscriberScreen;
import appeng.menu.implementations.InscriberMenu;
import appeng.menu.implementations.MenuTypeBuilder;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.common.Mod;

@Mod("ae2")
public final class AppEng {
    public static final String MOD_ID = "ae2";

    public AppEng() {
        InscriberBlock block = Registry.register(BuiltInRegistries.BLOCK, makeId("inscriber"),
                new InscriberBlock(BlockBehaviour.Properties.of().strength(2.0F)));
        Registry.register(BuiltInRegistries.ITEM, makeId("inscriber"), new BlockItem(block, new Item.Properties()));
        InscriberBlockEntity.TYPE = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, makeId("inscriber"),
                BlockEntityType.Builder.of(InscriberBlockEntity::new, block).build(null));
        var menu = MenuTypeBuilder.create(InscriberMenu::new, InscriberBlockEntity.class)
                .withMenuTitle(host -> Component.literal("Inscriber"))
                .build("inscriber");
        MenuScreens.register(menu, InscriberScreen::new);
    }

    public static ResourceLocation makeId(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
