// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton with its player,
// level, options, connection, sound manager and render targets.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public Object screen;
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderTarget mainRenderTarget = new TextureTarget("main", 854, 480, true);
    private final DeltaTracker deltaTracker = new DeltaTracker();

    public Minecraft(Path gameDirectory) {
        this.options = new Options(gameDirectory);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Joins (or leaves, with nulls) a world through the given connection. */
    public void setLevel(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
        this.level = level;
        this.player = player;
        this.connection = connection;
    }

    /** Runs a task on this side's main thread; the stand-in game runs on it already. */
    public void execute(Runnable task) {
        task.run();
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
