package com.cytadex.ponderer.runtime.render;

import com.cytadex.ponderer.TestGame;
import net.createmod.catnip.data.Pair;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperByteBufferCache;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Interpolation across a 2x tick and the section buffers a drawn scene leaves in the cache. */
class PonderRenderStateTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void doubleTickInterpolatesFromItsStartAndDrawnSectionsAreReleased() {
        TestGame.run("ponder minecraft:glass", "tick 14");
        PonderUI ui = (PonderUI) (Object) Minecraft.getInstance().screen;
        PonderScene scene = ui.getActiveScene();
        var yRotation = scene.getTransform().yRotation;
        float start = yRotation.getValue(1);
        assertTrue(start > 145 && start < yRotation.getChaseTarget(), "the second rotate_camera_y is under way: " + start);
        // 2x (the button 18 px above "next"): two scene ticks, drawn from where the first began.
        TestGame.run("click " + (ui.width / 2 + 62) + " " + (ui.height - 56), "tick 1");
        assertEquals(start, yRotation.getValue(0), 1e-4);
        assertTrue(yRotation.getValue(1) > start);
        // Drawing records the shown section's solid-layer buffer; a client tick without a level releases it.
        TestGame.run("show");
        var section = scene.getElements().stream()
                .filter(element -> element instanceof WorldSectionElementImpl && element.isVisible()).findFirst().orElseThrow();
        var key = Pair.of(section.hashCode() ^ scene.getWorld().hashCode(), 0);
        var cache = SuperByteBufferCache.getInstance();
        SuperByteBuffer drawn = cache.get(WorldSectionElementImpl.PONDER_WORLD_SECTION, key, SuperByteBuffer::new);
        var level = Minecraft.getInstance().level;
        Minecraft.getInstance().level = null;
        try {
            TestGame.run("tick 1");
        } finally {
            Minecraft.getInstance().level = level;
        }
        assertNotSame(drawn, cache.get(WorldSectionElementImpl.PONDER_WORLD_SECTION, key, SuperByteBuffer::new));
    }
}
