// Stand-in for Fabric's loader: reads fabric.mod.json, creates and calls its "main" and "client"
// entrypoints, and fires Fabric API's events where the game has its events.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class FabricGameLoader implements Loader {
    @Override
    public void constructMods(Game game) {
        FabricLoader.getInstance().setGameDir(game.folder());
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        // Each entry must be a plain class name with a public no-argument constructor, while
        // Fabric also accepts entrypoint objects with a language adapter and Class::member
        // references.
        entrypoints.getAsJsonArray("main").forEach(name -> ((ModInitializer) create(name.getAsString())).onInitialize());
        entrypoints.getAsJsonArray("client").forEach(name -> ((ClientModInitializer) create(name.getAsString())).onInitializeClient());
        FabricCreativeModeTabOutput tab = new FabricCreativeModeTabOutput();
        // Fires only the tools_and_utilities tab's modify event, once, while the mods are
        // constructed, whereas Fabric fires it for each tab whenever that tab's contents are
        // built.
        CreativeModeTabEvents.modifyOutputEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                Identifier.withDefaultNamespace("tools_and_utilities"))).invoker().modifyOutput(tab);
        game.show("Items: " + BuiltInRegistries.ITEM.entries().keySet());
        game.show("Creative tab minecraft:tools_and_utilities: " + tab.entries().stream()
                .map(BuiltInRegistries.ITEM::getKey).map(Identifier::toString).collect(Collectors.joining(", ")));
    }

    private static JsonObject modJson() {
        try (InputStream stream = FabricGameLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read fabric.mod.json", exception);
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not create entrypoint " + className, exception);
        }
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        // Fires the command callback only once the server has started, while Fabric fires it when
        // the server builds its command dispatcher.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new CommandBuildContext(), Commands.CommandSelection.INTEGRATED);
    }

    @Override
    public void serverTickPre(MinecraftServer server) {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
    }

    @Override
    public void serverTickPost(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void playerLoggedOut(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.getServer());
    }

    @Override
    public void startTracking(ServerPlayer player, Entity target) {
        EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(target, player);
    }

    @Override
    public void stopTracking(ServerPlayer player, Entity target) {
        EntityTrackingEvents.STOP_TRACKING.invoker().onStopTracking(target, player);
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    @Override
    public void clientTickPre() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(Minecraft.getInstance());
    }

    @Override
    public void clientTickPost() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
    }

    /** Vanilla's mouse handler takes the wheel; a mod's mixin on it may consume it. */
    @Override
    public boolean mouseScrolled(double delta) {
        int slot = Minecraft.getInstance().mouseHandler.selectedSlot();
        Minecraft.getInstance().mouseHandler.onScroll(0L, 0.0, delta);
        return slot == Minecraft.getInstance().mouseHandler.selectedSlot();
    }

    @Override
    public void renderLevel(LevelRenderState state, PoseStack poseStack) {
        LevelRenderEvents.AFTER_TRANSLUCENT_FEATURES.invoker().afterTranslucentFeatures(new LevelRenderContext(state, poseStack));
    }

    @Override
    public void renderGui(GuiGraphicsExtractor graphics) {
        HudElementRegistry.render(graphics, Minecraft.getInstance().getDeltaTracker());
    }
}
