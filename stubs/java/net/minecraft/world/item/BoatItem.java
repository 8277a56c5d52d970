// Stand-in for the game's BoatItem: the item that places a boat (with a chest or not).
package net.minecraft.world.item;

public class BoatItem extends Item {
    private final boolean hasChest;

    public BoatItem(boolean hasChest, Properties properties) {
        super(properties);
        this.hasChest = hasChest;
    }
}
