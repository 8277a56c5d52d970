package com.cytadex.ponderer.features.blueprint;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** The blueprint: used on two blocks it selects the area between them, and then opens its prompt. */
public class BlueprintItem extends Item {
    public BlueprintItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The selection is the client's own; the server has nothing to do.
        if (context.getLevel().isClientSide) {
            BlueprintHandler.select(context.getClickedPos());
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
