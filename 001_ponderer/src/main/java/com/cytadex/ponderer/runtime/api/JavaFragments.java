/*
 * Stores Java callbacks keyed by scene id, segment and position, and runs the matching ones while
 * a scene step is built. beforeScene and afterScene register a callback and return a handle whose
 * close removes it. describe lists the positions registered for a scene and segment, and clear
 * drops them all. Each instance owns its own list, so callbacks are shared only by sharing the
 * instance.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class JavaFragments {
    public enum Position {
        BEFORE, AFTER
    }

    public record Description(Position position) {
    }

    private record Fragment(String scene, String segment, Position position, Consumer<StepBuildContext> body) {
    }

    /**
     * The copy-on-write list lets buildScene iterate a snapshot. A callback that registers or
     * closes fragments while running causes no concurrent-modification error, and the change
     * applies from the next build.
     */
    private final List<Fragment> fragments = new CopyOnWriteArrayList<>();

    /**
     * Returns one Description per match, in registration order. For example, BEFORE, AFTER, BEFORE
     * registrations for the same scene and segment give [BEFORE, AFTER, BEFORE].
     */
    public List<Description> describe(String scene, String segment) {
        return fragments.stream().filter(fragment -> fragment.scene.equals(scene) && fragment.segment.equals(segment))
                .map(fragment -> new Description(fragment.position)).toList();
    }

    public AutoCloseable beforeScene(String scene, String segment, Consumer<StepBuildContext> body) {
        return register(scene, segment, Position.BEFORE, body);
    }

    public AutoCloseable afterScene(String scene, String segment, Consumer<StepBuildContext> body) {
        return register(scene, segment, Position.AFTER, body);
    }

    private AutoCloseable register(
            String scene,
            String segment,
            Position position,
            Consumer<StepBuildContext> body
    ) {
        Objects.requireNonNull(scene);
        Objects.requireNonNull(segment);
        Fragment fragment = new Fragment(scene, segment, position, Objects.requireNonNull(body));
        fragments.add(fragment);
        // Removal uses record equality, where the body compares as the same consumer instance;
        // identical registrations are removed one per close.
        return () -> fragments.remove(fragment);
    }

    /**
     * The scene id comes from the context rather than from a parameter, and matching bodies run in
     * registration order.
     */
    public void buildScene(String segment, Position position, StepBuildContext context) {
        for (Fragment fragment : fragments) {
            if (fragment.scene.equals(context.sceneId())
                    && fragment.segment.equals(segment)
                    && fragment.position == position) {
                fragment.body.accept(context);
            }
        }
    }

    public void clear() {
        fragments.clear();
    }
}
