/*
 * Runs the server side of the speedster system as one shared instance that keeps a runtime per
 * online player, keyed by UUID. Each server tick first moves every runtime to its player's
 * position, then ticks it with the player's saved state, passes the snapshot through the sonic
 * boom service and applies movement attributes. It then rebuilds the temporal field registry and
 * syncs to clients. Control commands write the persisted state first and then copy it into the
 * runtime. After each tick, pending potential gains and saved data are flushed on their own
 * schedules.
 */
package net.beldavel.speed.neoforge.server.temporal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.beldavel.speed.common.speed.SpeedFormulas;
import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.common.speed.SpeedsterConfig;
import net.beldavel.speed.common.temporal.TemporalConfig;
import net.beldavel.speed.neoforge.extension.common.TemporalRuntimeHolder;
import net.beldavel.speed.neoforge.network.ServerPacketTransport;
import net.beldavel.speed.neoforge.network.payload.c2s.SpeedControlPayload;
import net.beldavel.speed.neoforge.server.config.SpeedServerConfig;
import net.beldavel.speed.neoforge.server.movement.SpeedMovementAttributes;
import net.beldavel.speed.neoforge.server.movement.SpeedStepSystem;
import net.beldavel.speed.neoforge.server.progression.SpeedPotentialFlushScheduler;
import net.beldavel.speed.neoforge.server.progression.SpeedPotentialProgressTracker;
import net.beldavel.speed.neoforge.server.save.SpeedSavedData;
import net.beldavel.speed.neoforge.server.save.SpeedSavedDataFlushCoordinator;
import net.beldavel.speed.neoforge.server.sonic.SonicBoomService;
import net.beldavel.speed.neoforge.server.sync.TemporalStateSynchronizer;
import net.beldavel.speed.server.persistence.SpeedsterStateStore;
import net.beldavel.speed.server.progression.SpeedPotentialProgression;
import net.beldavel.speed.server.runtime.TemporalField;
import net.beldavel.speed.server.speedster.SpeedsterRuntime;
import net.beldavel.speed.server.speedster.SpeedsterRuntimeSnapshot;
import net.beldavel.speed.server.speedster.SpeedsterState;
import net.beldavel.speed.server.temporal.TemporalFieldRegistry;
import net.beldavel.speed.server.temporal.TemporalRuntime;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;

public final class NeoForgeTemporalController implements TemporalEntityAccess {

    /**
     * The only instance, since the constructor is private; every caller shares the same runtime
     * map and field registry.
     */
    public static final NeoForgeTemporalController INSTANCE = new NeoForgeTemporalController();
    private static final double CHUNK_SIZE_BLOCKS = 16.0;
    /**
     * One block per tick at 20 ticks per second is 20 m/s, which is 72 km/h; for example 0.5
     * blocks per tick gives 36 km/h.
     */
    private static final double BLOCKS_PER_TICK_TO_KMH = 72.0;
    /**
     * Length of one server tick at 20 ticks per second, passed to each runtime tick as elapsed
     * time.
     */
    private static final double SERVER_TICK_SECONDS = 0.05;

    private final TemporalConfig temporalConfig = TemporalConfig.DEFAULT;
    private final SpeedsterConfig speedsterConfig = SpeedsterConfig.DEFAULT;
    /**
     * Cleared and refilled from every runtime at the end of each server tick, so removals made
     * between ticks only last until the next rebuild.
     */
    private final TemporalFieldRegistry fields = new TemporalFieldRegistry();
    private final TemporalRuntime temporalRuntime = new TemporalRuntime(fields);
    private final TemporalStateSynchronizer stateSynchronizer = new TemporalStateSynchronizer(fields, temporalRuntime);
    private final SpeedStepSystem speedStepSystem = new SpeedStepSystem();
    private final SonicBoomService sonicBoomService = new SonicBoomService();
    private final SpeedPotentialProgressTracker progressTracker = new SpeedPotentialProgressTracker();
    private final SpeedPotentialFlushScheduler progressFlushScheduler = new SpeedPotentialFlushScheduler();
    private final SpeedSavedDataFlushCoordinator savedDataFlushCoordinator = new SpeedSavedDataFlushCoordinator();
    /**
     * Created lazily by getOrCreateSpeedster and removed only on logout or server stop; locked
     * players keep their entry.
     */
    private final Map<UUID, SpeedsterRuntime> speedsters = new HashMap<>();

