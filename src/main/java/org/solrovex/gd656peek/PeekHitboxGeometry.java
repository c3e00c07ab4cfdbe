/*
 * Builds a two-part hit shape for a leaning player: an axis-aligned box for the lower body and an
 * oriented box for the upper body that tilts with the lean angle. build takes a horizontal right
 * and forward basis from player.m_146908_() through PeekMath. It then passes the angle, the
 * lateral offset and a crouch adjustment to the two private builders. hasActiveHitboxes reports
 * whether the angle or the offset is above small thresholds.
 */
package org.solrovex.gd656peek;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PeekHitboxGeometry {
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    private PeekHitboxGeometry() {
    }

    public static HitboxSet build(Player player, float angleDeg, float lateralOffset) {
        // When player.m_6047_() is true, both boxes lose 0.14 of height, and the upper box also
        // uses a smaller up shift and half-height.
        double crouchDrop = player.m_6047_() ? 0.14 : 0.0;
        Vec3 right = PeekMath.getOffsetBasisVector(player.m_146908_()).m_82541_();
        Vec3 forward = PeekMath.getForwardVector(player.m_146908_()).m_82541_();
        // The degree angle is negated on conversion, so angleDeg 15 gives an angleRad of about
        // -0.2618 for both rotation helpers.
        float angleRad = -(float) Math.toRadians(angleDeg);
        // Offset relative to 0.3 with the sign dropped: lateralOffset -0.45 gives 1.5 before
        // Mth.m_14036_ with bounds 0 and 2. The result only moves the upper box along forward.
        float normalizedOffset = Mth.m_14036_(Math.abs(lateralOffset) / 0.3F, 0.0F, 2.0F);

        return new HitboxSet(
            buildLowerBodyAabb(player, crouchDrop),
            buildUpperBodyObb(player, right, forward, angleRad, lateralOffset, crouchDrop, normalizedOffset)
        );
    }

    public static boolean hasActiveHitboxes(float angleDeg, float lateralOffset) {
        // Returns false only when both values are inside the thresholds: angleDeg 0.03 with
        // lateralOffset 0.004 gives false, while an angle of 0.1 or an offset of 0.01 gives true.
        return Math.abs(angleDeg) > 0.05F || Math.abs(lateralOffset) > 0.005F;
    }

    private static AABB buildLowerBodyAabb(Player player, double crouchDrop) {
        double halfWidth = 0.30;
        // The top sits 0.92 above player.m_20186_(), or 0.78 with the crouch drop, and the box
        // spans 0.6 on both horizontal axes.
        double topY = player.m_20186_() + 0.92 - crouchDrop;
        return new AABB(
            player.m_20185_() - halfWidth,
            player.m_20186_(),
            player.m_20189_() - halfWidth,
            player.m_20185_() + halfWidth,
            topY,
            player.m_20189_() + halfWidth
        );
    }

    private static OrientedBox buildUpperBodyObb(
        Player player,
        Vec3 right,
        Vec3 forward,
        float angleRad,
        float lateralOffset,
        double crouchDrop,
        float normalizedOffset
    ) {
        // Pivot point 0.72 above player.m_20186_(), less crouchDrop; the box centre is moved from
        // here along the tilted up axis.
        Vec3 waist = new Vec3(player.m_20185_(), player.m_20186_() + 0.72 - crouchDrop, player.m_20189_());
        // Both tilted axes come only from right and WORLD_UP, so the tilt is a roll around
        // forward, and the forward axis stays the same at any angle.
        Vec3 axisRight = rotateRightAroundForward(right, angleRad).m_82541_();
        Vec3 axisUp = rotateUpAroundForward(right, angleRad).m_82541_();
        Vec3 center = waist
            .m_82549_(right.m_82490_(lateralOffset * 0.20))
            .m_82549_(axisUp.m_82490_(player.m_6047_() ? 0.55 : 0.68))
            .m_82549_(forward.m_82490_(normalizedOffset * 0.04));
        // Half-extents are 0.30 across, 0.55 up (0.45 when player.m_6047_() is true) and 0.20
        // along forward.
        return new OrientedBox(
            center,
            axisRight,
            axisUp,
            forward,
            0.30,
            player.m_6047_() ? 0.45 : 0.55,
            0.20
        );
    }

    private static Vec3 rotateRightAroundForward(Vec3 right, float angleRad) {
        float sin = Mth.m_14031_(angleRad);
        float cos = Mth.m_14089_(angleRad);
        return right.m_82490_(cos).m_82549_(WORLD_UP.m_82490_(-sin));
    }

    private static Vec3 rotateUpAroundForward(Vec3 right, float angleRad) {
        float sin = Mth.m_14031_(angleRad);
        float cos = Mth.m_14089_(angleRad);
        return right.m_82490_(sin).m_82549_(WORLD_UP.m_82490_(cos));
    }

    public static final class HitboxSet {
        private final AABB lowerBody;
        private final OrientedBox upperBody;

        private HitboxSet(AABB lowerBody, OrientedBox upperBody) {
            this.lowerBody = lowerBody;
            this.upperBody = upperBody;
        }

        public AABB lowerBody() {
            return this.lowerBody;
        }

        public OrientedBox upperBody() {
            return this.upperBody;
        }
    }

    public static final class OrientedBox {
        private final Vec3 center;
        private final Vec3 axisRight;
        private final Vec3 axisUp;
        private final Vec3 axisForward;
        private final double halfRight;
        private final double halfUp;
        private final double halfForward;

        private OrientedBox(
            Vec3 center,
            Vec3 axisRight,
            Vec3 axisUp,
            Vec3 axisForward,
            double halfRight,
            double halfUp,
            double halfForward
        ) {
            this.center = center;
            this.axisRight = axisRight;
            this.axisUp = axisUp;
            this.axisForward = axisForward;
            this.halfRight = halfRight;
            this.halfUp = halfUp;
            this.halfForward = halfForward;
        }

        public Vec3 center() {
            return this.center;
        }

        public Vec3 axisRight() {
            return this.axisRight;
        }

        public Vec3 axisUp() {
            return this.axisUp;
        }

        public Vec3 axisForward() {
            return this.axisForward;
        }

        public double halfRight() {
            return this.halfRight;
        }

        public double halfUp() {
            return this.halfUp;
        }

        public double halfForward() {
            return this.halfForward;
        }
    }
}
