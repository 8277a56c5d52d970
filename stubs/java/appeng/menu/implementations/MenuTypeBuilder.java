// Stand-in for AE2's MenuTypeBuilder (AE2 is not served): builds an AE2 menu type whose client menu finds its host
// through the locator in the opening data (then a sub-menu flag and the host's initial data, when it has any).
package appeng.menu.implementations;

import appeng.core.AppEng;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuHostLocator;
import appeng.menu.locator.MenuLocators;
import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import org.jetbrains.annotations.Nullable;

public final class MenuTypeBuilder<M extends AEBaseMenu, I> {
    private final MenuFactory<M, I> factory;
    private final Class<I> hostInterface;
    private Function<I, Component> menuTitleStrategy = host -> Component.empty();
    @Nullable
    private InitialDataSerializer<I> initialDataSerializer;
    private MenuType<M> menuType;

    private MenuTypeBuilder(MenuFactory<M, I> factory, Class<I> hostInterface) {
        this.factory = factory;
        this.hostInterface = hostInterface;
    }

    public static <M extends AEBaseMenu, I> MenuTypeBuilder<M, I> create(MenuFactory<M, I> factory, Class<I> hostInterface) {
        return new MenuTypeBuilder<>(factory, hostInterface);
    }

    public MenuTypeBuilder<M, I> withMenuTitle(Function<I, Component> strategy) {
        this.menuTitleStrategy = strategy;
        return this;
    }

    public MenuType<M> build(String id) {
        menuType = IMenuTypeExtension.create(this::fromNetwork);
        Registry.register(BuiltInRegistries.MENU, AppEng.makeId(id), menuType);
        MenuOpener.add(menuType, this);
        return menuType;
    }

    private M fromNetwork(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        MenuHostLocator locator = MenuLocators.readFromPacket(data);
        // The sub-menu flag is read and dropped, and no initial data is read; AE2 hands both to
        // the menu.
        data.readBoolean();
        I host = locator.locate(inventory.player, hostInterface);
        if (host == null) {
            throw new IllegalStateException("No " + hostInterface.getSimpleName() + " at " + locator);
        }
        M menu = factory.create(menuType, containerId, inventory, host);
        menu.setLocator(locator);
        return menu;
    }

    @FunctionalInterface
    public interface MenuFactory<C extends AEBaseMenu, I> {
        C create(MenuType<C> type, int containerId, Inventory inventory, I host);
    }

    @FunctionalInterface
    public interface InitialDataSerializer<T> {
        void serializeInitialData(T host, RegistryFriendlyByteBuf buffer);
    }
}