    private NeoForgeTemporalController() {
    }

    /**
     * Must be called before ticking so the synchronizer and sonic boom service can send packets.
     */
    public void configurePacketTransport(ServerPacketTransport packetTransport) {
        stateSynchronizer.configurePacketTransport(packetTransport);
        sonicBoomService.configurePacketTransport(packetTransport);
    }

    public void tick(MinecraftServer server) {
        prepareServerTick(server);
    }

    /**
     * The coordinator's tick counter advances before any flush. A due progress flush can mark data
     * pending, so the disk flush on the same tick writes it.
     */
    public void afterServerTick(MinecraftServer server) {
        savedDataFlushCoordinator.advanceTick();
        if (progressFlushScheduler.advanceTick()) {
            flushAllSpeedPotentialProgress(server);
        }
        flushPendingSavedDataToDisk(server);
    }

    public void beforePlayerTick(ServerPlayer player) {
        // The runtime is passed in and created on first use, so a player gets a runtime on their
        // first tick.
        speedStepSystem.beforePlayerTick(player, getOrCreateSpeedster(player));
    }

    public void afterPlayerTick(ServerPlayer player) {
        speedStepSystem.afterPlayerTick(player);
        speedStepSystem.applyMobRepulsion(player, getOrCreateSpeedster(player));
    }

    /**
     * Progress is flushed first, while the player can still reach the server's save store. After
     * that the runtime, sonic boom state and field entry are dropped.
     */
    public void playerLoggedOut(ServerPlayer player) {
        flushSpeedPotentialProgress(player);
        speedStepSystem.disable(player);
        UUID playerUuid = player.getUUID();
        speedsters.remove(playerUuid);
        sonicBoomService.remove(playerUuid);
        fields.remove(playerUuid);
    }

    public void playerStartedTracking(ServerPlayer player, Entity target) {
        // Refreshed before sending so the viewer receives a rate computed from the target's
        // current position and speed.
        refreshEntityRuntime(target);
        stateSynchronizer.sendEntityRate(player, target, getOwnRate(target));

        if (target instanceof ServerPlayer trackedPlayer) {
            SpeedsterRuntime runtime = speedsters.get(trackedPlayer.getUUID());
            // A player without a runtime is sent a null snapshot.
            stateSynchronizer.sendSpeedsterAirState(player, trackedPlayer, runtime == null ? null : runtime.getSnapshot());
        }
    }

    public void playerStoppedTracking(ServerPlayer player, Entity target) {
        // A rate of 1.0 restores normal time for the viewer once the entity leaves tracking.
        stateSynchronizer.sendEntityRate(player, target, 1.0);

        if (target instanceof ServerPlayer trackedPlayer) {
            stateSynchronizer.sendInactiveSpeedsterAirState(player, trackedPlayer);
        }
    }

    public void serverStopped(MinecraftServer server) {
        // The save store is only touched when the overworld exists. Pending is marked so the
        // forced flush writes the final state; in-memory state is cleared in both cases.
        if (server.overworld() != null) {
            flushAllSpeedPotentialProgress(server);
            savedDataFlushCoordinator.markPending();
            forceFlushPendingSavedDataToDisk(server);
        }

        savedDataFlushCoordinator.clear();
        progressFlushScheduler.reset();
        progressTracker.clear();
        speedStepSystem.clear();
        speedsters.clear();
        sonicBoomService.clear();
        stateSynchronizer.clear();
        fields.clear();
    }

    public SpeedsterRuntime getOrCreateSpeedster(ServerPlayer player) {
        UUID playerUuid = player.getUUID();
        // The saved state is loaded or created before the runtime, so a new runtime starts from
        // the saved controls; an existing runtime is returned unchanged.
        SpeedsterState state = stateStore(player).getOrCreate(playerUuid);
        return speedsters.computeIfAbsent(playerUuid, ignored -> createSpeedsterRuntime(player, state));
    }

