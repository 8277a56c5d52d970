package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.scene.DslScene;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import net.minecraft.client.Minecraft;

class ScratchKitTest {
    static final class Open {
        static void tags(DslScene scene, List<Object> applied) {
            Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new SceneTagsScreen(null, scene,
                scene.tags == null ? List.of() : scene.tags, scene.customTags == null ? Map.of() : scene.customTags,
                (tags, custom) -> applied.add(tags + " " + custom.keySet()))));
        }
    }

    @Test
    void explore() throws Exception {
        Path dir = TestGame.boot();
        Files.writeString(dir.resolve("config/ponderer/scripts/kit_tags.json"), """
                {"id": "ponderer:kit_tags", "items": ["minecraft:granite"], "title": "Kit", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}]}]}
                """);
        TestGame.run("/ponderer reload");
        DslScene scene = RuntimeAccess.engine().catalog().getScenes().stream().filter(s -> "ponderer:kit_tags".equals(s.id)).findFirst().orElseThrow();
        List<Object> applied = new ArrayList<>();
        Open.tags(scene, applied);
        System.err.println("SHOW1\n" + TestGame.run("tick 1", "show", "click 339 42", "tick 1", "show", "click 290 222", "show"));
        System.err.println("SHOW2\n" + TestGame.run("click 250 40", "type ores", "click 250 64", "type Ores", "click 260 112", "type minecraft:stone", "tick 1", "show", "click 290 222", "show"));
        System.err.println("SHOW3\n" + TestGame.run("tick 1", "show", "click 290 222", "show"));
        System.err.println("APPLIED " + applied);
    }
}
