/*
 * Static NeoForge game-bus handlers pass client ticks, scroll input, HUD drawing and level
 * rendering on to the mod's client code. They hold no state and only turn each event into the
 * matching call.
 */
package net.beldavel.speed.neoforge.client;

import net.beldavel.speed.neoforge.client.input.SpeedKeyBindings;
import net.beldavel.speed.neoforge.client.render.air.AirVisualEffects;
import net.beldavel.speed.neoforge.client.ui.SpeedHud;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class NeoForgeClientEvents {
    private NeoForgeClientEvents() {
        // Static NeoForge callback owner.
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        // The facade tick runs first, so any state cleared by its level-change check is already
        // reset before the key bindings process this tick.
        SpeedNeoForgeClient.onClientTickPre();
        SpeedKeyBindings.onClientTick();
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        SpeedNeoForgeClient.onClientTickPost();
    }

    @SubscribeEvent
    public static void onMouseScrolling(InputEvent.MouseScrollingEvent event) {
        // A true result means the key bindings used the wheel movement, and cancelling the event
        // keeps vanilla from also handling the same scroll.
        if (SpeedKeyBindings.onMouseScrolling(event.getScrollDeltaY())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        SpeedHud.render(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentFeatures event) {
        CameraRenderState cameraState = event.getLevelRenderState().cameraRenderState;
        // The frame is skipped when the render state has no camera position, because the air
        // effects are drawn relative to that position.
        if (cameraState == null || cameraState.pos == null) {
            return;
        }
        // The partial tick lets the effects interpolate to the frame's point between two game
        // ticks.
        AirVisualEffects.render(event.getPoseStack(), cameraState.pos,
                Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));
    }
}
