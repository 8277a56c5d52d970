/*
 * Ties the on-disk workspace together. One object stores the config and game directories, the
 * editable gate and a scene-deletion callback. It then builds each service with a reference to
 * itself, so all of them share that state. Each accessor returns the same instance it built.
 */
package com.cytadex.ponderer.workspace.local;

import com.cytadex.ponderer.workspace.api.Workspace;

import java.nio.file.Path;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * The on-disk {@link Workspace}. Construct with the game's config & game dirs, an
 * "editable" gate and, optionally, a callback run when a scene is deleted.
 */
public final class WorkspaceFiles implements Workspace {

	final Path configDir;
	final Path gameDir;
	final BooleanSupplier defaultEditable;
	final BiConsumer<String, Path> sceneDeleted;

	final WorkspaceLayout layout;
	final LocalSceneRepository scenes;
	final LocalStructureRepository structures;
	final LocalPackService packs;
	final PackStateStore packState;
	final PonderPackRegistry registry;

	public WorkspaceFiles(Path configDir, Path gameDir, BooleanSupplier defaultEditable) {
		// The default callback ignores both arguments, so deleting a scene notifies nothing.
		this(configDir, gameDir, defaultEditable, (id, path) -> {});
	}

	public WorkspaceFiles(Path configDir, Path gameDir, BooleanSupplier defaultEditable,
			BiConsumer<String, Path> sceneDeleted) {
		this.sceneDeleted = sceneDeleted;
		this.configDir = configDir;
		this.gameDir = gameDir;
		this.defaultEditable = defaultEditable;
		// The four input fields are assigned first, so a service constructor that reads them sees
		// set values. Services built later in this sequence are still null while earlier ones are
		// being constructed.
		this.layout = new WorkspaceLayout(this);
		this.scenes = new LocalSceneRepository(this);
		this.structures = new LocalStructureRepository(this);
		this.packs = new LocalPackService(this);
		this.packState = new PackStateStore(this);
		this.registry = new PonderPackRegistry(this);
	}

	@Override
	public WorkspaceLayout layout() {
		return layout;
	}

	@Override
	public LocalSceneRepository scenes() {
		return scenes;
	}

	@Override
	public LocalStructureRepository structures() {
		return structures;
	}

	@Override
	public LocalPackService packs() {
		return packs;
	}

	@Override
	public PackStateStore packState() {
		return packState;
	}

	@Override
	public PonderPackRegistry registry() {
		return registry;
	}
}
