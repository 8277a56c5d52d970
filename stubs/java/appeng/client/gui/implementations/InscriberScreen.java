// Stand-in for AE2's InscriberScreen (AE2 is not served): the inscriber's container screen.
package appeng.client.gui.implementations;

import appeng.menu.implementations.InscriberMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class InscriberScreen extends AbstractContainerScreen<InscriberMenu> {
    public InscriberScreen(InscriberMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Paints nothing; AE2's screen draws its background from its style.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
