// Stand-in for the mod loader (NeoForge's FML or Fabric's loader): how the stand-in game starts the
// mod and hands it the game's events.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

interface Loader {
    /** Constructs the mod's entry points and runs the registration events. */
    void constructMods(Game game);

    void serverStarted(MinecraftServer server);

    void serverTickPre(MinecraftServer server);

    void serverTickPost(MinecraftServer server);

    void playerLoggedOut(ServerPlayer player);

    void startTracking(ServerPlayer player, Entity target);

    void stopTracking(ServerPlayer player, Entity target);

    void serverStopping(MinecraftServer server);

    void clientTickPre();

    void clientTickPost();

    /** The mouse wheel turned; true when a mod consumed it. */
    boolean mouseScrolled(double delta);

    void renderLevel(LevelRenderState state, PoseStack poseStack);

    void renderGui(GuiGraphicsExtractor graphics);
}