    public SpeedsterState getState(ServerPlayer player) {
        return stateStore(player).getOrCreate(player.getUUID());
    }

    public static boolean isDropOrExperience(Entity entity) {
        return entity instanceof ItemEntity || entity instanceof ExperienceOrb;
    }

    @Override
    public boolean isUnaffected(Entity entity) {
        return isDropOrExperience(entity);
    }

    /**
     * Item drops and experience orbs are skipped, as are entities not on a server level.
     */
    public void refreshEntityRuntime(Entity entity) {
        if (isDropOrExperience(entity)) {
            return;
        }

        if (!(entity.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        updateRuntimeState(entity, serverLevel, runtimeFor(entity));
    }

    @Override
    public void updateRuntimeState(Entity entity, ServerLevel serverLevel, TemporalField runtime) {
        // The dimension string is stored with the coordinates, presumably so positions in
        // different dimensions can be told apart.
        runtime.updateCoordinates(entity.getX(), entity.getY(), entity.getZ(), serverLevel.dimension().identifier().toString());

        // For players only the position is updated; their speed comes from their own runtime tick.
        if (entity instanceof ServerPlayer) {
            return;
        }

        // Speed in km/h is the per-tick movement length times 72, for example 0.25 blocks per tick
        // gives 18 km/h.
        runtime.setCurrentSpeed(entity.getDeltaMovement().length() * BLOCKS_PER_TICK_TO_KMH);
    }

    @Override
    public double getOwnRate(Entity entity) {
        // Exempt entities and entities off a server level run at normal rate 1.0 without looking
        // up a runtime.
        if (isDropOrExperience(entity)) {
            return 1.0;
        }

        if (!(entity.level() instanceof ServerLevel)) {
            return 1.0;
        }

        return runtimeFor(entity).getOwnRate();
    }

    private void prepareServerTick(MinecraftServer server) {
        // The field radius is capped at the view distance in blocks, for example 12 chunks gives
        // 192 blocks.
        TemporalConfig serverConfig = temporalConfig.withMaxFieldRadius(server.getPlayerList().getViewDistance() * CHUNK_SIZE_BLOCKS);

        // Every position is updated in a separate pass before any runtime ticks. Runtimes whose
        // player is not in the player list are skipped.
        for (Map.Entry<UUID, SpeedsterRuntime> entry : speedsters.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }

            entry.getValue().updateCoordinates(player.getX(), player.getY(), player.getZ(), player.level().dimension().identifier().toString());
        }

        for (Map.Entry<UUID, SpeedsterRuntime> entry : speedsters.entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }

            SpeedsterRuntime runtime = entry.getValue();
            SpeedsterState state = getState(player);
            // Forced warp is refreshed only while the Speed Force is unlocked and is cleared
            // otherwise.
            if (state.isSpeedForceUnlocked()) {
                runtime.refreshWarpForced();
            } else {
                runtime.setWarpForced(false);
            }

            SpeedsterRuntimeSnapshot snapshot = runtime.tick(state, serverConfig, speedsterConfig, SERVER_TICK_SECONDS, player.isSprinting());
            // The sonic boom service may replace the snapshot, and the replaced snapshot is the
            // one used for movement attributes.
            snapshot = sonicBoomService.applyTransition(player, runtime, state, speedsterConfig, snapshot);
            SpeedMovementAttributes.update(player, snapshot);
        }

        fields.clear();
        // Every runtime in the map is re-added, including ones whose player was skipped above.
        for (SpeedsterRuntime runtime : speedsters.values()) {
            fields.put(runtime);
        }

        // This controller is passed as the TemporalEntityAccess the synchronizer uses for
        // non-player entities.
        stateSynchronizer.sync(server, serverConfig, speedsters, this);
    }

    @Override
    public TemporalField runtimeFor(Entity entity) {
        // Players get their speedster runtime, created if needed. Other entities must carry a
        // runtime through TemporalRuntimeHolder, otherwise this throws, so callers filter out
        // drops first.
        if (entity instanceof ServerPlayer player) {
            return getOrCreateSpeedster(player);
        }

        if (entity instanceof TemporalRuntimeHolder runtimeHolder) {
            return runtimeHolder.speed$getTemporalRuntime();
        }

        throw new IllegalStateException("Entity is missing temporal runtime state: " + entity.getClass().getName());
    }

