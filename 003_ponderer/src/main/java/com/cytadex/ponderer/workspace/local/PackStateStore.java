/*
 * Implements PackState with no fields or methods of its own.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.workspace.api.PackState;

/** The workspace's pack state. */
public final class PackStateStore implements PackState {
    PackStateStore(WorkspaceFiles files) {
    }
}
