// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one overworld, its players, commands
// and recipes. The stand-in game (standin.Game) drives its ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Commands commands = new Commands();
    private final Consumer<String> output;

    public MinecraftServer(Path worldFolder, Map<BlockPos, BlockState> blocks, Consumer<String> output) {
        this.output = output;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, blocks, worldFolder.resolve("data"));
    }

    /** Runs a task on this side's main thread; the stand-in game runs on it already. */
    public void execute(Runnable task) {
        task.run();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Ticks the world once: every entity, then entity tracking. */
    public void tickChildren() {
        overworld.tickEntities();
        overworld.getChunkSource().updateTracking();
    }

    /** Prints a line as the game shows it. */
    public void show(String line) {
        output.accept(line);
    }
}
