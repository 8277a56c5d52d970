/*
 * Functional lookup from a structure resource id, plus an optional preserved target namespace, to
 * a file path or null.
 */
package com.cytadex.ponderer.exporter;

import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface StructureResourceSource {
	@Nullable
	Path find(ResourceLocation id, @Nullable String preservedTargetNamespace);
}
