// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext (registry access for commands;
// nothing of it is used here).
package net.minecraft.commands;

public final class CommandBuildContext {
}
