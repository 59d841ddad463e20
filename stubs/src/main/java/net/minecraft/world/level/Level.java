// Stand-in for Minecraft's net.minecraft.world.level.Level: a flat world, solid stone below y=0,
// plus the blocks placed by the game, holding its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> placedBlocks;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, Map<BlockPos, BlockState> placedBlocks) {
        this.dimension = dimension;
        this.placedBlocks = placedBlocks;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The server of a server level; null on the client. */
    public net.minecraft.server.MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        return placedBlocks.getOrDefault(pos, pos.getY() < 0 ? BlockState.STONE : BlockState.AIR);
    }

    public FluidState getFluidState(BlockPos pos) {
        // Only the water block yields a fluid, while Minecraft also reports lava and waterlogged
        // blocks.
        return getBlockState(pos) == BlockState.WATER ? FluidState.WATER : FluidState.EMPTY;
    }

    /** The solid block boxes that touch the given box. */
    public List<AABB> getBlockCollisions(AABB box) {
        List<AABB> boxes = new ArrayList<>();
        // Every solid block counts as a full cube, while Minecraft uses each block's own collision
        // shape.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (getBlockState(new BlockPos(x, y, z)).isSolid()) {
                        boxes.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
                    }
                }
            }
        }
        return boxes;
    }

    public boolean noCollision(Entity entity, AABB box) {
        // Ignores the entity argument and checks only block cubes, while Minecraft's noCollision
        // also checks entity collision shapes and the world border.
        return getBlockCollisions(box).stream().noneMatch(box::intersects);
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public Player getPlayerByUUID(UUID uuid) {
        return players().stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public Entity getEntity(UUID uuid) {
        return entities.stream().filter(entity -> entity.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    /** Advances the clock and ticks every entity; removed entities leave the level. */
    public void tickEntities() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}
