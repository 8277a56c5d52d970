package com.cytadex.ponderer.runtime.mixin;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.runtime.viewer.UiAnchorPoint;
import com.mojang.blaze3d.vertex.PoseStack;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec2;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** demo:view turns the camera, zooms onto a point and shows a text; the content pack's lang file has the same keys. */
class PonderSceneViewTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void sceneStepsSetCameraZoomOffsetAndTheirOwnTexts() throws ReflectiveOperationException {
        TestGame.run("ponder minecraft:glass", "tick 5");
        PonderUI ui = (PonderUI) (Object) Minecraft.getInstance().screen;
        PonderScene scene = ui.getActiveScene();
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        Quaternionf orientation = dispatcher.cameraOrientation();
        String shown = TestGame.run("show");
        // The scene's own title and text win over the lang entries for the same keys.
        assertTrue(shown.contains(" View") && shown.contains("Scene text"), shown);
        assertFalse(shown.contains("Lang"), shown);
        // The scene camera follows the turned transform (pitch -(-35), yaw 55 + 90 + 180); the dispatcher gets its own back.
        var field = PonderScene.class.getDeclaredField("camera");
        field.setAccessible(true);
        Quaternionf expected = new Quaternionf().rotationYXZ((float) Math.PI - (float) Math.toRadians(325), (float) -Math.toRadians(35), 0);
        assertTrue(((Camera) field.get(scene)).rotation().equals(expected, 1e-5f), ((Camera) field.get(scene)).rotation().toString());
        assertSame(orientation, dispatcher.cameraOrientation());
        // zoom_scene 2: twice the scale, and the point [0.5, 0.5, 0.5] drawn at the middle of the screen.
        Matrix4f pose = scene.getTransform().apply(new PoseStack(), 1).last().pose();
        assertEquals(60 * scene.getScaleFactor(), pose.getScale(new Vector3f()).x, 1e-3);
        Vector3f point = pose.transformPosition(new Vector3f(0.5f, 0.5f, 0.5f));
        assertEquals(ui.width / 2f, point.x, 1e-3);
        assertEquals(ui.height / 2f, point.y, 1e-3);
        // A UI anchor is placed on the screen by its fractions, whatever the transform.
        Vec2 anchor = scene.getTransform().sceneToScreen(new UiAnchorPoint(0.5, 0.25), 1);
        var window = Minecraft.getInstance().getWindow();
        assertEquals(window.getGuiScaledWidth() * 0.5f, anchor.x, 1e-3);
        assertEquals(window.getGuiScaledHeight() * 0.25f, anchor.y, 1e-3);
    }
}
