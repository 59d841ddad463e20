// Stand-in for Minecraft's net.minecraft.world.level.storage.SavedDataStorage (a level's data/ folder).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Files hold {@code {data: <codec's tag>, DataVersion: DATA_VERSION}}, gzip-compressed by NbtIo.
 * The mod's SavedDataStoragePathMixin redirects the getDataFile call in readSavedData and tryWrite.
 */
public class SavedDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(SavedDataStorage.class);

    /** This stand-in's data version; nothing reads it back (no data fixing). */
    public static final int DATA_VERSION = 1;

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
    }

    private final Map<Identifier, Entry<?>> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public SavedDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        Entry<?> cached = cache.get(type.id());
        if (cached != null) {
            return (T) cached.data();
        }
        T data = readSavedData(type);
        if (data == null) {
            data = type.constructor().get();
            data.setDirty(false);
        }
        cache.put(type.id(), new Entry<>(type, data));
        return data;
    }

    /** Writes every dirty data now; a codec's encode failure propagates and that file is left as it was. */
    public synchronized void saveAndJoin() {
        // Writes on the calling thread; Minecraft's saves on an I/O worker and then waits.
        for (Entry<?> entry : cache.values()) {
            if (entry.data().isDirty() && tryWrite(entry)) {
                entry.data().setDirty(false);
            }
        }
    }

    private <T extends SavedData> T readSavedData(SavedDataType<T> type) {
        Path file = this.getDataFile(type.id());
        if (!Files.exists(file)) {
            return null;
        }
        try {
            CompoundTag root = NbtIo.readCompressed(file);
            return type.codec().decode(root.get("data"));
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Could not load saved data {} from {}", type.id(), file, exception);
            return null;
        }
    }

    /** Encode failures propagate (nothing is written); I/O failures are logged and return false. */
    private <T extends SavedData> boolean tryWrite(Entry<T> entry) {
        CompoundTag root = new CompoundTag();
        root.put("data", entry.type().codec().encode(entry.data()));
        root.putInt("DataVersion", DATA_VERSION);

        Path file = this.getDataFile(entry.type().id());
        Path temp = null;
        try {
            Path folder = file.toAbsolutePath().getParent();
            Files.createDirectories(folder);
            temp = Files.createTempFile(folder, file.getFileName().toString(), ".tmp");
            NbtIo.writeCompressed(root, temp);
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException exception) {
            LOGGER.error("Could not save data {} to {}", entry.type().id(), file, exception);
            if (temp != null) {
                temp.toFile().delete();
            }
            return false;
        }
    }

    private Path getDataFile(Identifier id) {
        return id.withSuffix(".dat").resolveAgainst(dataFolder);
    }
}
