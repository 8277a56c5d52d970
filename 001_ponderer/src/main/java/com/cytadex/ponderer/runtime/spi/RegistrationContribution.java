package com.cytadex.ponderer.runtime.spi;

import java.util.List;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.class_2960;

/**
 * Contributes scenes, tags and tag membership to a Ponder registration listener
 * through three phase hooks (before tags, after tags, after scenes) and
 * {@link #tagsFor(List)}. The default is {@link #NONE}, under which tags pass
 * through and no extra scenes or tags are contributed.
 */
public interface RegistrationContribution {

    /**
     * The phase hooks run in the order before tags, after tags, after scenes. All are no-ops by
     * default.
     */
    default void beforeTags(PonderTagRegistrationHelper<class_2960> helper) {
    }

    default void afterTags(PonderTagRegistrationHelper<class_2960> helper) {
    }

    default void afterScenes(PonderSceneRegistrationHelper<class_2960> helper) {
    }

    /** The tag ids to use for a scene; the default returns @p requested, or empty for null. */
    default List<String> tagsFor(List<String> requested) {
        // A null request becomes an immutable empty list. A non-null list is returned as the same
        // instance, not copied.
        return requested == null ? List.of() : requested;
    }

    /** No-op: tags pass through and nothing extra is registered. */
    RegistrationContribution NONE = new RegistrationContribution() {
    };
}
