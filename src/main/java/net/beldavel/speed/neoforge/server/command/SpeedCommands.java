/*
 * Registers the /speed command tree and turns each subcommand into calls on one
 * NeoForgeTemporalController. register builds a single SpeedCommands instance holding the
 * controller, and every executor is a method or lambda on it. The on, off, power and warp branches
 * pass through requireUnlockedSpeedForce and act only on the calling player. The potential and
 * force branches accept an optional players selector and report how many players were handled.
 * Every branch except status requires admin permission.
 */
package net.beldavel.speed.neoforge.server.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.beldavel.speed.server.speedster.SpeedsterRuntime;
import net.beldavel.speed.server.speedster.SpeedsterRuntimeSnapshot;
import net.beldavel.speed.server.speedster.SpeedsterState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class SpeedCommands {
    private static final int ADMIN_PERMISSION_LEVEL = 2;

    private final NeoForgeTemporalController controller;

    private SpeedCommands(NeoForgeTemporalController controller) {
        this.controller = controller;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                NeoForgeTemporalController controller) {
        // One instance per registration; its controller field is the only state the executors
        // share.
        SpeedCommands commands = new SpeedCommands(controller);

        // Each subcommand except status carries its own requires(hasAdminAccess), which leaves
        // status open to any source. power accepts only 0.0..1.0 and potential accepts only
        // nonnegative numbers, both checked at parse time. A bare value after potential runs the
        // add executor, so /speed potential 5 adds 5 rather than setting it. The optional targets
        // argument moves potential and force from the caller to the selected players. warp on and
        // warp off share setWarp with a fixed flag.
        dispatcher.register(
                Commands.literal("speed")
                .then(Commands.literal("on")
                        .requires(SpeedCommands::hasAdminAccess)
                        .executes(commands::enableSpeed))
                .then(Commands.literal("off")
                        .requires(SpeedCommands::hasAdminAccess)
                        .executes(commands::disableSpeed))
                .then(Commands.literal("power")
                        .requires(SpeedCommands::hasAdminAccess)
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0, 1.0))
                                .executes(commands::setPower)))
                .then(Commands.literal("potential")
                        .requires(SpeedCommands::hasAdminAccess)
                        .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0))
                                .executes(commands::addSpeedPotentialSelf))
                        .then(Commands.literal("add")
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0))
                                        .executes(commands::addSpeedPotentialSelf)
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(commands::addSpeedPotentialTargets)))
                        )
                        .then(Commands.literal("set")
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(0.0))
                                        .executes(commands::setSpeedPotentialSelf)
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(commands::setSpeedPotentialTargets)))
                        ))
                .then(Commands.literal("force")
                        .requires(SpeedCommands::hasAdminAccess)
                        .then(Commands.literal("unlock")
                                .executes(commands::unlockSpeedForceSelf)
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(commands::unlockSpeedForceTargets)))
                        .then(Commands.literal("lock")
                                .executes(commands::lockSpeedForceSelf)
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(commands::lockSpeedForceTargets))))
                .then(Commands.literal("warp")
                        .requires(SpeedCommands::hasAdminAccess)
                        .then(Commands.literal("on")
                                .executes(context -> commands.setWarp(context, true)))
                        .then(Commands.literal("off")
                                .executes(context -> commands.setWarp(context, false))))
                .then(Commands.literal("status")
                        .executes(commands::status))
        );
    }

    /**
     * Used as the requires predicate, so Brigadier hides the guarded branches from any source that
     * lacks the admin permission.
     */
    private static boolean hasAdminAccess(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_ADMIN);
    }

    /**
     * Turns speed mode on for the caller; returns 0 without touching speed mode when the Speed
     * Force is locked, because requireUnlockedSpeedForce has already called
     * notifySpeedForceLocked.
     */
    private int enableSpeed(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = requireUnlockedSpeedForce(context);
        if (player == null) {
            return 0;
        }

        controller.setSpeedMode(player, true);
        context.getSource().sendSuccess(() -> Component.literal("Base SPEED enabled"), false);
        return 1;
    }

    /**
     * Same lock gate as enableSpeed, then passes false to setSpeedMode; the result is 1 only when
     * that call was made.
     */
    private int disableSpeed(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = requireUnlockedSpeedForce(context);
        if (player == null) {
            return 0;
        }

        controller.setSpeedMode(player, false);
        context.getSource().sendSuccess(() -> Component.literal("Manual speed modes disabled"), false);
        return 1;
    }

    /**
     * Reads the value only after the lock gate, so a locked player gets no power change. The parse
     * range guarantees 0.0 <= power <= 1.0.
     */
    private int setPower(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = requireUnlockedSpeedForce(context);
        if (player == null) {
            return 0;
        }

        double power = DoubleArgumentType.getDouble(context, "value");
        controller.setTargetPower(player, power);
        context.getSource().sendSuccess(() -> Component.literal("Target power: " + power), false);
        return 1;
    }

    /**
     * The self variants here and below call getPlayerOrException, which throws a command syntax
     * error for a non-player source such as the console, so the console must name targets.
     */
    private int addSpeedPotentialSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return addSpeedPotential(context, List.of(context.getSource().getPlayerOrException()));
    }

    private int addSpeedPotentialTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return addSpeedPotential(context, EntityArgument.getPlayers(context, "targets"));
    }

    /**
     * Applies the same amount to each target and keeps the state returned for the last one. The
     * command result is the number of targets, not the number that changed.
     */
    private int addSpeedPotential(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets) {
        double amount = DoubleArgumentType.getDouble(context, "value");
        // Stays null if targets is empty, which makes sendPotentialResult fall back to the count
        // message.
        SpeedsterState lastState = null;

        for (ServerPlayer target : targets) {
            lastState = controller.addSpeedPotential(target, amount);
        }

        sendPotentialResult(context, targets, lastState);
        return targets.size();
    }

    private int setSpeedPotentialSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return setSpeedPotential(context, List.of(context.getSource().getPlayerOrException()));
    }

    private int setSpeedPotentialTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return setSpeedPotential(context, EntityArgument.getPlayers(context, "targets"));
    }

    /**
     * Mirrors addSpeedPotential but sets each target's potential to the value; the parse rule
     * keeps that value at 0 or above.
     */
    private int setSpeedPotential(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets) {
        double potential = DoubleArgumentType.getDouble(context, "value");
        SpeedsterState lastState = null;

        for (ServerPlayer target : targets) {
            lastState = controller.setSpeedPotential(target, potential);
        }

        sendPotentialResult(context, targets, lastState);
        return targets.size();
    }

    private int unlockSpeedForceSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return unlockSpeedForce(context, List.of(context.getSource().getPlayerOrException()));
    }

    private int unlockSpeedForceTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return unlockSpeedForce(context, EntityArgument.getPlayers(context, "targets"));
    }

    /**
     * Counts only targets for which controller.unlockSpeedForce returned true. With three targets
     * and one false result, both the message and the command result are 2.
     */
    private int unlockSpeedForce(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets) {
        int changed = 0;

        for (ServerPlayer target : targets) {
            if (controller.unlockSpeedForce(target)) {
                changed++;
            }
        }

        // Copied into an effectively final local because the message lambda cannot capture
        // changed, which is reassigned in the loop.
        int finalChanged = changed;
        // Passing true lets the server broadcast this success to other admins, unlike the on, off,
        // power and warp replies, which pass false.
        context.getSource().sendSuccess(
                () -> Component.literal("Unlocked Speed Force for " + finalChanged + " player(s)"),
                true
        );

        return changed;
    }

    private int lockSpeedForceSelf(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return lockSpeedForce(context, List.of(context.getSource().getPlayerOrException()));
    }

    private int lockSpeedForceTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return lockSpeedForce(context, EntityArgument.getPlayers(context, "targets"));
    }

    /**
     * Unlike unlock, hands the whole collection to the controller in one call and reports the
     * count it returns. That count is already effectively final, so no copy is needed.
     */
    private int lockSpeedForce(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> targets) {
        int changed = controller.lockSpeedForce(targets);

        context.getSource().sendSuccess(
                () -> Component.literal("Locked Speed Force for " + changed + " player(s)"),
                true
        );

        return changed;
    }

    /**
     * Shared by warp on and warp off, which pass the flag as a constant; a locked player gets
     * result 0 and no warp change.
     */
    private int setWarp(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        ServerPlayer player = requireUnlockedSpeedForce(context);
        if (player == null) {
            return 0;
        }

        controller.setWarpMode(player, enabled);
        context.getSource().sendSuccess(
                () -> Component.literal(enabled ? "Manual WARP enabled" : "Manual WARP disabled"),
                false
        );
        return 1;
    }

    /**
     * Reports state in three stages. A locked player sees only the potential. An unlocked player
     * with no snapshot yet sees a waiting notice. Otherwise the snapshot fields are listed. Each
     * branch returns 1.
     */
    private int status(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        SpeedsterState state = controller.getState(player);
        // Formatted once up front because every branch prints it; 1.5 becomes 1.5000.
        String potential = formatPotential(state.getSpeedPotential());
        if (!state.isSpeedForceUnlocked()) {
            context.getSource().sendSuccess(
                    () -> Component.literal("speedForce=locked, potential=" + potential),
                    false
            );
            return 1;
        }

        // Reached only when the Speed Force is unlocked, so a runtime is looked up or created only
        // for unlocked players.
        SpeedsterRuntime runtime = controller.getOrCreateSpeedster(player);
        SpeedsterRuntimeSnapshot snapshot = runtime.getSnapshot();
        // A null snapshot is reported as waiting for the first server tick, and the command still
        // succeeds rather than failing.
        if (snapshot == null) {
            context.getSource().sendSuccess(
                    () -> Component.literal("speedForce=unlocked, potential=" + potential
                            + ", runtime is waiting for the first server tick"),
                    false
            );
            return 1;
        }

        // forcedWarp is read from the runtime at this moment, while the other values come from the
        // stored snapshot.
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "speedForce=unlocked, effectiveMode=" + snapshot.speedMode()
                                + ", selectedMode=" + snapshot.selectedMode()
                                + ", targetPower=" + snapshot.targetPower()
                                + ", power=" + snapshot.currentPower()
                                + ", speed=" + snapshot.currentSpeedKmh()
                                + " km/h, movement=" + snapshot.movementSpeedKmh()
                                + " km/h, potential=" + potential
                                + ", maxSpeed=" + snapshot.maxSpeedKmh()
                                + " km/h, warp=" + snapshot.warpActive()
                                + ", forcedWarp=" + runtime.isWarpForced()
                                + ", fieldRate=" + snapshot.fieldRate()
                                + ", fieldRadius=" + snapshot.fieldRadius()
                ),
                false
        );
        return 1;
    }

    /**
     * Returns the calling player when the Speed Force is unlocked, or null after calling
     * notifySpeedForceLocked; callers must treat null as already reported and return 0. Throws for
     * a non-player source before any check.
     */
    private ServerPlayer requireUnlockedSpeedForce(CommandContext<CommandSourceStack> context)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        if (controller.isSpeedForceUnlocked(player)) {
            return player;
        }

        controller.notifySpeedForceLocked(player);
        return null;
    }

    /**
     * With exactly one target and a known state, names that player and prints the resulting
     * potential. Otherwise, including an empty selection, it reports only the target count.
     */
    private static void sendPotentialResult(CommandContext<CommandSourceStack> context,
                                            Collection<ServerPlayer> targets,
                                            SpeedsterState lastState) {
        if (targets.size() == 1 && lastState != null) {
            ServerPlayer target = targets.iterator().next();
            String potential = formatPotential(lastState.getSpeedPotential());
            context.getSource().sendSuccess(
                    () -> Component.literal(target.getScoreboardName() + " speed potential: " + potential),
                    true
            );
            return;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("Updated speed potential for " + targets.size() + " player(s)"),
                true
        );
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot whatever the server locale; 0.33333 prints as
     * 0.3333 and 2.0 as 2.0000.
     */
    private static String formatPotential(double potential) {
        return String.format(Locale.ROOT, "%.4f", potential);
    }
}
