// Stand-in for AE2's AEBaseMenu (AE2 is not served): a menu bound to its host and the locator it was opened with.
package appeng.menu;

import appeng.menu.locator.MenuHostLocator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Object host;
    @Nullable
    private MenuHostLocator locator;

    protected AEBaseMenu(MenuType<?> type, int containerId, Object host) {
        super(type, containerId);
        this.host = host;
    }

    public Object getTarget() {
        return host;
    }

    @Nullable
    public MenuHostLocator getLocator() {
        return locator;
    }

    public void setLocator(MenuHostLocator locator) {
        this.locator = locator;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
