// Stand-in for the game's BlockItem: the item form of a block.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public void registerBlocks(Map<Block, Item> blockToItemMap, Item item) {
        blockToItemMap.put(block, item);
    }

    /** Places the block where the context says, and takes one item unless the player builds freely. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        BlockState state = block.getStateForPlacement(place);
        // The game also plays the place sound, calls the block's setPlacedBy and loads
        // block-entity data from the stack; this stub only sets the state.
        if (!place.canPlace() || state == null || !place.getLevel().setBlock(place.getClickedPos(), state, 11)) {
            return InteractionResult.FAIL;
        }
        if (place.getPlayer() == null || !place.getPlayer().getAbilities().instabuild) {
            place.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