    public void applySpeedControl(ServerPlayer player, SpeedControlPayload payload) {
        // A null payload or action is ignored without a message.
        if (payload == null || payload.action() == null) {
            return;
        }

        if (!isSpeedForceUnlocked(player)) {
            notifySpeedForceLocked(player);
            return;
        }

        switch (payload.action()) {
            case TOGGLE_SPEED -> toggleSpeedMode(player);
            case TOGGLE_WARP -> toggleWarpMode(player);
            case TARGET_POWER -> {
                double value = payload.value();
                // Power outside 0 to 1, NaN or infinity is dropped silently; for example 1.5
                // changes nothing.
                if (Double.isFinite(value) && value >= 0.0 && value <= 1.0) {
                    setTargetPower(player, value);
                }
            }
        }
    }

    public void toggleSpeedMode(ServerPlayer player) {
        if (!isSpeedForceUnlocked(player)) {
            notifySpeedForceLocked(player);
            return;
        }

        SpeedsterState state = stateStore(player).update(player.getUUID(), current -> {
            // Whether the mode is being enabled is read before the toggle, so power is only
            // ensured when switching on from OFF.
            boolean enabling = current.getSelectedMode() == SpeedMode.OFF;
            SpeedsterState updated = current.toggleSpeedMode();
            return enabling ? ensureActivePower(updated) : updated;
        });
        // The runtime takes its controls from the state the store returned, so runtime and saved
        // state match.
        applySavedControls(getOrCreateSpeedster(player), state);
    }

    public void toggleWarpMode(ServerPlayer player) {
        if (!isSpeedForceUnlocked(player)) {
            notifySpeedForceLocked(player);
            return;
        }

        SpeedsterState state = stateStore(player).update(player.getUUID(), current -> {
            // Enabling warp calls ensureActivePower, which leaves power unchanged while the
            // selected mode is OFF.
            boolean enabling = !current.isManualWarpEnabled();
            SpeedsterState updated = current.toggleManualWarp();
            return enabling ? ensureActivePower(updated) : updated;
        });
        applySavedControls(getOrCreateSpeedster(player), state);
    }

    public void setSpeedMode(ServerPlayer player, boolean enabled) {
        if (!isSpeedForceUnlocked(player)) {
            notifySpeedForceLocked(player);
            return;
        }

        SpeedsterState state = stateStore(player).update(player.getUUID(), current -> {
            SpeedsterState updated = enabled
                    ? current.withModeSelection(true, false)
                    : current.withModeSelection(false, false);
            return enabled ? ensureActivePower(updated) : updated;
        });
        applySavedControls(getOrCreateSpeedster(player), state);
    }

    public void setTargetPower(ServerPlayer player, double power) {
        if (!isSpeedForceUnlocked(player)) {
            notifySpeedForceLocked(player);
            return;
        }

        SpeedsterState state = stateStore(player).update(player.getUUID(), current -> current.withTargetPower(power));
        // The runtime gets the power the state stored, not the raw argument.
        getOrCreateSpeedster(player).setTargetPower(state.getTargetPower());
    }

    public void setWarpMode(ServerPlayer player, boolean enabled) {
        if (!isSpeedForceUnlocked(player)) {
            notifySpeedForceLocked(player);
            return;
        }

        SpeedsterState state = stateStore(player).update(player.getUUID(), current -> {
            SpeedsterState updated = current.withManualWarpEnabled(enabled);
            return enabled ? ensureActivePower(updated) : updated;
        });
        applySavedControls(getOrCreateSpeedster(player), state);
    }

    public SpeedsterState addSpeedPotential(ServerPlayer player, double amount) {
        // Rejects NaN, infinity and negatives before touching the store.
        if (!Double.isFinite(amount) || amount < 0.0) {
            throw new IllegalArgumentException("amount must be finite and non-negative");
        }

        SpeedsterState state = stateStore(player).update(
                player.getUUID(),
                current -> current.withSpeedPotential(current.getSpeedPotential() + amount)
        );
        // Marks data pending for the regular disk flush after the tick instead of writing now.
        savedDataFlushCoordinator.markPending();
        return state;
    }

