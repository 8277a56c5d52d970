package com.cytadex.ponderer.application.feedback;

import com.cytadex.ponderer.TestGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The test game's pack registry lists "oldpack", whose source is no longer in resourcepacks/. */
class PackFeedbackTest {
    @BeforeAll
    static void boot() {
        TestGame.boot();
    }

    @Test
    void orphanedPackIsToldInChatAndUnregisteredByItsCommand() {
        assertTrue(TestGame.bootOutput().contains("oldpack: this pack's source is gone"), TestGame.bootOutput());
        assertTrue(TestGame.run("/ponderer unregister_pack oldpack").contains("Removed the pack oldpack"));
        assertTrue(TestGame.run("/ponderer unregister_pack oldpack").contains("No loaded pack named oldpack"));
    }
}
