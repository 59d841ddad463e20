// Stand-in for Minecraft's integrated (singleplayer) game: a flat world, the player Dev (operator),
// and one method per console verb. Tests call these verbs too, so they go through the mod as the game
// joins it.
package standin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.PortalParticle;
import net.minecraft.client.particle.ReversePortalParticle;
import net.minecraft.client.renderer.entity.EndCrystalRenderer;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Runs the client and server halves on one thread and copies server state straight into the
 * client's entity copies each tick, whereas the real integrated game runs its server on its own
 * thread and exchanges packets between the two.
 */
public final class Game {
    public static final String PLAYER = "Dev";

    private final Path folder;
    private final Loader loader;
    private final Consumer<String> out;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<UUID, Entity> mirrors = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final LivingEntityRenderer livingRenderer = new LivingEntityRenderer();
    private final EnderDragonRenderer dragonRenderer = new EnderDragonRenderer();
    private final EndCrystalRenderer crystalRenderer = new EndCrystalRenderer();
    private final ItemEntityRenderer itemRenderer = new ItemEntityRenderer();
    private MinecraftServer server;
    private ServerPlayer dev;
    private Vec3 devPosition = Vec3.ZERO;
    private int devPermission = 4;
    private float yaw;
    private Minecraft minecraft;
    private ClientLevel clientLevel;
    private LocalPlayer localPlayer;
    private double stepDistance;

    public Game(Path folder, String loaderName, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        this.loader = switch (loaderName) {
            case "neoforge" -> new NeoForgeLoader();
            case "fabric" -> new FabricGameLoader();
            default -> throw new IllegalArgumentException("Unknown loader " + loaderName + " (neoforge or fabric)");
        };
    }

    public void show(String line) {
        out.accept(line);
    }

