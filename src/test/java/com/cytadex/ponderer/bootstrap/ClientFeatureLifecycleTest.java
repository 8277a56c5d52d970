/*
 * Checks that leaving the world cancels an AI scene generation. The run talks to a local socket
 * that accepts the request but never replies. A tick in the same world must leave it running, and
 * leaving must request cancellation. The finally block rejoins and clears the key so later tests
 * run in a world.
 */
package com.cytadex.ponderer.bootstrap;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.ai.AiGenerationTask;
import com.cytadex.ponderer.application.ai.AiSceneGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Connection changes, seen by the application's client tick, reset its client state. */
class ClientFeatureLifecycleTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void leavingTheWorldCancelsARunningGeneration() throws Exception {
        // A provider on this machine that takes the request and never answers keeps the run going.
        try (ServerSocket silentProvider = new ServerSocket(0)) {
            // If the generation never connects, accept throws after 10 seconds instead of hanging
            // the test.
            silentProvider.setSoTimeout(10_000);
            // Port 0 lets the system choose a free port, which the base URL then uses.
            Config.AI_API_BASE_URL.set("http://localhost:" + silentProvider.getLocalPort() + "/v1");
            Config.AI_API_KEY.set("test-key");
            TestGame.run("tick 1");
            AiGenerationTask task = AiSceneGenerator.generate(List.of(), "minecraft:stone", "A stone",
                    List.of(), null, false, false, saved -> { }, error -> { }, status -> { });
            // The accepted socket stays open and unanswered, so the request stays pending until
            // cancelled.
            try (Socket request = silentProvider.accept()) {
                TestGame.run("tick 1");
                assertFalse(task.isCancellationRequested(), "a tick in the same world keeps the run");
                TestGame.run("leave", "tick 1");
                assertTrue(task.isCancellationRequested(), "leaving the world cancels it");
            } finally {
                // Rejoins and clears the key for the tests that follow in this JVM.
                TestGame.run("join", "tick 1");
                Config.AI_API_KEY.set("");
            }
        }
    }
}
