// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry: the HUD
// layers in drawing order (the vanilla chat layer among them).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<Identifier> IDS = new ArrayList<>(List.of(VanillaHudElements.CHAT));
    /**
     * The chat layer here draws nothing, where vanilla's draws the chat.
     */
    private static final List<HudElement> ELEMENTS = new ArrayList<>(List.of((graphics, deltaTracker) -> {
    }));

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        int index = IDS.indexOf(before);
        IDS.add(index, id);
        ELEMENTS.add(index, element);
    }

    /** Draws every HUD layer, in order. */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        ELEMENTS.forEach(element -> element.extractRenderState(graphics, deltaTracker));
    }
}
