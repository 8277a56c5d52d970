// Stand-in for AE2's InscriberMenu (AE2 is not served): the inscriber's three slots over the player's inventory.
package appeng.menu.implementations;

import appeng.blockentity.misc.InscriberBlockEntity;
import appeng.menu.AEBaseMenu;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public class InscriberMenu extends AEBaseMenu {
    public InscriberMenu(MenuType<InscriberMenu> type, int containerId, Inventory inventory, InscriberBlockEntity host) {
        super(type, containerId, host);
        // Slot positions are fixed pixels here; AE2 places slots by semantic through its screen
        // style.
        addSlot(new Slot(host.getInternalInventory(), 0, 45, 16));
        addSlot(new Slot(host.getInternalInventory(), 1, 63, 39));
        addSlot(new Slot(host.getInternalInventory(), 2, 45, 62));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
    }
}
