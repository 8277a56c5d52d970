/*
 * Callback that reopens the editor from a map of string state entries.
 */
package com.cytadex.ponderer.editor.api;

import java.util.Map;

public interface SnapshotReturnContext {
    void reopenEditor(Map<String, String> state);
}
