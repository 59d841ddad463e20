// Stand-in for Minecraft's net.minecraft.server.permissions.Permission: an operator level requirement.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
