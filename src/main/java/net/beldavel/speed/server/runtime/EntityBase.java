/*
 * Base state for a tracked entity: its identity, type, position and dimension, plus its current
 * and previous speed and its speed mode. Setting the speed moves the old value into previousSpeed,
 * so hasSpeedChanged compares the last two writes. Lombok generates the getters and the plain
 * setters for position and dimension.
 */
package net.beldavel.speed.server.runtime;

import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.beldavel.speed.common.math.ScalarMath;
import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.server.runtime.types.EntityType;

@Getter
public class EntityBase {

    private final UUID uuid;
    private final EntityType entityType;
    @Setter
    private double x;
    @Setter
    private double y;
    @Setter
    private double z;
    @Setter
    private String dimension;
    private double currentSpeed = 0.0D;
    private double previousSpeed = 0.0D;
    private SpeedMode speedMode = SpeedMode.OFF;

    public EntityBase(@NonNull final UUID uuid, @NonNull final EntityType entityType, final double x,
            final double y, final double z, @NonNull final String dimension) {
        this.uuid = uuid;
        this.entityType = entityType;
        this.updateCoordinates(x, y, z, dimension);
    }

    public void updateCoordinates(final double x, final double y, final double z, @NonNull final String dimension) {
        ScalarMath.requireFinite(x, "x");
        ScalarMath.requireFinite(y, "y");
        ScalarMath.requireFinite(z, "z");
        this.setX(x);
        this.setY(y);
        this.setZ(z);
        this.setDimension(dimension);
    }

    /**
     * Each call moves the old current speed into previousSpeed, so writing the same value twice
     * makes hasSpeedChanged false.
     */
    public void setCurrentSpeed(final double currentSpeed) {
        this.previousSpeed = this.currentSpeed;
        this.currentSpeed = currentSpeed;
    }

    public boolean hasSpeedChanged() {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(this.currentSpeed, this.previousSpeed) != 0;
    }

    protected final void setSpeedModeValue(@NonNull final SpeedMode speedMode) {
        this.speedMode = speedMode;
    }

    public boolean isInitialized() {
        return this.dimension != null;
    }
}
