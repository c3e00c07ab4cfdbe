package org.solrovex.gd656peek.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Quaternionf;
import org.solrovex.gd656peek.Config;
import org.solrovex.gd656peek.PeekHitboxGeometry;
import org.solrovex.gd656peek.PeekMath;
import org.solrovex.gd656peek.PeekRestrictions;
import org.solrovex.gd656peek.compat.tacz.TaczAimHelper;
import org.solrovex.gd656peek.network.PeekNetworking;

/**
 * Client side of the peek: turns the keys and auto peek into input for the server, eases the local
 * lean, keeps the server's settings and the other players' states, and shows the lean on the
 * camera and on player models.
 */
@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class PeekHandler {
    // Default keys are Z and C (GLFW key codes).
    public static final KeyMapping PEEK_LEFT = new KeyMapping("key.gd656peek.peek_left", 90, "key.categories.gd656peek");
    public static final KeyMapping PEEK_RIGHT = new KeyMapping("key.gd656peek.peek_right", 67, "key.categories.gd656peek");
    /**
     * The legacy model tilt pivots at the same waist height the upper hit box turns about.
     */
    private static final double WAIST_HEIGHT = 0.72;
    private static final Map<UUID, RemotePeekState> REMOTE_STATES = new HashMap<>();
    /**
     * Pre adds an id only after pushing, and Post pops only for ids it removes, so every push gets
     * exactly one pop.
     */
    private static final Set<UUID> LEGACY_POSE_PUSHED = new HashSet<>();

    // The server's settings as last sent; the ServerConfig defaults until the first packet.
    private static float serverPlayerLateralOffset = 0.30F;
    private static boolean serverKeyPeekEnabled = true;
    private static boolean serverBetterPeekModelEnabled = true;
    private static boolean serverDisablePeekInSpectatorMode = true;
    private static boolean serverDisablePeekInSwimPose = true;

    private static int toggledDirection;
    private static int lastPressedDirection;
    /**
     * The last input sent. They start at rest, so nothing is sent while idle.
     */
    private static float sentAngle;
    private static int sentDirection;
    private static boolean sentAutomatic;
    private static float localAngle;
    private static float previousLocalAngle;
    private static float localOffset;
    private static float previousLocalOffset;

    private PeekHandler() {
    }

    @Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        static void onRegisterKeys(final RegisterKeyMappingsEvent event) {
            event.register(PEEK_LEFT);
            event.register(PEEK_RIGHT);
        }

        @SubscribeEvent
        static void onClientSetup(final FMLClientSetupEvent event) {
            PlayerAnimatorBridge.initializeIfPresent();
        }
    }

    public static void updateServerConfigSnapshot(
            float lateralOffset,
            boolean keyPeekEnabled,
            boolean betterPeekModelEnabled,
            boolean disablePeekInSpectatorMode,
            boolean disablePeekInSwimPose
    ) {
        serverPlayerLateralOffset = lateralOffset;
        serverKeyPeekEnabled = keyPeekEnabled;
        serverBetterPeekModelEnabled = betterPeekModelEnabled;
        serverDisablePeekInSpectatorMode = disablePeekInSpectatorMode;
        serverDisablePeekInSwimPose = disablePeekInSwimPose;
    }

    public static void updateRemotePeekState(UUID playerId, float angleDeg, float offset) {
        RemotePeekState state = REMOTE_STATES.computeIfAbsent(playerId, ignored -> new RemotePeekState());
        // The old state becomes the previous one. The first update eases from 0, the field
        // default.
        state.previousAngle = state.angle;
        state.previousOffset = state.offset;
        state.angle = angleDeg;
        state.offset = offset;
    }

    public static float getServerPlayerLateralOffset() {
        return serverPlayerLateralOffset;
    }

    public static boolean isBetterPeekModelEnabled() {
        return serverBetterPeekModelEnabled;
    }

    /**
     * The local player leans by its own eased value; other players by the last two states the
     * server sent, interpolated by the partial tick.
     */
    public static float getRenderAngleForPlayer(AbstractClientPlayer player, float partialTick) {
        // Identity check: only the local player object uses the locally eased values.
        if (player != null && player == Minecraft.m_91087_().f_91074_) {
            return Mth.m_14179_(partialTick, previousLocalAngle, localAngle);
        }
        RemotePeekState state = player == null ? null : REMOTE_STATES.get(player.m_20148_());
        return state == null ? 0.0F : Mth.m_14179_(partialTick, state.previousAngle, state.angle);
    }

    public static float getRenderOffsetForPlayer(AbstractClientPlayer player, float partialTick) {
        if (player != null && player == Minecraft.m_91087_().f_91074_) {
            return Mth.m_14179_(partialTick, previousLocalOffset, localOffset);
        }
        RemotePeekState state = player == null ? null : REMOTE_STATES.get(player.m_20148_());
        return state == null ? 0.0F : Mth.m_14179_(partialTick, state.previousOffset, state.offset);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Runs once per tick, at END, and only with a local player.
        if (event.phase != TickEvent.Phase.END || player == null || minecraft.m_91104_()) {
            return;
        }

        int direction = resolveManualDirection();
        // Key peeking counts only while the server allows it; a toggled side is dropped as well.
        if (!serverKeyPeekEnabled) {
            direction = 0;
            toggledDirection = 0;
        }
        // Manual keys win; auto peek only fills in while no key leans.
        boolean automatic = false;
        if (direction == 0) {
            direction = resolveAutoDirection(player);
            automatic = direction != 0;
        }
        // Restrictions override both keys and auto peek. The toggle is cleared so the lean does
        // not come back when the restriction lifts.
        if (PeekRestrictions.isPeekBlocked(player, serverDisablePeekInSpectatorMode, serverDisablePeekInSwimPose)) {
            direction = 0;
            automatic = false;
            toggledDirection = 0;
        }

        // e.g. leanAngle 15 with direction -1 gives -15.
        float targetAngle = direction * (float) Config.leanAngle;
        // Input goes out only when it changed, not every tick.
        if (direction != sentDirection || targetAngle != sentAngle || automatic != sentAutomatic) {
            PeekNetworking.sendPeekInput(targetAngle, direction, automatic);
            sentDirection = direction;
            sentAngle = targetAngle;
            sentAutomatic = automatic;
        }

        // Same sign as ServerConfig.offsetForDirection: a left peek (-1) gives the positive offset.
        float targetOffset = -direction * serverPlayerLateralOffset;
        // Previous values are taken before stepping, so rendering interpolates between them.
        previousLocalAngle = localAngle;
        previousLocalOffset = localOffset;
        localAngle = approach(localAngle, targetAngle, Config.leanAngle);
        // Full is the lateral offset, so a full shift takes as long as a full lean.
        localOffset = approach(localOffset, targetOffset, serverPlayerLateralOffset);
    }

    /**
     * Hold mode follows the held key (both held: centre with dualPeekResets, else the key pressed
     * last). Toggle mode flips on each click: the same side returns, the other side switches.
     */
    private static int resolveManualDirection() {
        // Both keys are drained every tick in either mode, so clicks do not pile up.
        boolean leftClicked = consumeClicks(PEEK_LEFT);
        boolean rightClicked = consumeClicks(PEEK_RIGHT);
        if (Config.isToggleMode()) {
            if (leftClicked && rightClicked && Config.dualPeekResets) {
                toggledDirection = 0;
            } else {
                if (leftClicked) {
                    // With both clicked and no dualPeekResets, left applies first, then right.
                    // From 0 that gives 1; from -1 it gives 1; from 1 it gives 0.
                    toggledDirection = toggledDirection == -1 ? 0 : -1;
                }
                if (rightClicked) {
                    toggledDirection = toggledDirection == 1 ? 0 : 1;
                }
            }
            return toggledDirection;
        }

        // Hold mode drops any toggled side.
        toggledDirection = 0;
        if (leftClicked) {
            lastPressedDirection = -1;
        }
        if (rightClicked) {
            lastPressedDirection = 1;
        }
        boolean left = PEEK_LEFT.m_90857_();
        boolean right = PEEK_RIGHT.m_90857_();
        if (left && right) {
            // lastPressedDirection starts at 0, so both held with no recorded click stays centred.
            return Config.dualPeekResets ? 0 : lastPressedDirection;
        }
        return left ? -1 : right ? 1 : 0;
    }

    private static boolean consumeClicks(KeyMapping key) {
        boolean clicked = false;
        // Drains every queued click, counting any number as one.
        while (key.m_90859_()) {
            clicked = true;
        }
        return clicked;
    }

    /**
     * Leans toward an open side, left first, when the block one ahead at eye height is solid and
     * the stance (and, when required, a TACZ aim) allows it.
     */
    private static int resolveAutoDirection(LocalPlayer player) {
        // When m_6047_() is true the crouch setting applies, otherwise the standing one.
        boolean stanceAllowed = player.m_6047_() ? Config.autoPeekAllowCrouch : Config.autoPeekAllowStanding;
        if (!stanceAllowed || (Config.autoPeekRequireAim && !(ModList.get().isLoaded("tacz") && TaczAimHelper.isAiming(player)))) {
            return 0;
        }
        float yaw = player.m_146908_();
        Vec3 ahead = player.m_146892_().m_82549_(PeekMath.getForwardVector(yaw));
        // The offset basis is the player's left.
        Vec3 left = PeekMath.getOffsetBasisVector(yaw);
        // Without a solid block ahead there is no auto peek.
        if (!isSolid(player, ahead)) {
            return 0;
        }
        if (!isSolid(player, ahead.m_82549_(left))) {
            return -1;
        }
        // Both sides solid gives 0.
        return isSolid(player, ahead.m_82546_(left)) ? 0 : 1;
    }

    private static boolean isSolid(Player player, Vec3 point) {
        return player.m_9236_().m_8055_(BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_)).m_280296_();
    }

    /**
     * Moves at a constant rate so a full lean takes leanAnimationDuration seconds; 0 is at once.
     */
    private static float approach(float current, float target, double full) {
        if (Config.leanAnimationDuration <= 0.0) {
            return target;
        }
        // Per tick at 20 ticks a second, e.g. full 15 over 0.25 s is 3 per tick, which takes 5
        // ticks. A full of 0 gives step 0 and jumps straight to the target.
        float step = (float) (full / (Config.leanAnimationDuration * 20.0));
        if (step <= 0.0F || Math.abs(target - current) <= step) {
            return target;
        }
        return current + Math.signum(target - current) * step;
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }
        float angle = getRenderAngleForPlayer(minecraft.f_91074_, (float) event.getPartialTick());
        float roll = angle;
        // In first person the roll is the lean angle itself.
        if (!minecraft.f_91066_.m_92176_().m_90612_()) {
            // Third person rolls by its own angle, in proportion to how far the lean has gone.
            roll = Config.leanAngle <= 0.001
                    ? 0.0F
                    : (float) (angle / Config.leanAngle * Config.thirdPersonLeanAngle * Config.THIRD_PERSON_ROLL_MULT);
        }
        // Added to the roll other handlers set, not replacing it.
        event.setRoll(event.getRoll() + roll);
    }

    /**
     * The legacy lean, for players the playeranimator layer does not animate: shifts the model
     * toward the peek side and tilts it about the body's forward axis around the waist.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        float partialTick = event.getPartialTick();
        float angle = getRenderAngleForPlayer(player, partialTick);
        float offset = getRenderOffsetForPlayer(player, partialTick);
        // Returns before pushing, so Post has nothing to pop.
        if (!PeekHitboxGeometry.hasActiveHitboxes(angle, offset) || PlayerAnimatorBridge.shouldSuppressLegacyTransform(player)) {
            return;
        }

        // Body yaw interpolated from the previous value to the current one by the partial tick.
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        Vec3 shift = PeekMath.getOffsetBasisVector(bodyYaw)
                .m_82490_(PeekMath.normalizedOffset(offset, serverPlayerLateralOffset) * Config.THIRD_PERSON_SHIFT_BLOCKS_MAX);
        // A fraction of the full lean, clamped to -1..1.
        float lean = Config.leanAngle <= 0.001 ? 0.0F : Mth.m_14036_(angle / (float) Config.leanAngle, -1.0F, 1.0F);
        Vec3 forward = PeekMath.getForwardVector(bodyYaw);
        // A positive turn about forward carries the top toward -basis (the right), so a left peek's
        // negative angle tilts the model left.
        Quaternionf tilt = new Quaternionf().rotationAxis(
                (float) Math.toRadians(lean * Config.PLAYER_LEAN_ANGLE), (float) forward.f_82479_, 0.0F, (float) forward.f_82481_);

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Shift to the waist, rotate, then drop back. This order makes the tilt pivot at the
        // waist, and reordering moves the pivot.
        poseStack.m_85837_(shift.f_82479_, WAIST_HEIGHT, shift.f_82481_);
        poseStack.m_252781_(tilt);
        poseStack.m_85837_(0.0, -WAIST_HEIGHT, 0.0);
        LEGACY_POSE_PUSHED.add(player.m_20148_());
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Pops only when Pre pushed for this player.
        if (LEGACY_POSE_PUSHED.remove(event.getEntity().m_20148_())) {
            event.getPoseStack().m_85849_();
        }
    }

    private static final class RemotePeekState {
        private float previousAngle;
        private float previousOffset;
        private float angle;
        private float offset;
    }
}
