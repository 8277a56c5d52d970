package com.cytadex.ponderer.ai;

import com.cytadex.ponderer.scene.DslScene;

import java.util.List;
import java.util.Locale;

/** Applies small deterministic rescues to an intermediate draft. */
final class AiDraftPostprocessor {
    private AiDraftPostprocessor() {}

    /**
     * Marks every text and shared_text step to be placed near its target. Null segments and steps
     * are skipped.
     */
    static void placeTextNearTarget(DslScene scene) {
        if (scene.scenes == null) return;
        for (DslScene.SceneSegment segment : scene.scenes) {
            if (segment == null || segment.steps == null) continue;
            for (DslScene.DslStep step : segment.steps) {
                if (step == null || step.type == null) continue;
                // Type matching ignores case and surrounding whitespace.
                String type = step.type.trim().toLowerCase(Locale.ROOT);
                if ("text".equals(type) || "shared_text".equals(type)) {
                    step.placeNearTarget = true;
                }
            }
        }
    }
    /**
     * Auto-add keyFrame markers: the first step of a segment that is not text or idle,
     * and the first such step after every run of text/idle steps, gets a keyFrame.
     */
    static void autoAddKeyFrames(DslScene scene) {
        if (scene.scenes == null) return;
        for (var seg : scene.scenes) {
            if (seg == null || seg.steps == null) continue;
            addKeyFramesToSteps(seg.steps);
        }
    }

    /**
     * Example: [text, show, move, idle, show] marks the first and last show. A step with a null
     * type is skipped and doesn't reset the flag.
     */
    private static void addKeyFramesToSteps(List<DslScene.DslStep> steps) {
        boolean needKeyFrame = true;
        for (var step : steps) {
            if (step == null || step.type == null) continue;
            String t = step.type.toLowerCase(Locale.ROOT);
            if ("text".equals(t) || "shared_text".equals(t) || "idle".equals(t)) {
                needKeyFrame = true;
                continue;
            }
            if (needKeyFrame) {
                step.attachKeyFrame = true;
                needKeyFrame = false;
            }
        }
    }

}
