package com.cytadex.ponderer.fabric;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.fabric.interfaces.FabricInterfacePlatform;
import com.cytadex.ponderer.runtime.interfaces.platform.InterfacePlatform;
import com.cytadex.ponderer.runtime.viewer.PonderPreviewTooltip;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The library's client started on the Fabric stand-in (own JVM), with interfaces on and a scene bound to a tag. */
class FabricStartTest {
    private static final String REGISTERED = "registered 1 resource content manifests";

    @BeforeAll
    static void boot() {
        TestGame.boot(true, dir -> {
            try {
                Files.writeString(dir.resolve("config/pondererlib.properties"), "\ninterfaces=ON\n", StandardOpenOption.APPEND);
                Path demo = dir.resolve("resourcepacks/demo/assets/demo/ponderer");
                Files.writeString(demo.resolve("scenes/logs.json"), """
                        {"id": "demo:logs", "items": ["#minecraft:logs"], "title": "Logs", "structure": "demo:base", "tags": [], "customTags": {},
                         "scenes": [{"steps": [{"type": "show_structure"}]}]}""");
                Path manifest = demo.resolve("content/main.json");
                Files.writeString(manifest, Files.readString(manifest).replace("\"scenes\": [", "\"scenes\": [\"demo:ponderer/scenes/logs.json\","));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Test
    void clientStartsLoadsContentPlaysAndHooksScreensTicksAndTags() {
        String log = TestGame.log();
        assertTrue(log.contains("Startup features requested="), log);
        assertTrue(log.contains("content demo:ponderer/content/main.json: loaded 4 scenes"), log);
        // The first tick after the start registered the loaded content.
        assertEquals(1, count(TestGame.log(), REGISTERED));
        assertInstanceOf(FabricInterfacePlatform.class, InterfacePlatform.get());

        // The scene text is drawn by the text layer's after-render hook; the preview tooltip joined the screen.
        String shown = TestGame.run("ponder minecraft:stone", "tick 25", "show");
        assertTrue(shown.contains("Stone goes on top"), shown);
        assertTrue(Minecraft.getInstance().screen.children().stream().anyMatch(PonderPreviewTooltip.class::isInstance));
        TestGame.run("key ESCAPE");

        // Tags received on joining again mark the tag-bound content for registration at the next tick.
        TestGame.run("leave", "join", "tick 1");
        assertEquals(2, count(TestGame.log(), REGISTERED));
    }

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
