/*
 * Queues Ponder scene instructions that add a player element with a position, facing and optional
 * profile, fade it out of the scene, or hide it where it stands. Each method only appends an
 * instruction to the SceneBuilder. addPlayer builds the element at once but attaches it only when
 * its instruction runs, and the returned link is bound at that point so that later removePlayer or
 * hidePlayer instructions can resolve it.
 */
package com.cytadex.ponderer.runtime.api;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.foundation.element.ElementLinkImpl;
import net.createmod.ponder.foundation.instruction.FadeOutOfSceneInstruction;
import net.minecraft.class_2350;
import net.minecraft.class_243;

/** Adds, removes and hides the pseudo-player element in ponder scenes. */
public final class PonderPlayerSupport {
    private PonderPlayerSupport() {
    }

    public static ElementLink<PonderPlayerElement> addPlayer(SceneBuilder scene, class_243 location,
                                                             float bodyYaw, float headYaw, float pitch,
                                                             @Nullable GameProfile profile) {
        PonderPlayerElement player = new PonderPlayerElement(location).profile(profile).facing(bodyYaw, headYaw, pitch);
        ElementLink<PonderPlayerElement> link = new ElementLinkImpl<>(PonderPlayerElement.class);
        // The element is added, linked and shown only when this instruction executes, so the link
        // resolves to nothing before then; forcing the fade to 1 makes it fully visible at once.
        scene.addInstruction(deferred -> {
            deferred.addElement(player);
            deferred.linkElement(player, link);
            player.setVisible(true);
            player.forceApplyFade(1);
        });
        return link;
    }

    public static ElementLink<PonderPlayerElement> addPlayer(SceneBuilder scene, class_243 location) {
        // Defaults body and head yaw to 180 with level pitch and no profile.
        return addPlayer(scene, location, 180);
    }

    public static ElementLink<PonderPlayerElement> addPlayer(SceneBuilder scene, class_243 location, float yaw) {
        return addPlayer(scene, location, yaw, yaw, 0, null);
    }

    public static void removePlayer(SceneBuilder scene, ElementLink<PonderPlayerElement> player, int fadeTicks) {
        // Negative fade lengths are clamped to 0.
        scene.addInstruction(new FadeOutOfSceneInstruction(Math.max(0, fadeTicks), class_2350.field_11033, player));
    }

    /** Hides the player immediately, without a fade and without removing the element. */
    public static void hidePlayer(SceneBuilder scene, ElementLink<PonderPlayerElement> player) {
        scene.addInstruction(deferred -> {
            PonderPlayerElement element = deferred.resolve(player);
            // The null check lets the hide pass quietly when the link does not resolve to an
            // element.
            if (element != null) {
                element.setVisible(false);
            }
        });
    }
}
