// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: the render thread, the device and the samplers.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();
    private static volatile Thread renderThread;

    private RenderSystem() {
    }

    /** Makes the calling thread the render thread; until then every thread may render. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        Thread thread = renderThread;
        if (thread != null && thread != Thread.currentThread()) {
            throw new IllegalStateException("RenderSystem called from thread " + Thread.currentThread().getName()
                    + ", not the render thread " + thread.getName());
        }
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }
}
