// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture: a GPU texture, its view and sampler.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture implements AutoCloseable {
    protected GpuTexture texture;
    protected GpuTextureView textureView;
    protected GpuSampler sampler;

    public GpuTexture getTexture() {
        return texture;
    }

    @Override
    public void close() {
        // The view is dropped without being closed, while Minecraft closes it too.
        if (texture != null) {
            texture.close();
        }
        texture = null;
        textureView = null;
    }
}