    public SpeedsterState setSpeedPotential(ServerPlayer player, double potential) {
        if (!Double.isFinite(potential) || potential < 0.0) {
            throw new IllegalArgumentException("potential must be finite and non-negative");
        }

        // Tracked but unsaved gains are drained first, so the set value replaces them and a later
        // flush cannot add them on top.
        drainSpeedPotentialProgress(player);
        SpeedsterState state = stateStore(player).update(
                player.getUUID(),
                current -> current.withSpeedPotential(potential)
        );
        savedDataFlushCoordinator.markPending();
        return state;
    }

    public boolean isSpeedForceUnlocked(ServerPlayer player) {
        return isSpeedForceControlAllowed(getState(player));
    }

    public boolean unlockSpeedForce(ServerPlayer player) {
        SpeedsterState current = getState(player);
        // Returns false without messaging or saving when the player is already unlocked.
        if (current.isSpeedForceUnlocked()) {
            return false;
        }

        SpeedsterState unlocked = stateStore(player).update(player.getUUID(), SpeedsterState::unlockSpeedForce);
        applySavedControls(getOrCreateSpeedster(player), unlocked);
        player.sendSystemMessage(Component.translatable("message.speed.speed_force.unlocked"));
        savedDataFlushCoordinator.markPending();
        return true;
    }

    public boolean lockSpeedForce(ServerPlayer player) {
        // The single-player variant writes to disk at once.
        boolean changed = lockSpeedForceWithoutDiskFlush(player);
        forceFlushPendingSavedDataToDisk(player.level().getServer());
        return changed;
    }

    public int lockSpeedForce(Iterable<ServerPlayer> players) {
        // The server comes from the first player, and one forced flush covers the whole batch; an
        // empty iterable returns 0 and writes nothing.
        MinecraftServer server = null;
        int changed = 0;
        for (ServerPlayer player : players) {
            if (server == null) {
                server = player.level().getServer();
            }
            if (lockSpeedForceWithoutDiskFlush(player)) {
                changed++;
            }
        }
        if (server != null) {
            forceFlushPendingSavedDataToDisk(server);
        }
        return changed;
    }

    private boolean lockSpeedForceWithoutDiskFlush(ServerPlayer player) {
        // Gains are saved before the unlock check, so they are kept even when the player is
        // already locked.
        drainSpeedPotentialProgress(player);
        SpeedsterState current = getState(player);
        if (!current.isSpeedForceUnlocked()) {
            return false;
        }

        SpeedsterState locked = stateStore(player).update(player.getUUID(), SpeedsterState::lockSpeedForce);
        SpeedsterRuntime runtime = getOrCreateSpeedster(player);
        // The runtime is disabled and its resulting snapshot applied, so movement attributes drop
        // back at once rather than on the next tick.
        SpeedsterRuntimeSnapshot snapshot = runtime.disableSpeedForce(locked);
        SpeedMovementAttributes.update(player, snapshot);
        speedStepSystem.disable(player);
        sonicBoomService.remove(player.getUUID());
        // The field entry returns at the next tick's rebuild because the runtime stays in the map,
        // presumably in its disabled state.
        fields.remove(player.getUUID());
        savedDataFlushCoordinator.markPending();
        return true;
    }

