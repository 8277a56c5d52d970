package com.cytadex.ponderer.workspace.api;

/** The workspace's record of pack state, reached through Workspace.packState(). */
public interface PackState {
}
