/*
 * Registers a "demo:fancy" menu type and a screen for it that places two text controls, a plain
 * Label and its FancyButton subclass, at fixed offsets from the panel's corner. The menu has no
 * slots and stays valid for every player. This lets a test open another mod's interface and see
 * how each of its controls is treated.
 */
package demo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The screen of a "demo:fancy" menu (another mod's interface) with a plain label and a {@link FancyButton}, a
 * control of the class the demo pack's interface exclusion rule names.
 */
public final class FancyPanel {
    /**
     * No instances; only the static members are used.
     */
    private FancyPanel() {
    }

    /** Registers the menu type and its screen; called once the game has started. */
    public static void register() {
        // The screen factory is keyed by the returned menu type, so the type has to be registered
        // first.
        MenuType<Menu> type = Registry.register(BuiltInRegistries.MENU, "demo:fancy", new MenuType<>(Menu::new));
        MenuScreens.register(type, Panel::new);
    }

    public static class Label extends AbstractWidget {
        public Label(int x, int y, String label) {
            // Every label is 40 by 12 pixels, whatever its text.
            super(x, y, 40, 12, Component.literal(label));
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Draws the text in white at the widget's corner, with no background.
            graphics.drawString(Minecraft.getInstance().font, getMessage(), getX(), getY(), 0xFFFFFF);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }
    }

    static class Menu extends AbstractContainerMenu {
        Menu(int containerId, Inventory inventory) {
            // Looks the type up by its id, so register must have run before any menu is built.
            super(BuiltInRegistries.MENU.get(net.minecraft.resources.ResourceLocation.parse("demo:fancy")), containerId);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // There are no slots, so a shift-click moves nothing.
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }
    }

    static class Panel extends AbstractContainerScreen<Menu> {
        Panel(Menu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
        }

        @Override
        protected void init() {
            super.init();
            // leftPos and topPos are set in super.init, so the controls are placed after that
            // call, 20 pixels apart.
            addRenderableWidget(new Label(leftPos + 10, topPos + 30, "Plain"));
            addRenderableWidget(new FancyButton(leftPos + 10, topPos + 50, "Fancy"));
        }

        @Override
        protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        }
    }
}
