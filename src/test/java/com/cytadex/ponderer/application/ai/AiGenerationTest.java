package com.cytadex.ponderer.application.ai;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.ai.AiGenerationTask;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.llm.LlmService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** AI scene generation from the start, on the stand-in LLM service. */
class AiGenerationTest {
    private static Path gameDir;
    private static LlmService service;

    @BeforeAll
    static void boot() throws Exception {
        gameDir = TestGame.boot();
        service = LlmService.start(0);
        Path structure = gameDir.resolve("config/ponderer/structures/ai_floor.nbt");
        Files.createDirectories(structure.getParent());
        Files.copy(gameDir.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"), structure);
    }

    @AfterAll
    static void stop() {
        service.close();
    }

    static void settings(String wireApi, String key, String model) {
        Config.AI_API_BASE_URL.set(service.baseUrl());
        Config.AI_WIRE_API.set(wireApi);
        Config.AI_API_KEY.set(key);
        Config.AI_MODEL.set(model);
    }

    /** Starts a run and ticks the client until it ends; returns the callbacks' lines. */
    static List<String> generate(String item, String prompt, String existing) {
        List<String> seen = new ArrayList<>();
        AiGenerationTask task = AiSceneGenerator.start(List.of(gameDir.resolve("config/ponderer/structures/ai_floor.nbt")),
                item, prompt, List.of(), existing, false, false, path -> seen.add("saved " + path),
                error -> seen.add("error " + error), () -> seen.add("cancelled"), status -> seen.add("status " + status));
        for (int i = 0; i < 400 && !task.completion().isDone(); i++) {
            TestGame.run("tick 1");
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        TestGame.run("tick 1");
        return seen;
    }

    @Test
    void generatesASceneFromAPrompt() {
        settings("chat", "stand-in-key", "stand-in-1");
        List<String> seen = generate("minecraft:minecart", "How the floor is laid", null);
        assertTrue(seen.stream().anyMatch(line -> line.startsWith("saved ")), seen.toString());
        String shown = TestGame.run("ponder minecraft:minecart", "tick 25", "show");
        assertTrue(shown.contains("How the floor is laid"), shown);
    }
}
