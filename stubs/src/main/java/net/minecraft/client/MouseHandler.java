// Stand-in for Minecraft's net.minecraft.client.MouseHandler: the mouse wheel moves the selected hotbar
// slot, as in vanilla.
package net.minecraft.client;

public class MouseHandler {
    private int selectedSlot;

    public void onScroll(long window, double xOffset, double yOffset) {
        if (yOffset != 0.0) {
            selectedSlot = Math.floorMod(selectedSlot - (int) Math.signum(yOffset), 9);
        }
    }

    public int selectedSlot() {
        return selectedSlot;
    }
}
