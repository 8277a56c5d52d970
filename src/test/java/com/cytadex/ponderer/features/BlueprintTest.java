package com.cytadex.ponderer.features;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.features.blueprint.protocol.BlueprintConfigUpdatePayload;
import com.cytadex.ponderer.platform.PondererServices;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/** The blueprint selects an area and its prompt saves it as a structure, within the server's size limit. */
class BlueprintTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void blueprintPromptSavesTheSelectedAreaWithinTheServersLimit() throws Exception {
        TestGame.run("hold minecraft:stone", "use 200 64 200", "hold ponderer:blueprint", "use 200 64 200",
                "use 202 65 203", "tick 2");
        String prompt = TestGame.run("show");
        assertTrue(prompt.contains("Area from 200, 64, 200 to 202, 65, 203"), prompt);
        assertTrue(prompt.contains("Areas up to 64 blocks on a side"), prompt);
        try {
            PondererServices.NETWORK.sendToServer(new BlueprintConfigUpdatePayload(3));
            String limited = TestGame.run("tick 2", "type bp_test", "key ENTER", "show");
            assertTrue(limited.contains("The area is larger than 3 blocks on a side"), limited);
            PondererServices.NETWORK.sendToServer(new BlueprintConfigUpdatePayload(64));
            String saved = TestGame.run("tick 2", "key ENTER", "show");
            assertTrue(saved.contains("Saved the structure bp_test (3×2×4)"), saved);
        } finally {
            TestGame.run("key ESCAPE");
        }
        assertTrue(Files.isRegularFile(TestGame.boot().resolve("config/ponderer/structures/bp_test.nbt")));
    }
}
