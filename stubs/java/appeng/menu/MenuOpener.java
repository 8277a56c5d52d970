// Stand-in for AE2's MenuOpener (AE2 is not served): the openers of AE2's menu types, each holding its builder.
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    private static final Map<MenuType<?>, Opener> registry = new IdentityHashMap<>();

    private MenuOpener() {
    }

    public static void add(MenuType<?> type, MenuTypeBuilder<?, ?> builder) {
        registry.put(type, new Opener(builder));
    }

    private static final class Opener {
        private final MenuTypeBuilder<?, ?> builder;

        private Opener(MenuTypeBuilder<?, ?> builder) {
            this.builder = builder;
        }
    }
}
