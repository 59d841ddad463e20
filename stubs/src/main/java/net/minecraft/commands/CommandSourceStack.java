// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, with which
// operator level, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Ignores broadcastToAdmins, while Minecraft also shows the message to other operators
        // when it is set.
        show(message.get());
    }

    public void sendFailure(Component message) {
        // Prefixes the text, while Minecraft colours a failure red.
        show(Component.literal("[error] " + message.getString()));
    }

    private void show(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.show(message.getString());
        }
    }
}
