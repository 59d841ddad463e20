// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector.
package net.minecraft.commands.arguments.selector;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public record EntitySelector(String text) {
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        ServerPlayer self = source.getPlayer();
        return switch (text) {
            case "@a" -> players;
            case "@s" -> self == null ? List.of() : List.of(self);
            // Empty without a player source, while Minecraft measures from the source's position
            // instead.
            case "@p" -> self == null ? List.of() : players.stream()
                    .min(Comparator.comparingDouble(player -> player.distanceTo(self))).stream().toList();
            default -> players.stream().filter(player -> player.getScoreboardName().equals(text)).toList();
        };
    }
}
