/*
 * Runs full AI scene generation against a local LlmService and checks what each run saves, traces
 * and reports. Boot takes a snapshot of the workspace scene files and five AI settings, starts the
 * service, and copies the demo base.nbt into the workspace structures. Each test first calls
 * settings, then generate starts a request and ticks the game until its completion future is done,
 * collecting the callbacks as text lines. Assertions read those lines and the files under
 * ai_runs/<runId>. Afterwards every new scene file is deleted, the scenes are reloaded, the
 * snapshot settings are written back and the service is closed.
 */
package com.cytadex.ponderer.application.ai;

import com.cytadex.ponderer.Config;
import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.ai.AiGenerationTask;
import com.cytadex.ponderer.ai.AiSceneAgentPipeline;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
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
    /**
     * Every workspace, run and resource pack path in these tests is resolved under this directory.
     */
    private static Path gameDir;
    /**
     * Passed as the request's only structure when a new scene is generated, and not passed when a
     * scene is edited.
     */
    private static Path structure;
    /**
     * Started on port 0, so the system picks a free port; its baseUrl is what settings writes into
     * the config.
     */
    private static LlmService service;
    /** The AI settings as the tests found them: base URL, wire API, key, model, turns. */
    private static Object[] found;
    /** The workspace's scene files before the tests, so that the scenes they save are removed after them. */
    private static java.util.Set<Path> scenes;

    @BeforeAll
    static void boot() throws Exception {
        gameDir = TestGame.boot();
        // Taken before any test writes a scene, so stop can tell the files the tests created from
        // the ones that were already there.
        try (var files = Files.list(gameDir.resolve("config/ponderer/scripts"))) {
            scenes = new java.util.HashSet<>(files.toList());
        }
        // The order here is base URL, wire API, key, model, turns; stop casts the values back by
        // index, so both places must keep it. Streaming and the token limits are not saved here,
        // and the tests that change them set them back to literal values.
        found = new Object[] {Config.AI_API_BASE_URL.get(), Config.AI_WIRE_API.get(), Config.AI_API_KEY.get(),
                Config.AI_MODEL.get(), Config.AI_MAX_AGENT_TURNS.get()};
        service = LlmService.start(0);
        structure = gameDir.resolve("config/ponderer/structures/ai_floor.nbt");
        Files.createDirectories(structure.getParent());
        // Files.copy without options fails if ai_floor.nbt already exists, so the target must be
        // absent at boot.
        Files.copy(gameDir.resolve("resourcepacks/demo/assets/demo/ponder/base.nbt"), structure);
    }

    @AfterAll
    static void stop() throws Exception {
        try (var files = Files.list(gameDir.resolve("config/ponderer/scripts"))) {
            // Only files missing from the boot snapshot are deleted; the reload then drops their
            // scenes from the game.
            for (Path file : files.toList()) if (!scenes.contains(file)) Files.delete(file);
        }
        TestGame.run("/ponderer reload");
        Config.AI_API_BASE_URL.set((String) found[0]);
        Config.AI_WIRE_API.set((String) found[1]);
        Config.AI_API_KEY.set((String) found[2]);
        Config.AI_MODEL.set((String) found[3]);
        Config.AI_MAX_AGENT_TURNS.set((Integer) found[4]);
        service.close();
    }

    /**
     * The turn limit is reset to 6 on every call, and generatesASceneFromAPromptAndShowsItInPonder
     * expects the status "Agent turn 1/6" from it.
     */
    static void settings(String wireApi, String key, String model) {
        Config.AI_API_BASE_URL.set(service.baseUrl());
        Config.AI_WIRE_API.set(wireApi);
        Config.AI_API_KEY.set(key);
        Config.AI_MODEL.set(model);
        Config.AI_MAX_AGENT_TURNS.set(6);
    }

    /**
     * id is the run id; every file the run writes is read from config/ponderer/ai_runs/<id>/.
     */
    record Run(String id, List<String> seen) {
        String file(String name) throws Exception {
            return Files.readString(gameDir.resolve("config/ponderer/ai_runs/" + id + "/" + name));
        }

        /**
         * True once the save callback has fired, since only that callback adds a line starting
         * "saved ".
         */
        boolean saved() {
            return seen.stream().anyMatch(line -> line.startsWith("saved "));
        }
    }

    /** Starts a run and ticks the client until it ends; seen holds the callbacks' lines. */
    static Run generate(String item, String prompt, String existing, AiSceneAgentPipeline.Request.EditMode mode,
                        boolean cancelOnStatus) {
        return generate(item, prompt, existing, mode, cancelOnStatus, List.of());
    }

    /**
     * A null existing scene means a new scene on the workspace structure; with an existing scene
     * the structure list is empty.
     */
    static Run generate(String item, String prompt, String existing, AiSceneAgentPipeline.Request.EditMode mode,
                        boolean cancelOnStatus, List<String> urls) {
        List<String> seen = new ArrayList<>();
        AiSceneAgentPipeline.Request request = new AiSceneAgentPipeline.Request(
                existing == null ? List.of(structure) : List.of(), item, prompt, urls, existing, false, false, mode);
        AiGenerationTask task = AiSceneGenerator.startRequest(request, null, path -> seen.add("saved " + path),
                error -> seen.add("error " + error), () -> seen.add("cancelled"), status -> seen.add("status " + status));
        // At most 400 rounds of one tick and a 20 ms sleep; if the run has not finished by then,
        // the Run is returned anyway and the test's assertions fail on seen.
        for (int i = 0; i < 400 && !task.completion().isDone(); i++) {
            TestGame.run("tick 1");
            // Any first callback line triggers the cancel, and cancel is called again on each
            // later round until completion is done.
            if (cancelOnStatus && !seen.isEmpty()) task.cancel();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        TestGame.run("tick 1");
        return new Run(task.runId(), seen);
    }

    @Test
    void generatesASceneFromAPromptAndShowsItInPonder() throws Exception {
        // The model name and wire API must be ones the local service answers, or the run ends with
        // the HTTP 400 error checked further down.
        settings("chat", "stand-in-key", "stand-in-1");
        Run run = generate("minecraft:grass_block", "How the floor is laid", null, AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
        assertTrue(run.saved(), run.seen().toString());
        assertTrue(run.seen().contains("status Agent turn 1/6"), run.seen().toString());
        assertTrue(run.seen().stream().anyMatch(line -> line.startsWith("status Receiving the AI response: ")), run.seen().toString());
        String trace = run.file("last_agent_trace.log");
        // The trace log must show both tool calls and the submitted scene's acceptance before the
        // scene is looked at in Ponder.
        assertTrue(trace.contains("[tool query_structure") && trace.contains("[tool submit_scene"), trace);
        assertTrue(trace.contains("\"accepted\":true"), trace);
        // The ponder command opens the item's scene, 25 ticks let it play, and show prints the
        // drawn text, in which the prompt appears.
        String shown = TestGame.run("ponder minecraft:grass_block", "tick 25", "show");
        assertTrue(shown.contains("How the floor is laid"), shown);
        // On the workspace structure it was generated for.
        PonderUI ui = (PonderUI) (Object) Minecraft.getInstance().screen;
        assertEquals(Blocks.STONE, ui.getActiveScene().getWorld().getBlockState(BlockPos.ZERO).getBlock());
        // Escape closes the Ponder screen, so the next test does not start with it open.
        TestGame.run("key ESCAPE");
    }

    @Test
    void readsTheReferencePagesOfTheRequest() throws Exception {
        settings("chat", "stand-in-key", "stand-in-1");
        // A loopback server on a free port; only /floor has a handler, so the request for /missing
        // gets the server's default 404.
        com.sun.net.httpserver.HttpServer pages = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/floor", exchange -> {
            // The script element lets the test check that the page text reaches the trace without
            // the script's body.
            byte[] page = "<html><script>x()</script><p>Oak floors are laid in rows.</p></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        pages.start();
        String base = "http://127.0.0.1:" + pages.getAddress().getPort();
        try {
            Run run = generate("minecraft:oak_planks", "A floor", null, AiSceneAgentPipeline.Request.EditMode.SCOPED,
                    false, List.of(base + "/floor", base + "/missing"));
            assertTrue(run.saved(), run.seen().toString());
            String trace = run.file("last_agent_trace.log");
            assertTrue(trace.contains("[tool search_references") && trace.contains("Oak floors are laid in rows.")
                    && !trace.contains("x()"), trace);
            assertTrue(trace.contains("HTTP 404 for " + base + "/missing"), "the unreadable page is told: " + trace);
        } finally {
            // The page server is stopped even when an assertion fails.
            pages.stop(0);
        }
    }

    @Test
    void editsAnExistingSceneScopedAndWhole() throws Exception {
        settings("chat", "stand-in-key", "stand-in-1");
        Path file = gameDir.resolve("config/ponderer/scripts/ai_edit.json");
        // The scene starts with two steps, so a third step added by the scoped edit shows in
        // diff.json as /scenes/0/steps/2.
        Files.writeString(file, """
                {"id": "ponderer:ai_edit", "items": ["minecraft:diamond_sword"], "title": "Sword", "structure": "demo:base",
                 "scenes": [{"id": "main", "title": "Main", "steps": [{"type": "show_structure", "structure": "demo:base"},
                   {"type": "text", "text": "Old text", "point": [1.0, 1.0, 1.0], "duration": 20}]}]}
                """);
        Run scoped = generate("minecraft:diamond_sword", "Add a note about the grip", Files.readString(file),
                AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
        assertTrue(scoped.saved(), scoped.seen().toString());
        String trace = scoped.file("last_agent_trace.log");
        // The run is still expected to save after the refusal, so the refused edit does not end
        // the run.
        assertTrue(trace.contains("EDIT_OUT_OF_SCOPE"), "the guard refuses the undeclared edit first: " + trace);
        assertTrue(scoped.file("diff.json").contains("/scenes/0/steps/2"), scoped.file("diff.json"));
        String scene = Files.readString(file);
        assertTrue(scene.contains("Old text") && scene.contains("Add a note about the grip"), scene);

        // The rewrite starts from the text the scoped run saved, so both notes must end up in the
        // file.
        Run whole = generate("minecraft:diamond_sword", "Add a second note", scene, AiSceneAgentPipeline.Request.EditMode.REWRITE, false);
        assertTrue(whole.saved(), whole.seen().toString());
        assertFalse(whole.file("last_agent_trace.log").contains("EDIT_OUT_OF_SCOPE"));
        assertTrue(Files.readString(file).contains("Add a second note"));
        // The scoped run's save was saved over since: undoing it is refused, so the later edit stays.
        com.cytadex.ponderer.ai.AiRunFiles first = new com.cytadex.ponderer.ai.AiRunFiles(scoped.id());
        // The later save changed the file, so the first run's undo is refused with an
        // IllegalStateException and leaves the file as it is.
        assertFalse(first.canUndo());
        assertThrows(IllegalStateException.class, first::undo);
        assertTrue(Files.readString(file).contains("Add a second note"));
    }

    @Test
    void eachWireApiTalksToTheServiceAndErrorsAreTold() {
        // Each wire API gets its own item, and each run must save.
        for (String wire : List.of("responses", "anthropic")) {
            settings(wire, "stand-in-key", "stand-in-1");
            // The messages API is asked without streaming, so the whole reply comes as one body.
            Config.AI_STREAMING.set(!wire.equals("anthropic"));
            Run run = generate("minecraft:" + (wire.equals("responses") ? "structure_void" : "minecart"), "Wire " + wire, null,
                    AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
            assertTrue(run.saved(), wire + ": " + run.seen());
            assertEquals(!wire.equals("anthropic"), run.seen().stream().anyMatch(line -> line.startsWith("status Receiving")), wire);
        }
        // Streaming is not in the boot snapshot, so it is set back to true here.
        Config.AI_STREAMING.set(true);
        // An empty model name gets HTTP 400 from the service, and the run reports it with the
        // fixed message checked below.
        settings("chat", "stand-in-key", "");
        Run rejected = generate("minecraft:bedrock", "No model", null, AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
        assertTrue(rejected.seen().contains("error AI API HTTP 400: request rejected; check protocol, model, credentials"
                + " and service availability"), rejected.seen().toString());
        // With no key the run must end with the "API key not configured" error.
        settings("anthropic", "", "stand-in-1");
        Run keyless = generate("minecraft:bedrock", "No key", null, AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
        assertTrue(keyless.seen().stream().anyMatch(line -> line.startsWith("error API key not configured")), keyless.seen().toString());
    }

    @Test
    void budgetsAndCancelStopARun() throws Exception {
        settings("chat", "stand-in-key", "stand-in-1");
        // The limit is set back before the assertions run, so a failing assertion does not leave
        // later tests with one turn.
        Config.AI_MAX_AGENT_TURNS.set(1);
        Run turns = generate("minecraft:lever", "One turn only", null, AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
        Config.AI_MAX_AGENT_TURNS.set(6);
        assertTrue(turns.seen().stream().anyMatch(line -> line.startsWith("error AI reached the limit of 1 agent turns")), turns.seen().toString());
        assertTrue(turns.file("status.json").contains("\"budget_exhausted\""));

        // A 2000-token run budget is exhausted and the draft kept; the budget is set back to
        // 524_288 right after the run.
        Config.AI_MAX_RUN_TOKENS.set(2000);
        Run tokens = generate("minecraft:lever", "Few tokens", null, AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
        Config.AI_MAX_RUN_TOKENS.set(524_288);
        assertTrue(tokens.seen().contains("error AI token budget exhausted; the draft is retained for recovery."), tokens.seen().toString());

        // With a 2000-token context, the request itself is too large, which status.json records as
        // context_exhausted, unlike the run budget above.
        Config.AI_CONTEXT_TOKENS.set(2000);
        Run context = generate("minecraft:lever", "Small context", null, AiSceneAgentPipeline.Request.EditMode.SCOPED, false);
        Config.AI_CONTEXT_TOKENS.set(131_072);
        assertTrue(context.seen().stream().anyMatch(line -> line.startsWith("error AI request exceeds the configured context capacity")), context.seen().toString());
        assertTrue(context.file("status.json").contains("\"context_exhausted\""));

        // None of the four lever runs may write ai_lever.json, and this run must also record
        // "cancelled" in its callback lines and status.json.
        Run cancelled = generate("minecraft:lever", "Cancel me", null, AiSceneAgentPipeline.Request.EditMode.SCOPED, true);
        assertTrue(cancelled.seen().contains("cancelled"), cancelled.seen().toString());
        assertTrue(cancelled.file("status.json").contains("\"cancelled\""));
        assertFalse(Files.exists(gameDir.resolve("config/ponderer/scripts/ai_lever.json")));
    }
}
