// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet: an operator level.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}
