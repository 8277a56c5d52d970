package com.cytadex.ponderer.scene;

import java.util.List;
import java.util.Set;

/** Finds the structures a scene document loads. */
public final class StructureReferences {
    private StructureReferences() {
    }

    /**
     * Adds every structure reference, trimmed, in document order: the scene's structure pool (the
     * structures list when non-empty, else structure), each segment's structure or else its first
     * show_structure step's structure, and every show_extra_structure step's structure. A numeric
     * segment reference that picks a pool entry ("0", or 1 to the pool size) names no new
     * structure and is skipped, as are null and blank references.
     */
    public static void collect(DslScene scene, Set<String> references) {
        List<String> pool = scene.structures != null && !scene.structures.isEmpty() ? scene.structures
                : scene.structure != null && !scene.structure.isBlank() ? List.of(scene.structure) : List.of();
        for (String structure : pool) add(structure, references);
        if (scene.scenes == null) return;
        for (DslScene.SceneSegment segment : scene.scenes) {
            if (segment == null) continue;
            String explicit = segment.structure == null ? firstShowStructure(segment.steps) : segment.structure;
            if (explicit != null && !isPoolIndex(explicit.trim(), pool.size())) add(explicit, references);
            collectExtra(segment.steps, references);
        }
    }

    private static String firstShowStructure(List<DslScene.DslStep> steps) {
        if (steps == null) return null;
        for (DslScene.DslStep step : steps) {
            if (step != null && "show_structure".equalsIgnoreCase(step.type)) return step.structure;
        }
        return null;
    }

    private static void collectExtra(List<DslScene.DslStep> steps, Set<String> references) {
        if (steps == null) return;
        for (DslScene.DslStep step : steps) {
            if (step == null) continue;
            if ("show_extra_structure".equalsIgnoreCase(step.type)) add(step.structure, references);
            collectExtra(step.steps, references);
        }
    }

    private static boolean isPoolIndex(String reference, int poolSize) {
        try {
            int index = Integer.parseInt(reference);
            return index >= 0 && index <= poolSize && poolSize > 0;
        } catch (NumberFormatException notNumeric) {
            return false;
        }
    }

    private static void add(String reference, Set<String> references) {
        if (reference != null && !reference.isBlank()) references.add(reference.trim());
    }
}
