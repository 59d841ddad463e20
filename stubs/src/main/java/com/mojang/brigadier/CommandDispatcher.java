// Stand-in for Mojang's Brigadier: CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the first child that parses through to an executable node, while Brigadier parses every
 * relevant child, keeps the best parse and follows redirects and forks, none of which this stub
 * does.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the command to the root, merging it with an already registered literal of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node already in the tree when the name was taken, while Brigadier's register
        // returns the newly built node.
        return root.getChild(node.getName()) instanceof LiteralCommandNode<S> merged ? merged : node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = walk(root, reader, source, arguments);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Matches the input from the reader's cursor against the children of the node (literals first,
     * then arguments, skipping children the source cannot use) and returns the executable node that
     * ends the input; parsed arguments are added to the map.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source,
                                Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            throw incomplete(reader);
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (boolean literals : new boolean[] {true, false}) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode<S> != literals || !child.canUse(source)) {
                    continue;
                }
                reader.setCursor(start);
                Map<String, Object> childArguments = new HashMap<>(arguments);
                try {
                    if (!child.parse(reader, childArguments)) {
                        continue;
                    }
                    CommandNode<S> end = child;
                    if (reader.canRead()) {
                        if (reader.peek() != ' ') {
                            throw new CommandSyntaxException(
                                    "Expected whitespace to end one argument, but found trailing data",
                                    reader.getString(), reader.getCursor());
                        }
                        reader.skip();
                        end = walk(child, reader, source, childArguments);
                    } else if (child.getCommand() == null) {
                        throw incomplete(reader);
                    }
                    arguments.putAll(childArguments);
                    return end;
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                }
            }
        }
        if (error != null) {
            throw error;
        }
        reader.setCursor(start);
        throw incomplete(reader);
    }

    private static CommandSyntaxException incomplete(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor());
    }
}
