// Stand-in for AE2's MenuHostLocator (AE2 is not served): where a menu's host is found for a player.
package appeng.menu.locator;

import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public interface MenuHostLocator {
    @Nullable
    <T> T locate(Player player, Class<T> hostInterface);
}
