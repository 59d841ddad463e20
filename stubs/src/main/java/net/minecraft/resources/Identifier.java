// Stand-in for Minecraft's net.minecraft.resources.Identifier (namespace:path id).
package net.minecraft.resources;

import java.nio.file.Path;

/**
 * No character checks here: vanilla throws on an invalid namespace or path, while this record
 * accepts any strings.
 */
public record Identifier(String namespace, String path) {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public Identifier withSuffix(String suffix) {
        return new Identifier(namespace, path + suffix);
    }

    /** {@code folder/<namespace>/<path>}, as vanilla lays out namespaced files. */
    public Path resolveAgainst(Path folder) {
        return folder.resolve(namespace).resolve(path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
