/*
 * Builds the user-facing message for a failed local save from a save result.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.support.ui.UIText;
import com.cytadex.ponderer.workspace.api.WorkspaceResults;

public final class WorkspaceMessages {

    private WorkspaceMessages() {
    }

    public static String saveError(WorkspaceResults.LocalSaveResult result) {
        if (result == null) {
            return UIText.of("ponderer.ui.save_error.io", "I/O error");
        }
        String key = result.uiMessageKey();
        // A non-blank key with its args wins; otherwise the generic I/O text is used with the
        // English message.
        if (key != null && !key.isBlank()) {
            return UIText.of(key, result.uiMessageArgs());
        }
        return UIText.of("ponderer.ui.save_error.io", result.englishMessage());
    }
}
