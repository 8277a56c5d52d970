/*
 * Checks a DSL scene against the startup features and a step registry, and collects every problem
 * as a readable message instead of stopping at the first. It covers feature requirements derived
 * from the scene, the format version, declared capabilities and each step of each segment. require
 * turns a non-empty result into one exception.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneRuntimeRequirements;
import com.cytadex.ponderer.scene.SceneStepTypes;
import com.cytadex.ponderer.scene.interfaces.InterfacePanelSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SceneRequirements {
    /** Public scene DSL compatibility level. */
    public static final int FORMAT_VERSION = 1;
    private SceneRequirements() {}

    public static List<String> diagnostics(DslScene scene, StepRegistry steps) {
        List<String> result = new ArrayList<>();

        for (String feature : SceneRuntimeRequirements.features(scene)) {
            // render_cache is never reported, even when the scene lists it.
            if (feature.equals("render_cache")) continue;
            if (!RuntimeFeatures.enabled(RuntimeFeature.parse(feature))) {
                result.add(scene.id + ": capability pondererlib:" + feature + " unavailable at startup; declare the feature or set pondererlib." + feature + "=ON and restart");
            }
        }
        if (scene.formatVersion != FORMAT_VERSION) {
            result.add(scene.id + ": unsupported format version " + scene.formatVersion + " (supported: " + FORMAT_VERSION + ')');
        }
        // Capabilities with the pondererlib: prefix are checked against startup features. Anything
        // else, including null or an unparsable key, is thrown into the catch and handed to the
        // step registry instead.
        if (scene.requiredCapabilities != null) for (String capability : scene.requiredCapabilities) {
            try {
                if (capability != null && capability.startsWith("pondererlib:")) {
                    if (!RuntimeFeatures.enabled(RuntimeFeature.parse(capability))) {
                        result.add(scene.id + ": missing capability " + capability);
                    }
                } else throw new IllegalArgumentException();
            } catch (IllegalArgumentException error) {
                if (!steps.providesCapability(capability)) result.add(scene.id + ": missing capability " + capability);
            }
        }
        if (scene.scenes != null) for (int s = 0; s < scene.scenes.size(); s++) {
            DslScene.SceneSegment segment = scene.scenes.get(s);
            if (segment == null || segment.steps == null) continue;
            // Anchors are tracked per segment, so the same step id may appear in different
            // segments.
            Set<String> anchors = new HashSet<>();
            for (int i = 0; i < segment.steps.size(); i++) {
                DslScene.DslStep step = segment.steps.get(i);
                if (step == null || step.type == null) continue;
                // Missing ids fall back to indexes: scene "intro", unnamed first segment, unnamed
                // third step gives "intro/0/2".
                String location = scene.id + "/" + (segment.id == null ? s : segment.id) + "/" + (step.id == null ? i : step.id);
                if ("interface_panel".equalsIgnoreCase(step.type)) {
                    try {
                        InterfacePanelSpec.validate(step);
                    } catch (IllegalArgumentException error) {
                        result.add(location + ": " + error.getMessage());
                    }
                }
                if (step.id != null && !anchors.add(step.id)) result.add(location + ": duplicate step anchor");
                // Built-in types are matched lowercased, while the registry lookup receives the
                // type exactly as written.
                if (!SceneStepTypes.BUILTIN.contains(step.type.toLowerCase(Locale.ROOT)) && !steps.contains(step.type)) {
                    result.add(location + ": missing step provider " + step.type);
                }
                if (SceneStepTypes.INTERFACES.contains(step.type.toLowerCase(Locale.ROOT))
                        && !RuntimeFeatures.interfacesEnabled()) {
                    result.add(location + ": capability pondererlib:interfaces is disabled at startup");
                }
            }
        }
        // Returns an immutable list, which is empty when the scene passes every check.
        return List.copyOf(result);
    }

    public static void require(DslScene scene, StepRegistry steps) {
        List<String> errors = diagnostics(scene, steps);
        // Joins all diagnostics with newlines so one exception reports every problem.
        if (!errors.isEmpty()) throw new IllegalArgumentException(String.join("\n", errors));
    }
}
