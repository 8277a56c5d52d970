/*
 * Keeps, for each ponder id, a list of scene key and scene index pairs in a concurrent map, and
 * clear empties the whole map.
 */
package com.cytadex.ponderer.runtime.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps each ponder id to the scene keys that contain it.
 */
final class PonderIdIndex {
    record SceneKeyEntry(String sceneKey, int sceneIndex) {}

    final Map<String, List<SceneKeyEntry>> entries = new ConcurrentHashMap<>();

    void clear() {
        entries.clear();
    }

    /**
     * Each call appends a new pair, so registering the same id, key and index twice stores two
     * entries.
     */
    void register(String ponderId, String sceneKey, int sceneIndex) {
        entries.computeIfAbsent(ponderId, k -> new ArrayList<>())
            .add(new SceneKeyEntry(sceneKey, sceneIndex));
    }
}
