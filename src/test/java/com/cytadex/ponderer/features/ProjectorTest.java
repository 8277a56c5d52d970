/*
 * Drives the scripted test game through a projector's configuration screen and checks the text
 * each run returns and the game log. Each test places its own projector at its own position, 100
 * 64 100 and 110 64 100, and opens the screen by using the placed block a second time. Commands go
 * as strings to TestGame.run, and its output is searched for the screen's name and messages. The
 * second test changes the server-wide ProjectorFeatureConfig and restores it in finally, because
 * that setting is global and later tests expect projectors to play.
 */
package com.cytadex.ponderer.features;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.features.projector.ProjectorFeatureConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** A projector placed, set up through its screen, kept with the world, and played while powered unless an operator turns projectors off. */
class ProjectorTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void projectorRefusesAnUnknownSceneTakesAKnownOneAndKeepsItAcrossASaveAndReload() {
        // The first use places the held projector; the second use on the same block opens the
        // configuration screen that the next run types into.
        TestGame.run("goto 100 64 102", "hold ponderer:projector", "use 100 64 100", "use 100 64 100");
        // An unknown id is refused with a message and the screen stays open, so the output of show
        // still names ProjectorConfigScreen.
        String refused = TestGame.run("type demo:nothing", "key ENTER", "tick 2", "show", "key ESCAPE");
        assertTrue(refused.contains("[ProjectorConfigScreen]"), refused);
        assertTrue(refused.contains("No scene with the id demo:nothing"), refused);
        // A key the box takes as text (E, the inventory key) types into it and leaves the screen open.
        String set = TestGame.run("use 100 64 100", "type ponderer:intro", "key E", "key ENTER", "tick 2", "show", "key ESCAPE");
        assertTrue(set.contains("The projector now shows ponderer:intro"), set);
        // Leaving and rejoining reloads the world, so the scene found afterwards must have been
        // kept with the block.
        String reloaded = TestGame.run("leave", "join", "tick 1", "use 100 64 100", "show", "key ESCAPE");
        // The leading space and trailing newline match the box's whole line, so a longer id that
        // merely contains ponderer:intro would not pass.
        assertTrue(reloaded.contains(" ponderer:intro\n"), "the scene box shows the kept scene: " + reloaded);
    }

    @Test
    void poweredProjectorPlaysItsSceneUnlessAnOperatorTurnsProjectorsOffOnItsScreen() {
        TestGame.run("goto 110 64 102", "hold ponderer:projector", "use 110 64 100", "use 110 64 100", "type ponderer:intro", "key ENTER",
                "tick 2");
        try {
            String config = TestGame.run("show");
            assertTrue(config.contains("[Turn projectors off]"), config);
            // 140 70 is the turn-off button; clicking it as Guest, a non-operator, must print the
            // refusal and leave the global setting as it was.
            String refused = TestGame.run("as Guest click 140 70", "show");
            assertTrue(refused.contains("Only operators can turn projectors off or on"), refused);
            assertTrue(ProjectorFeatureConfig.get().enabled(), "a non-operator changes nothing");
            String off = TestGame.run("click 140 70", "tick 2", "show", "key ESCAPE");
            assertTrue(off.contains("Projectors are turned off on this server"), off);
            // A lever placed beside the projector at 111 powers it; with the feature off, three
            // ticks pass without a play line in the log.
            TestGame.run("hold minecraft:lever", "use 111 64 100", "use 111 64 100", "tick 3");
            assertFalse(TestGame.log().contains("Projector at 110, 64, 100 plays"), "the feature is off");
            // Reopens the screen and clicks the same button, which now turns projectors back on;
            // the following three ticks let the powered projector play.
            String on = TestGame.run("hold ponderer:projector", "use 110 64 100", "tick 2", "click 140 70", "tick 2", "show", "key ESCAPE");
            assertTrue(on.contains("Projectors play their scenes on this server"), on);
            TestGame.run("tick 3");
            assertTrue(TestGame.log().contains("Projector at 110, 64, 100 plays ponderer:intro"), TestGame.log());
        } finally {
            // Runs even when an assertion fails, so the global setting is always left enabled.
            ProjectorFeatureConfig.set(new ProjectorFeatureConfig(true));
        }
    }
}
