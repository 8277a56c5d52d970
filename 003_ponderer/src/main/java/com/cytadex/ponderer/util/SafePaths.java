package com.cytadex.ponderer.util;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

/** Resolves user-given names below a root without letting them leave it. */
public final class SafePaths {
    private SafePaths() {
    }

    /** A single plain file name directly in dir, or null when the name is not one. */
    public static Path resolveFileName(Path dir, String name) {
        if (name == null || name.isBlank() || name.contains("/") || name.contains("\\")
                || name.equals(".") || name.equals("..")) {
            return null;
        }
        return resolveInside(dir, name);
    }

    /**
     * The file of id below root: the id's path, prefixed by its namespace folder unless the
     * namespace is defaultNamespace, with the suffix added. Null when it would leave root.
     */
    public static Path resolveNamespacedPath(Path root, ResourceLocation id, String defaultNamespace,
            String suffix) {
        if (root == null || id == null) return null;
        String relative = id.getNamespace().equals(defaultNamespace) ? id.getPath()
                : id.getNamespace() + "/" + id.getPath();
        return resolveInside(root, relative + suffix);
    }

    private static Path resolveInside(Path root, String relative) {
        try {
            Path base = root.toAbsolutePath().normalize();
            Path file = base.resolve(relative).normalize();
            return file.startsWith(base) && !file.equals(base) ? file : null;
        } catch (InvalidPathException e) {
            return null;
        }
    }
}
