// Stand-in for Fabric API's Screens (Fabric is not served): a screen's widgets, as a list that adds to the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    public static List<AbstractWidget> getButtons(Screen screen) {
        return new AbstractList<>() {
            private List<AbstractWidget> widgets() {
                return screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
            }

            @Override
            public AbstractWidget get(int index) {
                return widgets().get(index);
            }

            @Override
            public int size() {
                return widgets().size();
            }

            // Only appending works here: set, remove and add at an index fall to AbstractList and
            // throw, where Fabric API's button list supports them.
            @Override
            public boolean add(AbstractWidget widget) {
                screen.addEventWidget(widget);
                return true;
            }
        };
    }
}
