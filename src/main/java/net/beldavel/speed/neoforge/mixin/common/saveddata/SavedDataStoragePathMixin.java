/*
 * Intercepts the getDataFile calls inside SavedDataStorage's readSavedData and tryWrite. Ids that
 * SpeedSavedDataPathAdapter does not claim get a path built here: the id with a .dat suffix,
 * resolved against dataFolder. Claimed ids read from whatever path readPath picks and always write
 * to the canonical path.
 */
package net.beldavel.speed.neoforge.mixin.common.saveddata;

import java.nio.file.Path;

import net.beldavel.speed.neoforge.server.save.SpeedSavedDataPathAdapter;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.SavedDataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Redirects only our Speed SavedData id to the paths given by SpeedSavedDataPathAdapter. */
@Mixin(SavedDataStorage.class)
public abstract class SavedDataStoragePathMixin {

  private static final Logger SPEED_LOG = LoggerFactory.getLogger("speed");

  /**
   * Shadowed storage root from which every returned path is resolved.
   */
  @Shadow @Final private Path dataFolder;

  @Redirect(
      method = "readSavedData",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lnet/minecraft/world/level/storage/SavedDataStorage;getDataFile(Lnet/minecraft/resources/Identifier;)Ljava/nio/file/Path;"))
  private Path speed$readDataFile(SavedDataStorage storage, Identifier id) {
    if (!SpeedSavedDataPathAdapter.isSpeedId(id)) {
      return id.withSuffix(".dat").resolveAgainst(this.dataFolder);
    }
    // readPath receives the logger, and the read location may differ from the write location.
    return SpeedSavedDataPathAdapter.readPath(this.dataFolder, SPEED_LOG);
  }

  @Redirect(
      method = "tryWrite",
      at =
          @At(
              value = "INVOKE",
              target =
                  "Lnet/minecraft/world/level/storage/SavedDataStorage;getDataFile(Lnet/minecraft/resources/Identifier;)Ljava/nio/file/Path;"))
  private Path speed$writeDataFile(SavedDataStorage storage, Identifier id) {
    if (!SpeedSavedDataPathAdapter.isSpeedId(id)) {
      return id.withSuffix(".dat").resolveAgainst(this.dataFolder);
    }
    // Writes always target the canonical path. Data loaded from another location is therefore
    // saved to the canonical one on its next write.
    return SpeedSavedDataPathAdapter.canonical(this.dataFolder);
  }
}
