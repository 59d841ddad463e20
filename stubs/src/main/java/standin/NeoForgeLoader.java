// Stand-in for NeoForge's FML loader: constructs the @Mod classes with a mod event bus, posts the
// registration events on it, and posts the game's events on NeoForge.EVENT_BUS.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

final class NeoForgeLoader implements Loader {
    /** The mod's entry classes, as FML finds them by their @Mod annotation. */
    private static final List<String> MOD_CLASSES = List.of(
            "net.beldavel.speed.neoforge.SpeedNeoForgeMod",
            "net.beldavel.speed.neoforge.client.SpeedNeoForgeClientMod");

    private final IEventBus modBus = BusBuilder.builder().build();

    @Override
    public void constructMods(Game game) {
        for (String name : MOD_CLASSES) {
            try {
                Class<?> modClass = Class.forName(name);
                Mod mod = modClass.getAnnotation(Mod.class);
                if (mod != null && List.of(mod.dist()).contains(Dist.CLIENT)) {
                    // Only a constructor taking just the mod bus is used; FML also accepts
                    // constructors that take the mod container or the dist.
                    modClass.getConstructor(IEventBus.class).newInstance(modBus);
                }
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Could not construct mod class " + name, exception);
            }
        }
        // Posted once here, whereas NeoForge posts RegisterEvent once for each registry.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        modBus.post(new RegisterRenderPipelinesEvent());
        // Only this one tab is filled; NeoForge posts the event for every creative tab.
        BuildCreativeModeTabContentsEvent tab = modBus.post(new BuildCreativeModeTabContentsEvent(
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("tools_and_utilities"))));
        game.show("Items: " + BuiltInRegistries.ITEM.entries().keySet());
        game.show("Creative tab minecraft:tools_and_utilities: " + tab.entries().stream()
                .map(BuiltInRegistries.ITEM::getKey).map(Identifier::toString).collect(Collectors.joining(", ")));
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    @Override
    public void serverTickPre(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
    }

    @Override
    public void serverTickPost(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void playerLoggedOut(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public void startTracking(ServerPlayer player, Entity target) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, target));
    }

    @Override
    public void stopTracking(ServerPlayer player, Entity target) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, target));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    @Override
    public void clientTickPre() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
    }

    @Override
    public void clientTickPost() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public boolean mouseScrolled(double delta) {
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled()) {
            return true;
        }
        Minecraft.getInstance().mouseHandler.onScroll(0L, 0.0, delta);
        return false;
    }

    @Override
    public void renderLevel(LevelRenderState state, PoseStack poseStack) {
        // Only this one stage is posted; NeoForge fires the event at several stages of each frame.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentFeatures(state, poseStack));
    }

    @Override
    public void renderGui(GuiGraphicsExtractor graphics) {
        // Only the Post event fires; NeoForge also posts RenderGuiEvent.Pre before the GUI is
        // drawn.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
    }
}
