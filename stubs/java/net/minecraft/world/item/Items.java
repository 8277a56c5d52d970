// Stand-in for the game's Items: the vanilla items the mod and its tests name, registered in the item registry.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only a small set of the game's items exists here, each built from bare properties, so none has
 * the game's extra behaviour: the apple has no food properties, the minecart is not a minecart
 * item, and the diamond sword has no attack values, only durability.
 */
public class Items {
    public static final Item AIR = registerBlock(Blocks.AIR, "air");
    public static final Item STONE = registerBlock(Blocks.STONE, "stone");
    public static final Item GRANITE = registerBlock(Blocks.GRANITE, "granite");
    public static final Item GRASS_BLOCK = registerBlock(Blocks.GRASS_BLOCK, "grass_block");
    public static final Item DIRT = registerBlock(Blocks.DIRT, "dirt");
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE, "cobblestone");
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS, "oak_planks");
    public static final Item BEDROCK = registerBlock(Blocks.BEDROCK, "bedrock");
    public static final Item SAND = registerBlock(Blocks.SAND, "sand");
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG, "oak_log");
    public static final Item GLASS = registerBlock(Blocks.GLASS, "glass");
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE, "crafting_table");
    public static final Item CHEST = registerBlock(Blocks.CHEST, "chest");
    public static final Item LEVER = registerBlock(Blocks.LEVER, "lever");
    public static final Item STRUCTURE_VOID = registerBlock(Blocks.STRUCTURE_VOID, "structure_void");
    public static final Item STICK = registerItem("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = registerItem("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = registerItem("iron_ingot", new Item(new Item.Properties()));
    public static final Item APPLE = registerItem("apple", new Item(new Item.Properties()));
    public static final Item PAPER = registerItem("paper", new Item(new Item.Properties()));
    public static final Item BOOK = registerItem("book", new Item(new Item.Properties()));
    public static final Item MINECART = registerItem("minecart", new Item(new Item.Properties().stacksTo(1)));
    public static final Item DIAMOND_SWORD = registerItem("diamond_sword", new Item(new Item.Properties().durability(1561)));

    private static Item registerBlock(Block block, String id) {
        BlockItem item = new BlockItem(block, new Item.Properties());
        item.registerBlocks(Item.BY_BLOCK, item);
        return registerItem(id, item);
    }

    private static Item registerItem(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
