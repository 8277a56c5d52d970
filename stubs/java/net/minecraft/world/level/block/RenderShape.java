// Stand-in for the game's RenderShape: how a block is drawn (drawing is a no-op in the stand-in game).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
