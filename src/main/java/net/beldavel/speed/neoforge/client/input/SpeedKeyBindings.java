/*
 * Defines three key mappings in a shared category and turns their input into SpeedControlPayload
 * messages through a replaceable sender. register hands the mappings to the caller's registrar.
 * Until configurePacketSender is called, every payload goes to a no-op sender. onClientTick sends
 * one payload per queued toggle press. On the first tick where options exist, it also moves
 * bindings off old default keys and unbinds hotbar activators on the same keys. onMouseScrolling
 * steps the target power while the adjust key is held and keeps the local copy in step with what
 * is sent.
 */
package net.beldavel.speed.neoforge.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.beldavel.speed.neoforge.network.payload.c2s.SpeedControlPayload;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class SpeedKeyBindings {
    private static final KeyMapping.Category SPEED_CATEGORY =
        KeyMapping.Category.register(Identifier.fromNamespaceAndPath("speed", "speed"));
    /**
     * One scroll notch changes power by 0.05, so 20 notches cover the full 0 to 1 range.
     */
    private static final double TARGET_POWER_STEP = 0.05;
    private static final int WARP_DEFAULT_KEY = InputConstants.KEY_X;
    private static final int ADJUST_DEFAULT_KEY = InputConstants.KEY_C;
    /**
     * Old defaults that migratePreviousSpeedDefaults looks for so it can move bindings to X and C.
     */
    private static final int PREVIOUS_WARP_DEFAULT_KEY = InputConstants.KEY_F7;
    private static final int PREVIOUS_ADJUST_DEFAULT_KEY = InputConstants.KEY_F8;
    private static Consumer<SpeedControlPayload> packetSender = payload -> {
    };
    /**
     * Set only once options exist, so earlier ticks retry the migration.
     */
    private static boolean defaultsChecked;

    private static final KeyMapping TOGGLE_SPEED = new KeyMapping(
        "key.speed.toggle_speed",
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_Z,
        SPEED_CATEGORY
    );
    private static final KeyMapping TOGGLE_WARP = new KeyMapping(
        "key.speed.toggle_warp",
        InputConstants.Type.KEYSYM,
        WARP_DEFAULT_KEY,
        SPEED_CATEGORY
    );
    private static final KeyMapping ADJUST_TARGET_SPEED = new KeyMapping(
        "key.speed.adjust_target",
        InputConstants.Type.KEYSYM,
        ADJUST_DEFAULT_KEY,
        SPEED_CATEGORY
    );

    private SpeedKeyBindings() {
    }

    public static void register(Consumer<KeyMapping> registrar) {
        registrar.accept(TOGGLE_SPEED);
        registrar.accept(TOGGLE_WARP);
        registrar.accept(ADJUST_TARGET_SPEED);
    }

    public static void configurePacketSender(Consumer<SpeedControlPayload> sender) {
        packetSender = sender;
    }

    public static void onClientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        migrateConflictingDefaults(minecraft);
        // Without a player, or with a screen open, queued presses are drained and discarded so
        // they do not fire once gameplay resumes.
        if (minecraft.player == null || minecraft.screen != null) {
            consumePendingToggle(TOGGLE_SPEED);
            consumePendingToggle(TOGGLE_WARP);
            return;
        }

        // Each queued press sends its own payload; toggle payloads carry 0.0 as their value.
        while (TOGGLE_SPEED.consumeClick()) {
            packetSender.accept(new SpeedControlPayload(SpeedControlPayload.Action.TOGGLE_SPEED, 0.0));
        }

        while (TOGGLE_WARP.consumeClick()) {
            packetSender.accept(new SpeedControlPayload(SpeedControlPayload.Action.TOGGLE_WARP, 0.0));
        }
    }

    /**
     * Returns true whenever the adjust key is held and the wheel moved, even if clamping leaves
     * the power unchanged.
     */
    public static boolean onMouseScrolling(double scrollDeltaY) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null || !ADJUST_TARGET_SPEED.isDown() || scrollDeltaY == 0.0) {
            return false;
        }

        // signum makes any scroll magnitude count as one step. For example, 0.98 scrolled up gives
        // min(1.0, 1.03) = 1.0, which is sent; scrolling up again at 1.0 gives 1.0, and nothing is
        // sent.
        double direction = Math.signum(scrollDeltaY);
        double targetPower = SpeedNeoForgeClient.getTargetPower();
        double nextTargetPower = Math.max(0.0, Math.min(1.0, targetPower + direction * TARGET_POWER_STEP));
        if (Double.compare(targetPower, nextTargetPower) != 0) {
            SpeedNeoForgeClient.setTargetPower(nextTargetPower);
            packetSender.accept(new SpeedControlPayload(SpeedControlPayload.Action.TARGET_POWER, nextTargetPower));
        }
        return true;
    }

    private static void consumePendingToggle(KeyMapping keyMapping) {
        while (keyMapping.consumeClick()) {
        }
    }

    private static void migrateConflictingDefaults(Minecraft minecraft) {
        // Options or their key list may not exist yet, so the check waits until both do.
        if (defaultsChecked || minecraft.options == null || minecraft.options.keyMappings == null) {
            return;
        }
        defaultsChecked = true;

        boolean changed = migratePreviousSpeedDefaults(minecraft, TOGGLE_WARP, PREVIOUS_WARP_DEFAULT_KEY, WARP_DEFAULT_KEY);
        changed |= migratePreviousSpeedDefaults(minecraft, ADJUST_TARGET_SPEED, PREVIOUS_ADJUST_DEFAULT_KEY, ADJUST_DEFAULT_KEY);

        // This runs after both migrations so it compares against the keys the bindings now use.
        changed |= clearCreativeReservedDefaults(minecraft);

        // resetMapping rebuilds the key-to-mapping lookup after setKey. save writes the new
        // bindings out, but only when something actually changed.
        if (changed) {
            KeyMapping.resetMapping();
            minecraft.options.save();
        }
    }

    // Moves a binding still on its old default key over to the current default.
    private static boolean migratePreviousSpeedDefaults(
        Minecraft minecraft,
        KeyMapping target,
        int previousDefaultKey,
        int currentDefaultKey
    ) {
        // Only a binding whose saved key string equals the old default's name is moved, e.g. warp
        // on F7 becomes X. A key the player picked is left alone.
        String current = target.saveString();
        String previousDefault = InputConstants.Type.KEYSYM.getOrCreate(previousDefaultKey).getName();
        if (!current.equals(previousDefault)) {
            return false;
        }

        target.setKey(InputConstants.Type.KEYSYM.getOrCreate(currentDefaultKey));
        return true;
    }

    // Unbinds the vanilla hotbar save/load activators when they sit on the warp or adjust keys.
    private static boolean clearCreativeReservedDefaults(Minecraft minecraft) {
        String warpKey = TOGGLE_WARP.saveString();
        String adjustKey = ADJUST_TARGET_SPEED.saveString();
        boolean changed = false;

        if (minecraft.options.keyLoadHotbarActivator.saveString().equals(warpKey)
            || minecraft.options.keyLoadHotbarActivator.saveString().equals(adjustKey)) {
            // InputConstants.UNKNOWN leaves the activator unbound, so the warp or adjust key no
            // longer triggers it as well.
            minecraft.options.keyLoadHotbarActivator.setKey(InputConstants.UNKNOWN);
            changed = true;
        }

        if (minecraft.options.keySaveHotbarActivator.saveString().equals(warpKey)
            || minecraft.options.keySaveHotbarActivator.saveString().equals(adjustKey)) {
            minecraft.options.keySaveHotbarActivator.setKey(InputConstants.UNKNOWN);
            changed = true;
        }

        return changed;
    }
}
