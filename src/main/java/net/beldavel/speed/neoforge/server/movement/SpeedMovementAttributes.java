/*
 * Sets the player's movement speed attribute so that it matches the speedster's target km/h, using
 * one transient modifier under a fixed id. With speed mode OFF the modifier is removed and the
 * player moves at unmodified speed. In any other mode the modifier is added or replaced only when
 * its operation or amount differs.
 */
package net.beldavel.speed.neoforge.server.movement;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.server.speedster.SpeedsterRuntimeSnapshot;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class SpeedMovementAttributes {
    private static final Identifier MODIFIER_ID = Identifier.fromNamespaceAndPath("speed", "speed_mode_movement");
    /**
     * The km/h treated as equal to unmodified player walking speed, and the divisor for the target
     * speed.
     */
    private static final double VANILLA_PLAYER_WALK_SPEED_KMH = 15.55;

    private SpeedMovementAttributes() {
    }

    public static void update(ServerPlayer player, SpeedsterRuntimeSnapshot snapshot) {
        AttributeInstance movementSpeed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        // A player without this attribute is left untouched.
        if (movementSpeed == null) {
            return;
        }

        if (snapshot.speedMode() == SpeedMode.OFF) {
            movementSpeed.removeModifier(MODIFIER_ID);
            return;
        }

        // Scale the total movement speed so that vanilla walking speed maps to the target km/h.
        double movementMultiplier = Math.max(0.0, snapshot.movementSpeedKmh() / VANILLA_PLAYER_WALK_SPEED_KMH);
        // ADD_MULTIPLIED_TOTAL scales the total by (1 + amount), so subtracting 1 makes the total
        // equal the multiplier times the unmodified value; 2.0 becomes amount 1.0, and 0 becomes
        // -1.0, giving zero speed.
        double modifierAmount = movementMultiplier - 1.0;
        AttributeModifier currentModifier = movementSpeed.getModifier(MODIFIER_ID);
        // An identical modifier is left in place rather than rebuilt on every call.
        if (currentModifier != null
                && currentModifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                && Double.compare(currentModifier.amount(), modifierAmount) == 0) {
            return;
        }
        movementSpeed.addOrUpdateTransientModifier(new AttributeModifier(
                MODIFIER_ID,
                modifierAmount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
    }
}
