// Stand-in for Ponder's InputElementBuilder: configures an input hint shown by overlay().showControls.
package net.createmod.ponder.api.element;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.world.item.ItemStack;

public interface InputElementBuilder {
    InputElementBuilder withItem(ItemStack stack);

    InputElementBuilder leftClick();

    InputElementBuilder rightClick();

    InputElementBuilder scroll();

    InputElementBuilder showing(ScreenElement icon);

    InputElementBuilder whileSneaking();

    InputElementBuilder whileCTRL();
}
