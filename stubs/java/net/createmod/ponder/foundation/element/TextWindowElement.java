// Stand-in for Ponder's TextWindowElement: a text window of a scene, optionally pointing at a scene position; drawn as text.
package net.createmod.ponder.foundation.element;

import java.util.function.Supplier;

import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class TextWindowElement extends AnimatedOverlayElementBase {
    private Supplier<String> textGetter = () -> "(?) No text was provided";
    private Vec3 vec;
    private PonderPalette palette = PonderPalette.WHITE;
    private boolean nearScene;
    private int y;

    public String getText() {
        return textGetter.get();
    }

    @Override
    public void tick(PonderScene scene) {
        fade.tickChaser();
    }

    @Override
    public void render(PonderScene scene, PonderUI screen, GuiGraphics graphics, float partialTicks, float fade) {
        // The fade argument is not used, so the text is drawn at full opacity until its fade
        // reaches zero, whereas Ponder's own text window fades with it.
        int x = screen.width / 2 - 100;
        int textY = 60 + y;
        if (vec != null) {
            Vec2 point = scene.getTransform().sceneToScreen(vec, partialTicks);
            x = (int) point.x + (nearScene ? 10 : 40);
            textY = (int) point.y - 10;
        }
        graphics.drawString(screen.getFontRenderer(), getText(), x, textY, palette.getColor());
    }

    public class Builder implements TextElementBuilder {
        private final PonderScene scene;

        public Builder(PonderScene scene) {
            this.scene = scene;
        }

        @Override
        public TextElementBuilder colored(PonderPalette color) {
            palette = color;
            return this;
        }

        @Override
        public TextElementBuilder pointAt(Vec3 pos) {
            vec = pos;
            return this;
        }

        @Override
        public TextElementBuilder independent(int yOffset) {
            y = yOffset;
            return this;
        }

        @Override
        public TextElementBuilder text(String defaultText) {
            textGetter = scene.registerText(defaultText);
            return this;
        }

        @Override
        public TextElementBuilder sharedText(ResourceLocation key) {
            textGetter = () -> scene.getLocalization().getShared(key);
            return this;
        }

        @Override
        public TextElementBuilder sharedText(String key) {
            return sharedText(ResourceLocation.fromNamespaceAndPath(scene.getNamespace(), key));
        }

        @Override
        public TextElementBuilder placeNearTarget() {
            nearScene = true;
            return this;
        }

        @Override
        public TextElementBuilder attachKeyFrame() {
            scene.markKeyframe(0);
            return this;
        }
    }
}
