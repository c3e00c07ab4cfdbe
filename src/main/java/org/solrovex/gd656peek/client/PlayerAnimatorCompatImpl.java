/*
 * Adds a PlayerAnimator layer that bends and shifts the torso, head and arms of each player to
 * match that player's peek lean and offset from PeekHandler. initialize registers the layer
 * factory once, and the factory builds one BetterPeekPoseAnimation per player. The private
 * shouldAnimate test decides both whether the layer is active and what
 * shouldSuppressLegacyTransform returns, so the two always agree for a given player and tick
 * value. get3DTransform works out a direction and an intensity from the render offset and angle,
 * then hands them to the rotation or position helper for the part being posed.
 */
package org.solrovex.gd656peek.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;
import org.solrovex.gd656peek.Config;
import org.solrovex.gd656peek.PeekMath;

public final class PlayerAnimatorCompatImpl {

    private static final ResourceLocation LAYER_ID = new ResourceLocation("gd656peek", "better_peek_pose");
    /**
     * Set before registerFactory, so a repeated call returns early and never registers the layer a
     * second time.
     */
    private static boolean registered;

    private PlayerAnimatorCompatImpl() {
    }

    public static void initialize() {
        if (registered) {
            return;
        }
        registered = true;
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                LAYER_ID,
                1800,
                BetterPeekPoseAnimation::new
        );
    }

    public static boolean shouldSuppressLegacyTransform(Player player) {
        if (player instanceof AbstractClientPlayer clientPlayer) {
            // Applies the same test as isActive and passes the value read from the Minecraft
            // instance as the partial tick; players that are not client players always get false.
            return BetterPeekPoseAnimation.shouldAnimate(clientPlayer, Minecraft.m_91087_().m_91296_());
        }
        return false;
    }

    private static final class BetterPeekPoseAnimation implements IAnimation {
        private final AbstractClientPlayer player;

        private BetterPeekPoseAnimation(AbstractClientPlayer player) {
            this.player = player;
        }

        @Override
        public boolean isActive() {
            return shouldAnimate(this.player, Minecraft.m_91087_().m_91296_());
        }

        @NotNull
        @Override
        public Vec3f get3DTransform(@NotNull String modelName, @NotNull TransformType type, float tickDelta, @NotNull Vec3f baseValue) {
            // Inactive players and first-person render passes get their base values back
            // unchanged.
            if (!shouldAnimate(this.player, tickDelta) || FirstPersonMode.isFirstPersonPass()) {
                return baseValue;
            }

            float renderOffset = PeekHandler.getRenderOffsetForPlayer(this.player, tickDelta);
            float normalizedOffset = PeekMath.normalizedOffset(renderOffset, PeekHandler.getServerPlayerLateralOffset());
            float renderAngleDeg = PeekHandler.getRenderAngleForPlayer(this.player, tickDelta);
            // Converts the angle to radians and flips its sign; every rotation and position offset
            // below uses this value.
            float angle = (float) -Math.toRadians(renderAngleDeg);
            // The direction comes from the normalized offset and falls back to the render angle
            // only when the offset is exactly 0. In both cases the result is negated.
            float direction = normalizedOffset != 0.0F
                    ? -Mth.m_14205_(normalizedOffset)
                    : -Mth.m_14205_(renderAngleDeg);
            // Expresses the lean as a share of the configured lean angle; for example, 10 degrees
            // against a leanAngle of 20 gives 0.5. A leanAngle of 0.001 or less gives 0, which
            // avoids dividing by a near-zero value.
            float angleIntensity = Config.leanAngle <= 0.001
                    ? 0.0F
                    : Mth.m_14036_(Math.abs(renderAngleDeg) / (float) Config.leanAngle, 0.0F, 1.0F);
            // The stronger of the two signals wins; an offset of 0.3 and an angle share of 0.5
            // give an intensity of 0.5.
            float intensity = Math.max(Math.abs(normalizedOffset), angleIntensity);

            if (type == TransformType.ROTATION) {
                return applyRotation(modelName, baseValue, direction, intensity, angle);
            }
            if (type == TransformType.POSITION) {
                return applyPosition(modelName, baseValue, angle, intensity);
            }
            return baseValue;
        }

        /**
         * Left empty because get3DTransform computes every value fresh on each call.
         */
        @Override
        public void setupAnim(float tickDelta) {
        }

        @NotNull
        @Override
        public FirstPersonMode getFirstPersonMode(float tickDelta) {
            return FirstPersonMode.NONE;
        }

        private static boolean shouldAnimate(AbstractClientPlayer player, float partialTick) {
            // Null players, and players that fail either of the two state checks, are never
            // animated.
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                return false;
            }
            if (!PeekHandler.isBetterPeekModelEnabled()) {
                return false;
            }
            // The thresholds keep tiny leftover angles (0.05 degrees or less) and offsets (0.005
            // or less) from keeping the layer active.
            return (Math.abs(PeekHandler.getRenderAngleForPlayer(player, partialTick)) > 0.05F)
                    || Math.abs(PeekHandler.getRenderOffsetForPlayer(player, partialTick)) > 0.005F;
        }

        /**
         * The z rotation follows the lean angle scaled per part, while x and y grow with
         * intensity. The arms also get a term based on the absolute angle that does not depend on
         * the lean direction. At an angle of -0.2 rad, the right arm's z is -0.192 - 0.016 =
         * -0.208, and the left arm's z is -0.192 + 0.006 = -0.186.
         */
        private static Vec3f applyRotation(String modelName, Vec3f baseValue, float direction, float intensity, float angle) {
            float absAngle = Math.abs(angle);
            return switch (modelName) {
                case "torso" -> baseValue.add(new Vec3f(
                        -0.06F * intensity,
                        0.05F * direction * intensity,
                        angle * 1.08F
                ));
                case "head" -> baseValue.add(new Vec3f(
                        -0.02F * intensity,
                        0.09F * direction * intensity,
                        angle * 1.1F
                ));
                case "rightArm" -> baseValue.add(new Vec3f(
                        -0.1F * intensity,
                        0.06F * direction * intensity,
                        (angle * 0.96F) - (absAngle * 0.08F)
                ));
                case "leftArm" -> baseValue.add(new Vec3f(
                        0.04F * intensity,
                        0.02F * direction * intensity,
                        (angle * 0.96F) + (absAngle * 0.03F)
                ));
                default -> baseValue;
            };
        }

        private static Vec3f applyPosition(String modelName, Vec3f baseValue, float angle, float intensity) {
            // All three offsets are built on every call, though each call uses only the ones for
            // its own part.
            Vec3f torsoOffset = pivotAroundWaist(angle, 6.4F, 1.08F).add(peekPush(angle, 10.0F, 1.0F));
            Vec3f shoulderOffset = pivotAroundWaist(angle, 9.1F, 1.1F).add(peekPush(angle, 1.5F, -0.03F));
            Vec3f headOffset = pivotAroundWaist(angle, 12.3F, 1.11F).add(peekPush(angle, 0.52F, 1.0F));

            return switch (modelName) {
                // The whole offset, including the fixed extras, is multiplied by intensity, so an
                // intensity of 0 leaves the base value untouched.
                case "torso" -> baseValue.add(scale(torsoOffset, intensity));
                case "head" -> baseValue.add(scale(headOffset.add(new Vec3f(0.0F, -0.06F, 0.0F)), intensity));
                case "rightArm" -> baseValue.add(scale(shoulderOffset.add(new Vec3f(-0.18F, -0.04F, 0.0F)), intensity));
                case "leftArm" -> baseValue.add(scale(shoulderOffset.add(new Vec3f(0.12F, 0.02F, 0.0F)), intensity));
                default -> baseValue;
            };
        }

        /**
         * Moves a point at heightAboveWaist by the lean. x is the value held in sin times the
         * height times scale. y drops by one minus the value held in cos, times the same factors.
         * z is always 0.
         */
        private static Vec3f pivotAroundWaist(float angleRad, float heightAboveWaist, float scale) {
            float sin = Mth.m_14031_(angleRad);
            float cos = Mth.m_14089_(angleRad);
            float x = sin * heightAboveWaist * scale;
            float y = -(1.0F - cos) * heightAboveWaist * scale;
            return new Vec3f(x, y, 0.0F);
        }

        /**
         * Only the lateral part depends on the angle; the vertical amount is passed through as is
         * and is scaled later only by intensity.
         */
        private static Vec3f peekPush(float angleRad, float lateralAmount, float verticalAmount) {
            return new Vec3f(Mth.m_14031_(angleRad) * lateralAmount, verticalAmount, 0.0F);
        }

        /**
         * Returns a new vector and leaves the input untouched.
         */
        private static Vec3f scale(Vec3f value, float factor) {
            return new Vec3f(
                    value.getX() * factor,
                    value.getY() * factor,
                    value.getZ() * factor
            );
        }
    }
}