    public Path folder() {
        return folder;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer dev() {
        return dev;
    }

    public LocalPlayer localPlayer() {
        return localPlayer;
    }

    /** The client's copy of a server entity. */
    public Entity mirror(Entity serverEntity) {
        return mirrors.get(serverEntity.getUUID());
    }

    /** Starts the loader (mods, registrations) and the integrated server with Dev. */
    public void start() {
        FMLPaths.setGameDirectory(folder);
        RenderSystem.initRenderThread();
        minecraft = new Minecraft(folder);
        loader.constructMods(this);
        minecraft.options.load();
        startServer();
    }

    private void startServer() {
        server = new MinecraftServer(folder.resolve("world"), blocks, out);
        server.overworld().getChunkSource().onStartTracking = loader::startTracking;
        server.overworld().getChunkSource().onStopTracking = loader::stopTracking;
        loader.serverStarted(server);
        dev = addPlayer(PLAYER, devPosition.x, devPosition.y, devPosition.z, devPermission);
        dev.snapTo(devPosition.x, devPosition.y, devPosition.z, yaw, 0.0F);
        clientLevel = new ClientLevel(Level.OVERWORLD, blocks);
        localPlayer = new LocalPlayer(clientLevel, PLAYER, dev.getUUID(), dev.getX(), dev.getY(), dev.getZ());
        localPlayer.snapTo(dev.getX(), dev.getY(), dev.getZ(), yaw, 0.0F);
        clientLevel.addFreshEntity(localPlayer);
        mirrors.clear();
        mirrors.put(dev.getUUID(), localPlayer);
        particles.clear();
        minecraft.setLevel(clientLevel, localPlayer, new ClientPacketListener(dev.connection.connection));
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
        // Only the level's saved data is written here; the real server also saves chunks and
        // player data when it stops.
        guarded(() -> server.overworld().getDataStorage().saveAndJoin());
        server = null;
        minecraft.setLevel(null, null, null);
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

    /** One client tick around one server tick, as the integrated game runs them. */
    private void tickOnce() {
        loader.clientTickPre();
        localPlayer.handleInput(minecraft.options);
        // Dev's forward input and sprinting are copied straight onto the server player, whereas
        // the real client moves its own player and sends the result in movement packets.
        dev.zza = localPlayer.zza;
        dev.setSprinting(localPlayer.isSprinting());

        loader.serverTickPre(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.connection.deliverToServer(player);
        }
        server.tickChildren();
        loader.serverTickPost(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == dev) {
                player.connection.connection.deliverToClient(localPlayer);
            } else {
                player.connection.connection.discardToClient();
            }
        }

        syncClientLevel();
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
        // Render states are extracted on every tick here as well as in frame, while the real
        // client extracts them once per rendered frame.
        extractEntities();
        playFootsteps();
        minecraft.getSoundManager().tick(false);
        loader.clientTickPost();
    }

    /** The client's level follows the server's: mirrors appear, take the server state, and go. */
    private void syncClientLevel() {
        clientLevel.setGameTime(server.overworld().getGameTime());
        Set<UUID> present = new HashSet<>();
        for (Entity entity : server.overworld().getAllEntities()) {
            present.add(entity.getUUID());
            Entity mirror = mirrors.computeIfAbsent(entity.getUUID(), uuid -> createMirror(entity));
            if (mirror != null) {
                mirror.clientTick(entity);
            }
        }
        mirrors.entrySet().removeIf(entry -> {
            if (present.contains(entry.getKey())) {
                return false;
            }
            if (entry.getValue() != null) {
                clientLevel.removeEntity(entry.getValue());
            }
            return true;
        });
    }

    private Entity createMirror(Entity entity) {
        UUID uuid = entity.getUUID();
        // Only these types get a client copy, and any other server entity, such as a lightning
        // bolt, gets none, though the real client is sent the entities it tracks, lightning
        // included.
        Entity mirror = switch (entity) {
            case ServerPlayer player -> new RemotePlayer(clientLevel, player.getScoreboardName(), uuid, entity.getX(), entity.getY(), entity.getZ());
            case Zombie ignored -> new Zombie(clientLevel, uuid, entity.getX(), entity.getY(), entity.getZ());
            case ItemEntity ignored -> new ItemEntity(clientLevel, uuid, entity.getX(), entity.getY(), entity.getZ());
            case ExperienceOrb ignored -> new ExperienceOrb(clientLevel, uuid, entity.getX(), entity.getY(), entity.getZ());
            case LargeFireball ignored -> new LargeFireball(clientLevel, uuid, entity.getX(), entity.getY(), entity.getZ());
            case EnderDragon ignored -> new EnderDragon(clientLevel, uuid, entity.getX(), entity.getY(), entity.getZ());
            case EndCrystal ignored -> new EndCrystal(clientLevel, uuid, entity.getX(), entity.getY(), entity.getZ());
            default -> null;
        };
        if (mirror != null) {
            mirror.snapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
            clientLevel.addFreshEntity(mirror);
        }
        return mirror;
    }

    /** Vanilla's footsteps: a step sound for every stretch walked on the ground. */
    private void playFootsteps() {
        if (!localPlayer.onGround()) {
            return;
        }
        // Vanilla plays the step sound of the block stepped on; this always plays the stone step
        // at a fixed volume, once per 1.5 blocks of horizontal movement on the ground.
        stepDistance += localPlayer.getDeltaMovement().horizontalDistance();
        if (stepDistance >= 1.5) {
            stepDistance = 0.0;
            minecraft.getSoundManager().play(new SimpleSoundInstance(Identifier.withDefaultNamespace("block.stone.step"),
                    SoundSource.PLAYERS, 0.15F, 1.0F, localPlayer.getX(), localPlayer.getY(), localPlayer.getZ()));
        }
    }

    private KeyMapping keyMapping(String name) {
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.getName().endsWith("." + name)) {
                return mapping;
            }
        }
        throw new IllegalArgumentException("No key mapping " + name);
    }

    /** Presses the key that the mapping is bound to, once. */
    public void key(String name) {
        KeyMapping.click(keyMapping(name).getKey());
    }

    public void hold(String name, boolean down) {
        KeyMapping.set(keyMapping(name).getKey(), down);
    }

    public void walk(boolean on) {
        KeyMapping.set(minecraft.options.keyUp.getKey(), on);
    }

    public void sprint(boolean on) {
        KeyMapping.set(minecraft.options.keySprint.getKey(), on);
    }

    /** Turns the mouse wheel; a mod may consume it, else it would change the hotbar slot. */
    public boolean scroll(double delta) {
        boolean used = loader.mouseScrolled(delta);
        show(used ? "Scroll used by a mod" : "Scroll changed the hotbar slot");
        return used;
    }

    /** Renders one frame: the level stage (with the camera at Dev's eyes), then the GUI into a PNG. */
    public void frame(Path png) throws IOException {
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = localPlayer.position().add(0.0, 1.62, 0.0);
        RenderType.resetDrawCounts();
        extractEntities().forEach(this::show);
        for (Particle particle : particles) {
            show(String.format(Locale.ROOT, "particle %s age=%d normalizedAge=%.3f",
                    particle instanceof ReversePortalParticle ? "reverse_portal" : "portal", particle.getAge(),
                    ((PortalParticle) particle).normalizedAge()));
        }
        loader.renderLevel(state, new PoseStack());
        RenderType.drawnQuads().forEach((name, quads) -> show("render type " + name + " drew " + quads + " quads"));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        loader.renderGui(graphics);
        graphics.writePng(png);
        graphics.texts().forEach(text -> show("gui " + text));
        show("Frame written to " + png);
    }

    /** Extracts every client entity's render state, as each rendered frame does, and "draws" it. */
    private List<String> extractEntities() {
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        List<String> lines = new ArrayList<>();
        for (Entity entity : clientLevel.getAllEntities()) {
            String drawn = switch (entity) {
                case LocalPlayer ignored -> null;
                case EnderDragon dragon -> dragonRenderer.submit(dragonRenderer.createRenderState(dragon, partialTick));
                case LivingEntity living -> livingRenderer.submit(livingRenderer.createRenderState(living, partialTick));
                case EndCrystal crystal -> crystalRenderer.submit(crystalRenderer.createRenderState(crystal, partialTick));
                case ItemEntity item -> itemRenderer.submit(itemRenderer.createRenderState(item, partialTick));
                default -> null;
            };
            if (drawn != null) {
                lines.add("entity " + entity.typeName() + " " + entity.getUUID().toString().substring(0, 8) + " " + drawn);
            }
        }
        return lines;
    }

    /** Writes every generated sound played as a WAV and shows every sound played. */
    public void sounds(Path directory) throws IOException {
        minecraft.getSoundManager().writeSounds(directory).forEach(this::show);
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

    /** Spawns a server entity, or a client particle ({@code portal}, {@code reverse_portal}; returns null). */
    public Entity spawn(String type, double x, double y, double z, double dx, double dy, double dz) {
        if (type.equals("portal") || type.equals("reverse_portal")) {
            particles.add(type.equals("portal") ? new PortalParticle(clientLevel, x, y, z, dx, dy, dz)
                    : new ReversePortalParticle(clientLevel, x, y, z, dx, dy, dz));
            show("Spawned " + type + " particle at " + new Vec3(x, y, z));
            return null;
        }
        ServerLevel level = server.overworld();
        UUID uuid = UUID.randomUUID();
        Entity entity = switch (type) {
            case "zombie" -> new Zombie(level, uuid, x, y, z);
            case "item" -> new ItemEntity(level, uuid, x, y, z);
            case "xp" -> new ExperienceOrb(level, uuid, x, y, z);
            case "fireball" -> new LargeFireball(level, uuid, x, y, z);
            case "dragon" -> new EnderDragon(level, uuid, x, y, z);
            case "crystal" -> new EndCrystal(level, uuid, x, y, z);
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
        for (Entity mirror : clientLevel.getAllEntities()) {
            lines.add(String.format(Locale.ROOT, "client %s %s pos=%s motion=%s rate=%.4f", mirror.typeName(),
                    mirror.getUUID().toString().substring(0, 8), mirror.position(), mirror.getDeltaMovement(),
                    EntityTemporalBridge.getOwnRate(mirror)));
        }
        lines.forEach(this::show);
        return lines;
    }
}