    public void notifySpeedForceLocked(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable("message.speed.speed_force.locked"));
    }

    public void recordSpeedPotentialMovement(ServerPlayer player, double deltaX, double deltaZ) {
        // Movement while riding another entity earns no potential.
        if (player.isPassenger()) {
            return;
        }

        SpeedsterState state = getState(player);
        progressTracker.recordMovement(player, state, getOrCreateSpeedster(player), deltaX, deltaZ);
    }

    private void flushSpeedPotentialProgress(ServerPlayer player) {
        drainSpeedPotentialProgress(player);
        forceFlushPendingSavedDataToDisk(player.level().getServer());
    }

    private void drainSpeedPotentialProgress(ServerPlayer player) {
        double gain = progressTracker.drain(player.getUUID());
        // The negated comparison also rejects NaN. A player detached from its server is skipped,
        // since stateStore would throw.
        if (!(gain > 0.0) || player.level().getServer() == null) {
            return;
        }

        if (persistSpeedPotentialGain(stateStore(player), player.getUUID(), gain, SpeedServerConfig.maximumSpeedPotential())) {
            savedDataFlushCoordinator.markPending();
        }
    }

    private void flushAllSpeedPotentialProgress(MinecraftServer server) {
        SpeedsterStateStore saves = stateStore(server);
        // Drains gains for every tracked UUID, including players who are no longer online.
        for (Map.Entry<UUID, Double> entry : progressTracker.drainAll().entrySet()) {
            if (persistSpeedPotentialGain(saves, entry.getKey(), entry.getValue(), SpeedServerConfig.maximumSpeedPotential())) {
                savedDataFlushCoordinator.markPending();
            }
        }
    }

    private void flushPendingSavedDataToDisk(MinecraftServer server) {
        // The coordinator decides whether anything is pending and due; the forced variant below is
        // used on logout, lock and stop.
        savedDataFlushCoordinator.flush(() -> SpeedSavedData.flushToDisk(server));
    }

    private void forceFlushPendingSavedDataToDisk(MinecraftServer server) {
        savedDataFlushCoordinator.forceFlush(() -> SpeedSavedData.flushToDisk(server));
    }

    private static boolean persistSpeedPotentialGain(
            SpeedsterStateStore saves,
            UUID playerUuid,
            double gain,
            double maximumSpeedPotential
    ) {
        // Zero, negative, NaN and infinite gains are ignored.
        if (gain <= 0.0 || !Double.isFinite(gain)) {
            return false;
        }

        SpeedsterState current = saves.getOrCreate(playerUuid);
        // The next potential is computed with the configured maximum; at the maximum it equals the
        // current value, so nothing is written and false is returned.
        double nextPotential = SpeedPotentialProgression.calculateNextPotential(current.getSpeedPotential(), gain, maximumSpeedPotential);
        if (Double.compare(nextPotential, current.getSpeedPotential()) == 0) {
            return false;
        }
        // Returns true only on a real change, so callers mark data pending only then.
        saves.update(playerUuid, state -> state.withSpeedPotential(nextPotential));
        return true;
    }

    private SpeedsterStateStore stateStore(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Fails fast when the player has no server, rather than reading a store it cannot reach.
        if (server == null) {
            throw new IllegalStateException("Server player is detached from its server");
        }
        return stateStore(server);
    }

    private SpeedsterStateStore stateStore(MinecraftServer server) {
        return SpeedSavedData.get(server).stateStore();
    }

    private SpeedsterRuntime createSpeedsterRuntime(ServerPlayer player, SpeedsterState state) {
        // The runtime starts at the player's current position and dimension.
        SpeedsterRuntime runtime = new SpeedsterRuntime(
                player.getUUID(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.level().dimension().identifier().toString()
        );
        applySavedControls(runtime, state);
        return runtime;
    }

    private void applySavedControls(SpeedsterRuntime runtime, SpeedsterState state) {
        // Locked state disables the runtime and skips power and mode.
        if (!state.isSpeedForceUnlocked()) {
            runtime.disableSpeedForce(state);
            return;
        }

        // Power is set before the mode selection is applied.
        runtime.setTargetPower(state.getTargetPower());
        runtime.applyModeSelection(state);
    }

    static SpeedsterState ensureActivePower(SpeedsterState state) {
        // Unchanged when the mode is OFF or power is already above zero; otherwise power goes to
        // the maximum, for example enabling speed at power 0 gives MAX_POWER.
        if (state.getSelectedMode() == SpeedMode.OFF || state.getTargetPower() > 0.0) {
            return state;
        }
        return state.withTargetPower(SpeedFormulas.MAX_POWER);
    }

    /**
     * Control is allowed exactly when the Speed Force is unlocked.
     */
    static boolean isSpeedForceControlAllowed(SpeedsterState state) {
        return state.isSpeedForceUnlocked();
    }
}
