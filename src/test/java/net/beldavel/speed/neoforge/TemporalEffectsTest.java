/*
 * Runs gameplay effects on one shared game in order: lightning unlocks the force, running earns
 * potential that survives a restart, a warp field slows mobs and projectiles but not items or
 * orbs, timers and cooldowns scale with the rate, another speedster is forced into warp, and a
 * runner pushes entities aside. The config sets 50 blocks per potential point so a short run earns
 * a measurable amount. Warp stays on from test 3 until test 5 turns it off.
 */
package net.beldavel.speed.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.beldavel.speed.common.speed.SpeedMode;
import net.beldavel.speed.neoforge.bridge.temporal.EntityTemporalBridge;
import net.beldavel.speed.neoforge.server.temporal.NeoForgeTemporalController;
import net.beldavel.speed.server.speedster.SpeedsterState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** What the woven mixins do in the game: lightning unlock, progression, temporal fields, mob repulsion. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TemporalEffectsTest {
    @TempDir
    static Path folder;
    static TestGame test;

    @BeforeAll
    static void start() throws IOException {
        Files.createDirectories(folder.resolve("config"));
        // 50 blocks of running per point of potential.
        Files.writeString(folder.resolve("config/speed-server.toml"), "[progression]\nblocksPerSpeedPotential = 50.0\n");
        test = new TestGame(folder);
        test.game.start();
    }

    private static ServerPlayer dev() {
        return test.game.dev();
    }

    private static Entity spawnNearDev(String type, double dx, double dz, double motionZ) {
        // Spawns at ground level, offset from Dev's x and z, with motion only along z.
        return test.game.spawn(type, dev().getX() + dx, 0.0, dev().getZ() + dz, 0.0, 0.0, motionZ);
    }

    private static double potential() {
        // Reads the saved SpeedsterState, not the live runtime.
        return NeoForgeTemporalController.INSTANCE.getState(dev()).getSpeedPotential();
    }

    @Test
    @Order(1)
    void lightningUnlocksTheSpeedForce() {
        // Two ticks let the strike be handled and its chat message shown.
        test.game.lightning();
        test.game.tick(2);
        assertTrue(test.shown.contains("[chat to Dev] You have unlocked the Speed Force!"));
        assertTrue(test.run("/speed status").contains("speedForce=unlocked"));
    }

    @Test
    @Order(2)
    void runningInSpeedModeRaisesThePotentialAndItIsSaved() {
        test.run("/speed on");
        test.game.sprint(true);
        test.game.walk(true);
        // 40 ticks of running and 20 of coasting must lift potential above 3.5, at least half a
        // point over the default 3.0, which is 25 blocks at 50 blocks per point.
        test.game.tick(40);
        test.game.walk(false);
        test.game.tick(20);
        double earned = potential();
        assertTrue(earned > 3.5, "potential " + earned);

        test.game.restart();
        // Compared with >= because the value is reloaded from the save and can only have grown
        // since it was read.
        assertTrue(potential() >= earned);
        test.run("/speed off");
        test.game.tick(10);
    }

    @Test
    @Order(3)
    void aWarpFieldSlowsMobsAndProjectilesButNotDropsOrKnockback() {
        test.run("/speed potential set 10");
        test.run("/speed warp on");
        test.game.tick(20);
        // Alex joins 200 blocks away, outside the field, as the control; the far zombie and
        // fireball are near him.
        test.game.join("Alex", dev().getX() + 200.0, dev().getZ());
        LivingEntity near = (LivingEntity) spawnNearDev("zombie", 5.0, 0.0, 0.0);
        LivingEntity far = (LivingEntity) spawnNearDev("zombie", 205.0, 0.0, 0.0);
        // Both fireballs start 8 blocks behind in z, one near Dev and one near Alex, each moving
        // +0.5 in z per tick.
        Entity nearFireball = test.game.spawn("fireball", dev().getX() - 4.0, 3.0, dev().getZ() - 8.0, 0.0, 0.0, 0.5);
        Entity farFireball = test.game.spawn("fireball", dev().getX() + 196.0, 3.0, dev().getZ() - 8.0, 0.0, 0.0, 0.5);
        Entity item = spawnNearDev("item", 2.0, 2.0, 0.0);
        Entity orb = spawnNearDev("xp", -2.0, 2.0, 0.0);
        test.game.tick(1);

        // The near zombie's rate must be below 0.5 and the far one's near 1; items and experience
        // orbs keep exactly 1.0.
        double rate = EntityTemporalBridge.getOwnRate(near);
        assertTrue(rate < 0.5, "near rate " + rate);
        assertTrue(EntityTemporalBridge.getOwnRate(far) > 0.99);
        assertEquals(1.0, EntityTemporalBridge.getOwnRate(item));
        assertEquals(1.0, EntityTemporalBridge.getOwnRate(orb));
        // The slowed zombie has turned less than 60% as far as the one outside.
        assertTrue(Math.abs(near.getYRot()) < Math.abs(far.getYRot()) * 0.6);

        Vec3 nearStart = near.position();
        Vec3 farStart = far.position();
        test.game.tick(10);
        assertTrue(near.position().distanceTo(nearStart) < far.position().distanceTo(farStart) * 0.6);
        // Each fireball's z progress is measured from its spawn z.
        assertTrue(nearFireball.getZ() - (dev().getZ() - 8.0) < (farFireball.getZ() - (dev().getZ() - 8.0)) * 0.6);

        test.game.tick(120);
        ServerPlayer alex = test.game.server().getPlayerList().getPlayerByName("Alex");
        // After 120 ticks the slowed zombie has done less harm to Dev than the free one did to
        // Alex.
        assertTrue(dev().getHealth() > alex.getHealth(), dev().getHealth() + " vs " + alex.getHealth());

        // A knockback lands whole; any other velocity change is scaled by the own rate.
        double before = near.getDeltaMovement().x;
        // Knockback halves the old velocity and subtracts the unit direction times the strength,
        // so x becomes before/2 − 1 with no rate scaling.
        near.knockback(1.0, 1.0, 0.0);
        assertEquals(before / 2.0 - 1.0, near.getDeltaMovement().x, 1.0e-9);
        Vec3 motion = near.getDeltaMovement();
        // Adding 1.0 through setDeltaMovement adds only the own rate; at a rate of 0.4, x grows by
        // 0.4.
        near.setDeltaMovement(motion.add(1.0, 0.0, 0.0));
        assertEquals(motion.x + EntityTemporalBridge.getOwnRate(near), near.getDeltaMovement().x, 1.0e-9);
    }

    @Test
    @Order(4)
    void timersOfSlowedEntitiesAdvanceAtTheirRate() {
        Entity slowed = spawnNearDev("zombie", 3.0, -3.0, 0.0);
        Entity item = spawnNearDev("item", 3.0, 3.0, 0.0);
        test.game.tick(1);
        int slowedFired = 0;
        int itemFired = 0;
        // Forty calls to shouldAdvanceTimer: the item fires every time, while the slowed zombie
        // fires about 40 × rate times.
        for (int i = 0; i < 40; i++) {
            slowedFired += EntityTemporalBridge.shouldAdvanceTimer(slowed, "attack") ? 1 : 0;
            itemFired += EntityTemporalBridge.shouldAdvanceTimer(item, "attack") ? 1 : 0;
        }
        double rate = EntityTemporalBridge.getOwnRate(slowed);
        assertEquals(40, itemFired);
        // A 20-tick cooldown is lengthened to ceil(20 / rate); a rate of 0.4 gives 50.
        assertEquals((int) Math.ceil(20 / rate), EntityTemporalBridge.scaleCooldownTicks(slowed, 20));
        assertEquals(20, EntityTemporalBridge.scaleCooldownTicks(item, 20));
        // The 1e-9 keeps a product that lands just under a whole number from flooring one lower;
        // the fire count may differ by 1.
        assertEquals(Math.floor(40 * rate + 1.0e-9), slowedFired, 1.0);
        assertTrue(slowedFired < 30);
    }

    @Test
    @Order(5)
    void anotherSpeedsterInsideTheFieldIsForcedIntoWarp() {
        // Bob joins 3 blocks from Dev, inside the field, and is unlocked so he counts as a
        // speedster.
        test.game.join("Bob", dev().getX() + 3.0, dev().getZ());
        test.run("/speed force unlock Bob");
        test.game.tick(5);
        ServerPlayer bob = test.game.server().getPlayerList().getPlayerByName("Bob");
        // Forced warp shows only in the live runtime; Bob's saved selected mode stays OFF.
        var runtime = NeoForgeTemporalController.INSTANCE.getOrCreateSpeedster(bob);
        assertTrue(runtime.isWarpForced());
        assertEquals(SpeedMode.WARP, runtime.getSpeedMode());
        assertTrue(runtime.getOwnRate() < 1.0);
        SpeedsterState bobState = NeoForgeTemporalController.INSTANCE.getState(bob);
        assertEquals(SpeedMode.OFF, bobState.getSelectedMode());

        test.run("/speed warp off");
        test.game.tick(5);
        // Once Dev's warp is off, Bob is released and back to OFF within 5 ticks.
        assertTrue(!runtime.isWarpForced() && runtime.getSpeedMode() == SpeedMode.OFF);
    }

    @Test
    @Order(6)
    void aRunningSpeedsterPushesEntitiesAsideAlongItsPath() {
        // Bob leaves, so the item is the only thing in Dev's path.
        test.game.logout("Bob");
        // The item sits 0.7 blocks to the side of Dev's line and 6 blocks ahead in z.
        Entity item = spawnNearDev("item", 0.7, 6.0, 0.0);
        double startX = item.getX();
        test.run("/speed on");
        test.game.walk(true);
        test.game.tick(12);
        test.game.walk(false);
        // Dev must pass the item by more than 3 blocks, and the item must have moved more than 0.1
        // in +x.
        assertTrue(dev().getZ() > item.getZ() + 3.0);
        assertTrue(item.getX() > startX + 0.1, "item at " + item.position());
    }
}
