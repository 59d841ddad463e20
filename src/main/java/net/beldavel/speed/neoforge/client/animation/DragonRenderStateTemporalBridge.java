/*
 * Pairs each dragon render state with the dragon and partial tick it was built from, so that a
 * later step can fill in the flap time from the live entity. Entries sit in a synchronized
 * weak-keyed map and drop out once the state object is no longer referenced, and apply does
 * nothing for a state that capture never saw.
 */
package net.beldavel.speed.neoforge.client.animation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.beldavel.speed.neoforge.client.SpeedNeoForgeClient;
import net.minecraft.client.renderer.entity.state.EnderDragonRenderState;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public final class DragonRenderStateTemporalBridge {
    private static final Map<EnderDragonRenderState, Snapshot> SNAPSHOTS = Collections.synchronizedMap(new WeakHashMap<>());

    private DragonRenderStateTemporalBridge() {
    }

    public static void capture(EnderDragonRenderState state, EnderDragon dragon, float partialTick) {
        SNAPSHOTS.put(state, new Snapshot(dragon, partialTick));
        // Animation time is set here right away, while flap time waits for apply, which uses the
        // snapshot stored above.
        state.ageInTicks = SpeedNeoForgeClient.getAnimationTime(dragon, partialTick);
    }

    public static void apply(EnderDragonRenderState state) {
        Snapshot snapshot = SNAPSHOTS.get(state);
        if (snapshot == null) {
            return;
        }

        EnderDragon dragon = snapshot.dragon();
        state.flapTime = SpeedNeoForgeClient.getDragonFlapAnimation(
                dragon,
                snapshot.partialTick(),
                dragon.oFlapTime,
                dragon.flapTime
        );
    }

    public static void clear() {
        SNAPSHOTS.clear();
    }

    private record Snapshot(EnderDragon dragon, float partialTick) {
    }
}
