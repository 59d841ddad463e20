/*
 * Persists speedster states as overworld saved data, converting between NBT and
 * SpeedsterSaveSnapshot through a codec. Loading checks the schema version and the Speedsters
 * list. A problem with the whole file yields a rejected instance whose get, stateStore and save
 * all throw, so the file on disk is left untouched. Bad individual entries are skipped or fall
 * back to defaults with a warning. Files with an older schema are marked dirty so the next save
 * rewrites them in the current layout. flushToDisk forces an immediate write and reports failure
 * as false.
 */
package net.beldavel.speed.neoforge.server.save;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.server.config.SpeedServerConfig;
import net.beldavel.speed.server.persistence.SpeedsterSaveSchema;
import net.beldavel.speed.server.persistence.SpeedsterSaveSnapshot;
import net.beldavel.speed.server.persistence.SpeedsterStateStore;
import net.beldavel.speed.server.speedster.SpeedsterState;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;

public final class SpeedSavedData extends SavedData {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Must stay equal to SpeedSavedDataPathAdapter.ID, whose isSpeedId checks the same namespace
     * and path.
     */
    private static final String ID = "speed_speedsters";

    private static final String VERSION = "SchemaVersion";

    private static final String LIST = "Speedsters";

    /**
     * load reports a bad file by returning a rejected instance rather than failing; saveTag throws
     * for such an instance.
     */
    private static final Codec<SpeedSavedData> CODEC = CompoundTag.CODEC.xmap(
            SpeedSavedData::load,
            SpeedSavedData::saveTag
    );

