/*
 * Groups the workspace's layout, scene, structure, pack, pack state and registry services behind
 * one entry point.
 */
package com.cytadex.ponderer.workspace.api;

public interface Workspace {
    WorkspaceLayoutView layout();

    SceneRepository scenes();

    StructureRepository structures();

    PackService packs();

    PackState packState();

    PackRegistry registry();
}
