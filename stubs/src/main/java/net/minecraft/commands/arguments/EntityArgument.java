// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityArgument: a player name or the
// selectors @s, @a and @p.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        Collection<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        // Only a plain name or @s, @a and @p pass in this stub; Minecraft's player argument also
        // takes @r and bracketed selector arguments.
        if (text.isEmpty() || text.startsWith("@") && !text.matches("@[sap]")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid name or selector '" + text + "'", reader.getString(), start);
        }
        return new EntitySelector(text);
    }
}