    private static final SavedDataType<SpeedSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("speed", ID),
            SpeedSavedData::new,
            CODEC,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );

    private final SpeedsterStateStore store;
    /**
     * Non-null only for a rejected load. It holds the reason that ensureSupported throws.
     */
    private final String rejection;

    private SpeedSavedData() {
        // The store receives setDirty, so state changes can mark this data for saving.
        this.store = new SpeedsterStateStore(SpeedServerConfig::createDefaultState, this::setDirty);
        this.rejection = null;
    }

    private SpeedSavedData(SpeedsterSaveSnapshot snapshot) {
        // Builds the normal, writable store first, then fills it from the loaded snapshot.
        this();
        store.restore(snapshot);
    }

    private SpeedSavedData(String rejection) {
        // A rejected instance gets a bare store with no default factory and no dirty callback.
        // Callers never reach it because ensureSupported throws first.
        this.store = new SpeedsterStateStore();
        this.rejection = rejection;
    }

    public static SpeedSavedData get(MinecraftServer server) {
        // computeIfAbsent either loads the file through CODEC or builds an empty instance. After a
        // rejected load, every call throws IllegalStateException.
        SpeedSavedData data = server.overworld().getDataStorage().computeIfAbsent(TYPE);
        data.ensureSupported();

        return data;
    }

    public SpeedsterStateStore stateStore() {
        ensureSupported();
        return store;
    }

    public static boolean flushToDisk(MinecraftServer server) {
        try {
            SpeedSavedData data = get(server);
            // Marking the data dirty makes the save include it even when nothing changed. Any
            // RuntimeException, including a rejection thrown by get, is logged and reported as
            // false.
            data.setDirty();
            server.overworld().getDataStorage().saveAndJoin();
            return true;
        } catch (RuntimeException exception) {
            LOG.error("Could not flush Speed saved data", exception);
            return false;
        }
    }

    private CompoundTag saveTag() {
        // Throwing here keeps a rejected instance from replacing the file on disk with an empty
        // list.
        ensureSupported();

        CompoundTag tag = new CompoundTag();
        SpeedsterSaveSnapshot snapshot = store.snapshot();
        tag.putInt(VERSION, snapshot.schemaVersion());

        ListTag list = new ListTag();

        for (SpeedsterState state : snapshot.speedsters()) {
            CompoundTag entry = new CompoundTag();
            entry.put(
                    "AccountUuid",
                    new IntArrayTag(UUIDUtil.uuidToIntArray(state.getAccountUuid()))
            );

            entry.putDouble("SpeedPotential", state.getSpeedPotential());
            entry.putDouble("Acceleration", state.getAcceleration());
            entry.putDouble("Control", state.getControl());
            entry.putBoolean("BaseSpeedEnabled", state.isBaseSpeedEnabled());
            entry.putBoolean("ManualWarpEnabled", state.isManualWarpEnabled());
            entry.putDouble("TargetPower", state.getTargetPower());
            entry.putBoolean("SpeedForceUnlocked", state.isSpeedForceUnlocked());
            list.add(entry);
        }

        tag.put(LIST, list);
        return tag;
    }

    private static SpeedSavedData load(CompoundTag tag) {
        // A missing or non-numeric version rejects the whole file instead of guessing a schema.
        if (tag.getInt(VERSION).isEmpty()) {
            return reject("Speed save is missing a numeric SchemaVersion field");
        }

        // The -1 fallback cannot be reached after the check above.
        int version = tag.getIntOr(VERSION, -1);
        if (!SpeedsterSaveSchema.isSupported(version)) {
            return reject("Unsupported Speed save schema version " + version);
        }

        Tag raw = tag.get(LIST);
        if (!(raw instanceof ListTag list)) {
            return reject("Speed save is missing the required Speedsters list");
        }

        List<SpeedsterState> states = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();

        for (int index = 0; index < list.size(); index++) {
            // A list element that is not a compound becomes an empty compound, which then fails
            // the UUID check and is skipped.
            CompoundTag entry = list.getCompoundOrEmpty(index);
            UUID id = uuid(entry, index);
            // Entries without a valid UUID are skipped. For a repeated UUID, only the first entry
            // is kept.
            if (id != null && seen.add(id)) {
                boolean baseSpeedEnabled;
                boolean manualWarpEnabled;

                // Version 1 stored a single SelectedMode, which is mapped onto the two flags. OFF
                // clears both, WARP sets both, and any other mode sets base speed only.
                if (version == 1) {
                    SpeedMode mode = mode(entry, id);
                    baseSpeedEnabled = mode != SpeedMode.OFF;
                    manualWarpEnabled = mode == SpeedMode.WARP;
                } else {
                    baseSpeedEnabled = bool(entry, "BaseSpeedEnabled", false, id);
                    manualWarpEnabled = bool(entry, "ManualWarpEnabled", false, id);
                }

                states.add(new SpeedsterState(
                        id,
                        nonnegative(entry, "SpeedPotential", SpeedsterState.DEFAULT_SPEED_POTENTIAL, id),
                        nonnegative(entry, "Acceleration", SpeedsterState.DEFAULT_ACCELERATION, id),
                        nonnegative(entry, "Control", SpeedsterState.DEFAULT_CONTROL, id),
                        baseSpeedEnabled,
                        manualWarpEnabled,
                        power(entry, id),
                        version <= 2
                        || bool(entry, "SpeedForceUnlocked", false, id)
                ));
            }
        }

        SpeedSavedData data = new SpeedSavedData(new SpeedsterSaveSnapshot(states));
        // Older schemas are marked dirty so the next save upgrades the file to the current
        // version.
        if (version < SpeedsterSaveSchema.CURRENT_VERSION) {
            data.setDirty();
        }
        return data;
    }

    private static SpeedSavedData reject(String reason) {
        // The returned instance refuses to save, so the original file stays on disk.
        LOG.error("{}. The file will not be overwritten.", reason);
        return new SpeedSavedData(reason);
    }

    private static UUID uuid(CompoundTag tag, int index) {
        try {
            Tag raw = tag.get("AccountUuid");
            // Only an int array of exactly four values is accepted. Any other tag, or an exception
            // while converting, leads to a warning and null.
            if (raw instanceof IntArrayTag value && value.size() == 4) {
                return UUIDUtil.uuidFromIntArray(value.getAsIntArray());
            }
        } catch (RuntimeException ignored) {
        }
        LOG.warn("Skipping Speed speedster at index {} without a valid AccountUuid", index);
        return null;
    }

    private static double nonnegative(CompoundTag tag, String key, double fallback, UUID id) {
        Optional<Double> raw = tag.getDouble(key);
        // NaN, infinities and negative values fall back to the default; for example, -2.0 becomes
        // the default with a warning.
        if (raw.isPresent() && Double.isFinite(raw.get()) && raw.get() >= 0.0) {
            return raw.get();
        }

        warn(key, id, fallback);
        return fallback;
    }

    private static double power(CompoundTag tag, UUID id) {
        Optional<Double> raw = tag.getDouble("TargetPower");
        // Target power must lie in [0, 1]; values such as 1.5 or -0.1 fall back to the default.
        if (raw.isPresent()
                && Double.isFinite(raw.get())
                && raw.get() >= 0.0
                && raw.get() <= 1.0) {
            return raw.get();
        }

        warn("TargetPower", id, SpeedsterState.DEFAULT_TARGET_POWER);
        return SpeedsterState.DEFAULT_TARGET_POWER;
    }

    private static boolean bool(CompoundTag tag, String key, boolean fallback, UUID id) {
        Optional<Boolean> raw = tag.getBoolean(key);
        if (raw.isPresent()) {
            return raw.get();
        }

        warn(key, id, fallback);
        return fallback;
    }

    private static SpeedMode mode(CompoundTag tag, UUID id) {
        Optional<String> raw = tag.getString("SelectedMode");
        if (raw.isPresent()) {
            try {
                // valueOf matches the exact enum constant name, case-sensitively. Unknown names
                // fall through to the default.
                return SpeedMode.valueOf(raw.get());
            } catch (IllegalArgumentException ignored) {
            }
        }
        warn("SelectedMode", id, SpeedsterState.DEFAULT_SELECTED_MODE);
        return SpeedsterState.DEFAULT_SELECTED_MODE;
    }

    private static void warn(String key, UUID id, Object fallback) {
        LOG.warn(
                "Invalid or missing {} for Speed speedster {}; using default {}",
                key,
                id,
                fallback
        );
    }

    private void ensureSupported() {
        if (rejection != null) {
            // The message names the file on disk, speed_speedsters.dat.
            throw new IllegalStateException(rejection + ". Refusing to overwrite " + ID + ".dat");
        }
    }
}
