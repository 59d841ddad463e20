// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer. Its tick moves it by the input the
// client sent, then reports the accepted movement through checkMovementStatistics, as vanilla does
// when it accepts a client move.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private int permissionLevel;
    private double walkedDistance;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid, double x, double y, double z,
                        int permissionLevel) {
        super(level, name, uuid, x, y, z);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 moved = getKnownMovement();
        if (moved.lengthSqr() > 0.0) {
            checkMovementStatistics(moved.x, moved.y, moved.z);
        }
    }

    /** Vanilla's movement statistics: here only the walked distance. */
    public void checkMovementStatistics(double deltaX, double deltaY, double deltaZ) {
        walkedDistance += Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
    }

    public double walkedDistance() {
        return walkedDistance;
    }

    public void sendSystemMessage(Component message) {
        // Prints through the server instead of sending a chat packet to the player's client as
        // vanilla does.
        server.show("[chat to " + getScoreboardName() + "] " + message.getString());
    }

    public PermissionSet permissions() {
        return new PermissionSet(permissionLevel);
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissions());
    }
}
