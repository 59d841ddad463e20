// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /** Registers a texture, closing the one it replaces. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture previous = textures.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    /** The texture registered under the id, or null. */
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
