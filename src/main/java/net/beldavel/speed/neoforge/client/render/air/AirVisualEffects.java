/*
 * Keeps a capped list of short-lived air-distortion trails behind fast-moving players and draws
 * them with a shader that samples a copy of the current frame. tick runs once per client tick. It
 * drops effects whose owner category is hidden, builds one emitter for the local player and one
 * for each remote state, prunes per-owner budget and motion state to those emitters, ages existing
 * effects, and then spawns new ones. render copies the main render target into a texture target
 * this class owns, registered once under a fixed id, and draws every effect near the camera as one
 * quad mesh. reset clears all of this shared static state and frees the copy target.
 */
package net.beldavel.speed.neoforge.client.render.air;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.beldavel.speed.neoforge.client.config.SpeedClientConfig;
import net.beldavel.speed.neoforge.client.state.ClientSpeedsterAirStates;
import net.beldavel.speed.neoforge.mixin.client.render.RenderTypeFactoryAccessor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class AirVisualEffects {
  /**
   * Global cap on live effects; addEffect evicts the oldest entry when it is reached.
   */
  private static final int MAX_EFFECTS = 1024;
  /**
   * Upper bound passed to the budget tracker for how many effects one emitter may spawn in a
   * single tick.
   */
  private static final int MAX_EFFECTS_PER_EMITTER = 8;
  /**
   * Speed at which speedProgress reaches 1, and above which dispersion rises and opacity drops.
   */
  private static final double SOUND_SPEED_KMH = 600.0;
  /**
   * Compared against squared camera distance so no square root is needed; this is a 64-block
   * radius.
   */
  private static final double MAX_RENDER_DISTANCE_SQUARED = 64.0 * 64.0;
  /**
   * Texture id that RENDER_TYPE samples; copyScene binds SCENE_TEXTURE to it.
   */
  private static final Identifier SCENE_COPY_LOCATION = id("dynamic/air_scene_copy");
  /**
   * Blends translucently with less-or-equal depth testing, and has culling off so trail quads show
   * from both sides.
   */
  private static final RenderPipeline PIPELINE = RenderPipeline.builder()
      .withLocation(id("pipeline/air_distortion"))
      .withVertexShader(id("core/air_distortion"))
      .withFragmentShader(id("core/air_distortion"))
      .withUniform("DynamicTransforms", UniformType.UNIFORM_BUFFER)
      .withUniform("Projection", UniformType.UNIFORM_BUFFER)
      .withSampler("SceneSampler")
      .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
      .withDepthStencilState(new DepthStencilState(CompareOp.LESS_THAN_OR_EQUAL, false))
      .withCull(false)
      .withVertexFormat(DefaultVertexFormat.POSITION_TEX_COLOR, VertexFormat.Mode.QUADS)
      .build();
  /**
   * The sampler here matches the clamp-to-edge linear sampler that SceneCopyTexture binds.
   * sortOnUpload orders the translucent quads before drawing.
   */
  private static final RenderType RENDER_TYPE = RenderTypeFactoryAccessor.speed$create(
      "speed_air_distortion",
      RenderSetup.builder(PIPELINE)
          .withTexture("SceneSampler", SCENE_COPY_LOCATION,
              () -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR))
          .sortOnUpload()
          .bufferSize(16384)
          .createRenderSetup());
  /**
   * Insertion order is spawn order, which addEffect relies on when it evicts from the front.
   */
  private static final List<AirEffect> EFFECTS = new ArrayList<>();
  private static final AirEmitterBudgetTracker TRAIL_BUDGETS = new AirEmitterBudgetTracker();
  /**
   * Last position and trail direction per owner, which sampleMovement uses to derive motion from
   * position change between ticks.
   */
  private static final Map<UUID, EmitterMotion> EMITTER_MOTIONS = new HashMap<>();
  private static final SceneCopyTexture SCENE_TEXTURE = new SceneCopyTexture();

  /**
   * Created lazily and recreated whenever the main render target changes size.
   */
  private static TextureTarget sceneCopy;
  private static boolean sceneTextureRegistered;
  private static double visualRate = 1.0;
  /**
   * Advances by the local rate each tick, so the shader phase animation slows or stops with that
   * rate.
   */
  private static double visualEffectTime;

  private AirVisualEffects() {}

  public static RenderPipeline pipeline() {
    return PIPELINE;
  }

  public static void tick(
      ClientLevel level,
      LocalPlayer player,
      double speedKmh,
      boolean speedModeActive,
      boolean warpActive,
      double rate,
      List<ClientSpeedsterAirStates.State> remoteStates) {
    UUID localId = player.getUUID();
    double localRate = sanitizeRate(rate);
    boolean own = SpeedClientConfig.showOwnAirEffects();
    boolean others = SpeedClientConfig.showOtherPlayersAirEffects();
    EFFECTS.removeIf(effect ->
        effect.owner.equals(localId) ? !own : !others);

    List<Emitter> emitters = new ArrayList<>();
    if (own) {
      emitters.add(new Emitter(
          localId,
          player,
          speedKmh,
          speedModeActive,
          warpActive,
          localRate,
          AirMovementPolicy.EmitterKind.LOCAL,
          1.0));
    }
    // Seeding with the local id makes add return false for a remote state carrying the local UUID
    // or a repeated UUID, so each owner gets at most one emitter.
    Set<UUID> resolved = new HashSet<>();
    resolved.add(localId);
    if (others && remoteStates != null) {
      for (ClientSpeedsterAirStates.State state : remoteStates) {
        if (state == null || !resolved.add(state.playerUuid())) {
          continue;
        }
        Player remote = level.getPlayerByUUID(state.playerUuid());
        // A player not loaded on this client gets no emitter, so its budget and motion entries are
        // pruned below.
        if (remote == null) {
          continue;
        }
        // Distance to the local player selects the remote level-of-detail multiplier.
        double distance = player.distanceTo(remote);
        emitters.add(new Emitter(
            state.playerUuid(),
            remote,
            state.currentSpeedKmh(),
            state.speedModeActive(),
            state.warpActive(),
            sanitizeRate(state.effectRate()),
            AirMovementPolicy.EmitterKind.REMOTE,
            AirEmissionPolicy.remoteLodMultiplier(distance)));
      }
    }

    Set<UUID> owners = new HashSet<>();
    Map<UUID, Double> rates = new HashMap<>();
    for (Emitter emitter : emitters) {
      owners.add(emitter.owner);
      rates.put(emitter.owner, emitter.rate);
    }
    // Budget and motion entries of owners that are not emitting this tick are dropped, so they
    // start fresh if the owner returns.
    TRAIL_BUDGETS.retainOwners(owners);
    EMITTER_MOTIONS.keySet().retainAll(owners);

    visualRate = localRate;
    visualEffectTime += visualRate;
    // Each effect is aged using its owner's current rate from the rates map; lastRate is stored so
    // render can interpolate age between ticks.
    Iterator<AirEffect> it = EFFECTS.iterator();
    while (it.hasNext()) {
      AirEffect effect = it.next();
      AirEffectLifecycle.Step step = AirEffectLifecycle.advance(
          effect.owner, effect.age, effect.lifetime, rates);
      effect.age = step.age();
      effect.lastRate = step.rate();
      if (step.expired()) {
        it.remove();
      }
    }

    // Emission runs after aging, so effects spawned this tick are not advanced until the next
    // tick.
    emitters.forEach(AirVisualEffects::emit);
  }

  /**
   * Samples movement first, then checks the emission gate, derives the trail shape from speed, and
   * asks the budget tracker how many effects to spawn.
   */
  private static void emit(Emitter emitter) {
    MovementSample movement = sampleMovement(emitter);
    Player player = emitter.player;
    // An lod of zero or less also suppresses emission, and the owner's budget state is reset.
    if (emitter.lod <= 0.0
        || !AirEmissionPolicy.shouldEmit(
            emitter.speedModeActive,
            emitter.warpActive,
            emitter.speedKmh,
            movement.horizontalSpeed,
            player.onGround(),
            player.isInWater(),
            player.isInLava(),
            player.isFallFlying())) {
      // Movement is still sampled above, so the tracked motion stays current while nothing is emitted.
      TRAIL_BUDGETS.reset(emitter.owner);
      return;
    }
    // speedProgress is 0 at the minimum effect speed and 1 at 600 km/h; postSonic is 0 at 600 and
    // 1 at 990 km/h. At 795 km/h postSonic is 0.5 and its smoothStep is 0.5, so dispersion is
    // 0.775 and opacity 0.925.
    double speedProgress = clamp((emitter.speedKmh - AirEmissionPolicy.MIN_EFFECT_SPEED_KMH)
        / (SOUND_SPEED_KMH - AirEmissionPolicy.MIN_EFFECT_SPEED_KMH), 0.0, 1.0);
    double postSonic = clamp((emitter.speedKmh - SOUND_SPEED_KMH) / 390.0, 0.0, 1.0);
    // Below sound speed dispersion is 0; at exactly 600 km/h it jumps to 0.55.
    double dispersion = emitter.speedKmh >= SOUND_SPEED_KMH ? 0.55 + 0.45 * smoothStep(postSonic) : 0.0;
    double opacity = emitter.speedKmh >= SOUND_SPEED_KMH ? 1.0 - 0.15 * smoothStep(postSonic) : 1.0;
    // The rate is 0.75 to 3.75 normally and 1.25 to 6.0 in warp; the tracker scales it by lod and
    // caps the count at MAX_EFFECTS_PER_EMITTER.
    double emissionRate = emitter.warpActive ? 1.25 + speedProgress * 4.75 : 0.75 + speedProgress * 3.0;
    int count = TRAIL_BUDGETS.accumulate(
        emitter.owner, emissionRate, emitter.lod, MAX_EFFECTS_PER_EMITTER);
    if (count == 0) {
      return;
    }
    Vec3 forward = movement.direction;
    // Rotates forward by 90 degrees in the horizontal plane; a zero direction gives a zero right
    // vector, so the side jitter vanishes.
    Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
    RandomSource random = player.getRandom();

    for (int i = 0; i < count; i++) {
      // Lateral jitter within ±0.04 blocks of the player's position.
      double side = (random.nextDouble() - 0.5) * 0.08;
      // Width spans 0.16 to 0.38 (warp 0.20 to 0.50), length 0.60 to 1.55 (warp 0.80 to 2.25),
      // strength 0.20 to 0.44 (warp 0.26 to 0.58). Lifetime is 18 to 28 ticks, and the phase is
      // random in [0, 1).
      addEffect(new AirEffect(
          emitter.owner,
          player.getX() + right.x * side,
          player.getY() + random.nextDouble() * 0.04,
          player.getZ() + right.z * side,
          forward.x,
          forward.z,
          (emitter.warpActive ? 0.20 : 0.16) + speedProgress * (emitter.warpActive ? 0.30 : 0.22),
          (emitter.warpActive ? 0.80 : 0.60) + speedProgress * (emitter.warpActive ? 1.45 : 0.95),
          (emitter.warpActive ? 0.26 : 0.20) + speedProgress * (emitter.warpActive ? 0.32 : 0.24),
          18 + random.nextInt(11),
          random.nextDouble(),
          dispersion,
          opacity,
          emitter.rate));
    }
  }

  /**
   * On an owner's first sample there is no previous motion, so a zero position delta and prior
   * direction are passed with the flag false. The new motion is stored on every call, even when
   * emission is then suppressed.
   */
  private static MovementSample sampleMovement(Emitter emitter) {
    Player player = emitter.player;
    Vec3 current = player.position();
    EmitterMotion previous = EMITTER_MOTIONS.get(emitter.owner);
    Vec3 delta = player.getDeltaMovement();
    Vec3 positionDelta = previous == null ? Vec3.ZERO : current.subtract(previous.position);
    Vec3 priorDirection = previous == null ? Vec3.ZERO : previous.direction;
    AirMovementPolicy.Sample sample = AirMovementPolicy.select(
        emitter.kind,
        new AirMovementPolicy.HorizontalVector(delta.x, delta.z),
        previous != null,
        new AirMovementPolicy.HorizontalVector(positionDelta.x, positionDelta.z),
        new AirMovementPolicy.HorizontalVector(priorDirection.x, priorDirection.z));
    Vec3 direction = new Vec3(sample.directionX(), 0.0, sample.directionZ());
    EMITTER_MOTIONS.put(emitter.owner, new EmitterMotion(current, direction));
    return new MovementSample(direction, sample.horizontalMovement());
  }

  /**
   * The pose is translated by the negated camera position, so vertices can be written in world
   * coordinates.
   */
  public static void render(PoseStack poseStack, Vec3 cameraPosition, float partialTick) {
    if (EFFECTS.isEmpty()) {
      return;
    }
    // If the scene cannot be copied, nothing is drawn this frame, but the effects are kept.
    if (!copyScene()) {
      return;
    }
    poseStack.pushPose();
    poseStack.translate(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
    BufferBuilder buffer = Tesselator.getInstance()
        .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
    for (AirEffect effect : EFFECTS) {
      double dx = effect.x - cameraPosition.x;
      double dy = effect.y - cameraPosition.y;
      double dz = effect.z - cameraPosition.z;
      // Culling uses the spawn point, not the raised and offset origin that render draws from.
      if (dx * dx + dy * dy + dz * dz <= MAX_RENDER_DISTANCE_SQUARED) {
        effect.render(poseStack.last(), buffer, partialTick);
      }
    }
    // The result is checked for null before drawing, for when no effect was in range.
    MeshData mesh = buffer.build();
    if (mesh != null) {
      RENDER_TYPE.draw(mesh);
    }
    poseStack.popPose();
  }

  /**
   * sceneTextureRegistered stays true, so the already registered SCENE_TEXTURE is rebound on the
   * next copy rather than registered again.
   */
  public static void reset() {
    EFFECTS.clear();
    TRAIL_BUDGETS.clear();
    EMITTER_MOTIONS.clear();
    SCENE_TEXTURE.clearTarget();
    if (sceneCopy != null) {
      sceneCopy.destroyBuffers();
      sceneCopy = null;
    }
    visualRate = 1.0;
    visualEffectTime = 0.0;
  }

  private static boolean copyScene() {
    RenderSystem.assertOnRenderThread();
    Minecraft minecraft = Minecraft.getInstance();
    RenderTarget source = minecraft.getMainRenderTarget();
    // Returns false, skipping the draw, while the main target has no size or no color texture.
    if (source.width <= 0 || source.height <= 0 || source.getColorTexture() == null) {
      return false;
    }
    // SCENE_TEXTURE is unbound before the old target's buffers are destroyed, so it never points
    // at freed textures.
    if (sceneCopy == null || sceneCopy.width != source.width || sceneCopy.height != source.height) {
      SCENE_TEXTURE.clearTarget();
      if (sceneCopy != null) {
        sceneCopy.destroyBuffers();
      }
      sceneCopy = new TextureTarget("speed air scene copy", source.width, source.height, false);
    }
    // Copies the full main color texture as drawn so far this frame, so the shader can sample the
    // scene behind each trail.
    RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
        source.getColorTexture(),
        sceneCopy.getColorTexture(),
        0,
        0,
        0,
        0,
        0,
        source.width,
        source.height);
    // Rebinding on every call keeps the registered texture pointing at the current target after a
    // resize.
    SCENE_TEXTURE.bind(sceneCopy);
    if (!sceneTextureRegistered) {
      minecraft.getTextureManager().register(SCENE_COPY_LOCATION, SCENE_TEXTURE);
      sceneTextureRegistered = true;
    }
    return true;
  }

  private static void addEffect(AirEffect effect) {
    if (EFFECTS.size() >= MAX_EFFECTS) {
      // Drops the oldest effect, so a full list keeps the newest MAX_EFFECTS entries.
      EFFECTS.removeFirst();
    }
    EFFECTS.add(effect);
  }

  private static Identifier id(String path) {
    return Identifier.fromNamespaceAndPath("speed", path);
  }

  private static double sanitizeRate(double value) {
    // NaN or infinite rates fall back to 1.0; finite values are clamped to [0, 1].
    return Double.isFinite(value) ? clamp(value, 0.0, 1.0) : 1.0;
  }

  private static double clamp(double value, double min, double max) {
    return Math.max(min, Math.min(max, value));
  }

  private static double smoothStep(double value) {
    double x = clamp(value, 0.0, 1.0);
    // Computes 3x² − 2x³; for example 0.25 gives 0.15625 and 0.5 gives 0.5.
    return x * x * (3.0 - 2.0 * x);
  }

  /**
   * Lets the texture manager expose the copy target's color texture under SCENE_COPY_LOCATION.
   * close only drops references and never destroys the target's buffers.
   */
  private static final class SceneCopyTexture extends AbstractTexture {
    private void bind(RenderTarget target) {
      this.texture = target.getColorTexture();
      this.textureView = target.getColorTextureView();
      this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
    }

    private void clearTarget() {
      this.texture = null;
      this.textureView = null;
      this.sampler = null;
    }

    @Override
    public void close() {
      clearTarget();
    }
  }

  private record Emitter(
      UUID owner,
      Player player,
      double speedKmh,
      boolean speedModeActive,
      boolean warpActive,
      double rate,
      AirMovementPolicy.EmitterKind kind,
      double lod) {}

  private record MovementSample(Vec3 direction, double horizontalSpeed) {}

  private record EmitterMotion(Vec3 position, Vec3 direction) {}

  /**
   * Position, shape and direction are fixed at spawn; only age and lastRate change afterwards.
   */
  private static final class AirEffect {
    private final UUID owner;
    private final double x;
    private final double y;
    private final double z;
    private final double directionX;
    private final double directionZ;
    private final double width;
    private final double length;
    private final double strength;
    private final int lifetime;
    private final double phase;
    private final double dispersion;
    private final double opacity;
    private double age;
    private double lastRate;

    private AirEffect(
        UUID owner,
        double x,
        double y,
        double z,
        double directionX,
        double directionZ,
        double width,
        double length,
        double strength,
        int lifetime,
        double phase,
        double dispersion,
        double opacity,
        double lastRate) {
      this.owner = owner;
      this.x = x;
      this.y = y;
      this.z = z;
      this.directionX = directionX;
      this.directionZ = directionZ;
      this.width = width;
      this.length = length;
      this.strength = strength;
      this.lifetime = lifetime;
      this.phase = phase;
      this.dispersion = dispersion;
      this.opacity = opacity;
      this.lastRate = lastRate;
    }

    private void render(PoseStack.Pose pose, VertexConsumer buffer, float partialTick) {
      // Age is interpolated within the tick by partialTick times lastRate. With age 9, lifetime
      // 18, partialTick 0.5 and rate 1, life is 9.5 / 18 ≈ 0.53.
      double life = clamp((age + partialTick * lastRate) / lifetime, 0.0, 1.0);
      // Stays fully visible until life 0.42, then eases to zero at life 1. For example, life 0.71
      // maps to 0.5, giving a fade of 0.5.
      double fade = 1.0 - smoothStep(clamp((life - 0.42) / 0.58, 0.0, 1.0));
      double alpha = clamp(strength * opacity * fade, 0.0, 1.0);
      Vec3 forward = new Vec3(directionX, 0.0, directionZ);
      Vec3 backward = forward.scale(-1.0);
      Vec3 right = new Vec3(-directionZ, 0.0, directionX);
      // Trails start 0.90 above the spawn point and 0.36 behind it.
      Vec3 origin = new Vec3(x, y + 0.90, z).add(backward.scale(0.36));
      // The trail grows from 55% to 100% of its length over its life, plus up to 35% more with
      // full dispersion.
      double trailLength = length * (0.55 + 0.45 * life) * (1.0 + dispersion * 0.35);
      double halfWidth = width * (0.80 + dispersion * 0.65);
      Vec3 tail = origin.add(backward.scale(trailLength));
      double encodedPhase = phase + visualEffectTime * 0.015;
      // The upper sheet runs from a full-width edge 0.72 up down to a 22%-width tail edge near the
      // ground.
      quad(
          buffer,
          pose,
          origin.add(right.scale(-halfWidth)).add(0.0, 0.72, 0.0),
          origin.add(right.scale(halfWidth)).add(0.0, 0.72, 0.0),
          tail.add(right.scale(halfWidth * 0.22)).add(0.0, 0.05, 0.0),
          tail.add(right.scale(-halfWidth * 0.22)).add(0.0, 0.05, 0.0),
          alpha,
          encodedPhase,
          0.72 + dispersion * 0.28);
      // The lower sheet crosses the first, rising from a narrow edge near the ground to a tail
      // edge 1.30 up, at 72% alpha with its phase shifted by 0.31.
      quad(
          buffer,
          pose,
          origin.add(right.scale(-halfWidth * 0.58)).add(0.0, 0.05, 0.0),
          origin.add(right.scale(halfWidth * 0.58)).add(0.0, 0.05, 0.0),
          tail.add(right.scale(halfWidth * 0.14)).add(0.0, 1.30, 0.0),
          tail.add(right.scale(-halfWidth * 0.14)).add(0.0, 1.30, 0.0),
          alpha * 0.72,
          encodedPhase + 0.31,
          0.60 + dispersion * 0.35);
    }

    /**
     * Corners a, b, c and d get UVs (0,0), (1,0), (1,1) and (0,1) in that order, matching the
     * QUADS mode of the buffer.
     */
    private static void quad(
        VertexConsumer buffer,
        PoseStack.Pose pose,
        Vec3 a,
        Vec3 b,
        Vec3 c,
        Vec3 d,
        double alpha,
        double phase,
        double white) {
      vertex(buffer, pose, a, 0.0F, 0.0F, alpha, phase, white);
      vertex(buffer, pose, b, 1.0F, 0.0F, alpha, phase, white);
      vertex(buffer, pose, c, 1.0F, 1.0F, alpha, phase, white);
      vertex(buffer, pose, d, 0.0F, 1.0F, alpha, phase, white);
    }

    // The vertex color carries shader parameters: fixed red, phase in green, whiteness in blue, strength in alpha.
    private static void vertex(
        VertexConsumer buffer,
        PoseStack.Pose pose,
        Vec3 point,
        float u,
        float v,
        double alpha,
        double phase,
        double white) {
      // Only the fractional part of the phase is encoded, so a growing phase wraps; 2.3 becomes
      // 0.3, which is channel 77.
      buffer.addVertex(pose, (float) point.x, (float) point.y, (float) point.z)
          .setUv(u, v)
          .setColor(
              20,
              channel(phase - Math.floor(phase)),
              channel(white),
              channel(alpha));
    }

    private static int channel(double value) {
      // Clamps to [0, 1] and rounds to 0 to 255; 0.5 gives 127.5, which rounds to 128.
      return (int) Math.round(clamp(value, 0.0, 1.0) * 255.0);
    }
  }
}
