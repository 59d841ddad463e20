// Stand-in for Minecraft's integrated (singleplayer) game: a flat world, the player Dev (operator),
// and one method per console verb. Tests call these verbs too, so they go through the mod as the game
// joins it.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;

public final class Game {
    public static final String PLAYER = "Dev";

    private final Path folder;
    private final Loader loader;
    private final Consumer<String> out;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private MinecraftServer server;
    private ServerPlayer dev;
    private Vec3 devPosition = Vec3.ZERO;
    private int devPermission = 4;
    private boolean walking;
    private boolean sprintKey;
    private float yaw;

    public Game(Path folder, String loaderName, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        this.loader = switch (loaderName) {
            case "neoforge" -> new NeoForgeLoader();
            default -> throw new IllegalArgumentException("Unknown loader " + loaderName + " (neoforge)");
        };
    }

    public void show(String line) {
        out.accept(line);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer dev() {
        return dev;
    }

    /** Starts the loader (mods, registrations) and the integrated server with Dev. */
    public void start() {
        FMLPaths.setGameDirectory(folder);
        loader.constructMods(this);
        startServer();
    }

    private void startServer() {
        server = new MinecraftServer(folder.resolve("world"), blocks, out);
        server.overworld().getChunkSource().onStartTracking = loader::startTracking;
        server.overworld().getChunkSource().onStopTracking = loader::stopTracking;
        loader.serverStarted(server);
        dev = addPlayer(PLAYER, devPosition.x, devPosition.y, devPosition.z, devPermission);
        dev.snapTo(devPosition.x, devPosition.y, devPosition.z, yaw, 0.0F);
        show("Server started; " + PLAYER + " joined at " + dev.position());
    }

    private ServerPlayer addPlayer(String name, double x, double y, double z, int permission) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, name, uuid, x, y, z, permission);
        player.connection = new ServerGamePacketListenerImpl(new Connection(), player);
        server.getPlayerList().add(player);
        level.addFreshEntity(player);
        return player;
    }

    /** Stops the server as the game does when quitting: stopping event, logouts, then saving. */
    public void stop() {
        if (server == null) {
            return;
        }
        devPosition = dev.position();
        guarded(() -> loader.serverStopping(server));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            guarded(() -> loader.playerLoggedOut(player));
            server.getPlayerList().remove(player);
            player.discard();
        }
        guarded(() -> server.overworld().getDataStorage().saveAndJoin());
        server = null;
        show("Server stopped");
    }

    /** Shows an error raised while stopping, as the server logs it, and goes on stopping. */
    private void guarded(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException exception) {
            show("[error] " + exception.getMessage());
        }
    }

    public void restart() {
        stop();
        startServer();
    }

    private void removePlayer(ServerPlayer player) {
        loader.playerLoggedOut(player);
        server.getPlayerList().remove(player);
        player.discard();
    }

    // ---- verbs ----

    public void command(String line) {
        server.getCommands().performPrefixedCommand(dev.createCommandSourceStack(), line);
    }

    public void op(int level) {
        devPermission = level;
        dev.setPermissionLevel(level);
        show(PLAYER + " permission level " + level);
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tickOnce();
        }
    }

    private void tickOnce() {
        loader.serverTickPre(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.connection.deliverToServer(player);
        }
        dev.zza = walking ? 1.0F : 0.0F;
        dev.setSprinting(walking && sprintKey);
        server.tickChildren();
        loader.serverTickPost(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == dev) {
                player.connection.connection.deliverToClient(null);
            } else {
                player.connection.connection.discardToClient();
            }
        }
    }

    public void walk(boolean on) {
        walking = on;
    }

    public void sprint(boolean on) {
        sprintKey = on;
    }

    public void look(float yaw) {
        this.yaw = yaw;
        dev.setYRot(yaw);
    }

    public void block(int x, int y, int z, String type) {
        blocks.put(new BlockPos(x, y, z), BlockState.valueOf(type.toUpperCase(Locale.ROOT)));
    }

    public void join(String name, double x, double z) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already playing");
        }
        addPlayer(name, x, 0.0, z, 0);
        show(name + " joined at " + x + ", " + z);
    }

    public void logout(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null || player == dev) {
            throw new IllegalArgumentException("No other player named " + name);
        }
        removePlayer(player);
        show(name + " left the game");
    }

    public Entity spawn(String type, double x, double y, double z, double dx, double dy, double dz) {
        ServerLevel level = server.overworld();
        UUID uuid = UUID.randomUUID();
        Entity entity = switch (type) {
            case "zombie" -> new Zombie(level, uuid, x, y, z);
            case "item" -> new ItemEntity(level, uuid, x, y, z);
            case "xp" -> new ExperienceOrb(level, uuid, x, y, z);
            case "fireball" -> new LargeFireball(level, uuid, x, y, z);
            default -> throw new IllegalArgumentException("Unknown entity type " + type);
        };
        entity.setDeltaMovement(new Vec3(dx, dy, dz));
        level.addFreshEntity(entity);
        show("Spawned " + type + " " + uuid.toString().substring(0, 8) + " at " + entity.position());
        return entity;
    }

    public void lightning() {
        server.overworld().addFreshEntity(new LightningBolt(server.overworld(), dev.getX(), dev.getY(), dev.getZ()));
        show("Lightning strikes " + PLAYER);
    }

    public List<String> entities() {
        List<String> lines = new ArrayList<>();
        for (Entity entity : server.overworld().getAllEntities()) {
            StringBuilder line = new StringBuilder(String.format(Locale.ROOT, "%s %s pos=%s motion=%s yaw=%.1f rate=%.4f",
                    entity.typeName(), entity.getUUID().toString().substring(0, 8), entity.position(),
                    entity.getDeltaMovement(), entity.getYRot(), EntityTemporalBridge.getOwnRate(entity)));
            if (entity instanceof LivingEntity living) {
                line.append(String.format(Locale.ROOT, " health=%.1f movementSpeed=%.4f stepHeight=%.2f",
                        living.getHealth(), living.getAttributeValue(Attributes.MOVEMENT_SPEED),
                        living.getAttributeValue(Attributes.STEP_HEIGHT)));
            }
            lines.add(line.toString());
        }
        lines.forEach(this::show);
        return lines;
    }
}
