/*
 * Pairs a scene snapshot with the index of the segment to compile.
 */
package com.cytadex.ponderer.runtime.api;

import com.cytadex.ponderer.scene.SceneSnapshot;

public record CompileRequest(SceneSnapshot scene, int segmentIndex) {
}
