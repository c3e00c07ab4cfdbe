/*
 * Replaces TACZ's bullet-versus-player test with hitboxes that follow the current peek lean, for
 * server players whose better peek is active. getHitResult reads the player's current angle and
 * lateral offset from PeekServerRuntime and builds a lower-body axis-aligned box and an upper-body
 * oriented box. It clips the bullet's segment against each box and keeps the hit nearest the
 * segment start. Upper-body hits are reported as headshots and lower-body hits never are.
 */
package org.solrovex.gd656peek.compat.tacz;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.solrovex.gd656peek.PeekHitboxGeometry;
import org.solrovex.gd656peek.server.PeekServerRuntime;

public final class TaczPeekHitboxHelper {
    /**
     * Below this magnitude the segment is treated as parallel to a box axis, which avoids dividing
     * by a near-zero projection.
     */
    private static final double EPSILON = 1.0E-7D;

    private TaczPeekHitboxHelper() {
    }

    /**
     * Gate checked before getHitResult; only server-side players with an active better peek
     * qualify.
     */
    public static boolean shouldUseCustomHitbox(Entity entity) {
        return entity instanceof ServerPlayer player && PeekServerRuntime.hasActiveBetterPeek(player);
    }

    @Nullable
    public static EntityKineticBullet.EntityResult getHitResult(Projectile bullet, Entity entity, Vec3 startVec, Vec3 endVec) {
        // Null tells the caller there was no hit, so a non-player never gets the custom shape.
        if (!(entity instanceof ServerPlayer player)) {
            return null;
        }

        float angleDeg = PeekServerRuntime.getCurrentAngle(player);
        float lateralOffset = PeekServerRuntime.getCurrentOffset(player);
        PeekHitboxGeometry.HitboxSet hitboxSet = PeekHitboxGeometry.build(player, angleDeg, lateralOffset);
        // Both boxes are tested every time and pickNearest chooses between them; if both miss,
        // null is returned as a miss.
        HitCandidate best = pickNearest(
                clipAabb(entity, hitboxSet.lowerBody(), startVec, endVec, false),
                clipObb(entity, hitboxSet.upperBody(), startVec, endVec, true)
        );

        return best == null ? null : new EntityKineticBullet.EntityResult(entity, best.hitPos, best.headshot);
    }

    @Nullable
    private static HitCandidate clipAabb(Entity entity, AABB box, Vec3 startVec, Vec3 endVec, boolean headshot) {
        // An empty Optional means the segment misses the box.
        Vec3 hit = box.m_82371_(startVec, endVec).orElse(null);
        if (hit == null) {
            return null;
        }
        // Squared distance from the segment start is only compared between candidates, so no
        // square root is needed.
        return new HitCandidate(hit, headshot, startVec.m_82557_(hit), entity);
    }

    // Segment vs. oriented box intersection using the slab method along each box axis.
    @Nullable
    private static HitCandidate clipObb(Entity entity, PeekHitboxGeometry.OrientedBox box, Vec3 startVec, Vec3 endVec, boolean headshot) {
        // direction is left unnormalized, so the parameter t below runs from 0 at startVec to 1 at
        // endVec.
        Vec3 direction = endVec.m_82546_(startVec);
        Vec3 localOrigin = startVec.m_82546_(box.center());

        double tMin = 0.0D;
        double tMax = 1.0D;
        // Positions are measured with dot products against these axes, so the axes are treated as
        // unit vectors; index i pairs each axis with its half size.
        double[] extents = {box.halfRight(), box.halfUp(), box.halfForward()};
        Vec3[] axes = {box.axisRight(), box.axisUp(), box.axisForward()};

        for (int i = 0; i < axes.length; i++) {
            Vec3 axis = axes[i];
            // e is the start's coordinate along this axis relative to the box centre, and f is how
            // far the segment travels along it. Example: extent 0.5, e = -2 and f = 4 give t1 =
            // 0.375 and t2 = 0.625, the part of the segment inside this slab.
            double e = axis.m_82526_(localOrigin);
            double f = axis.m_82526_(direction);
            double extent = extents[i];

            if (Math.abs(f) > EPSILON) {
                double t1 = (-extent - e) / f;
                double t2 = (extent - e) / f;
                if (t1 > t2) {
                    double swap = t1;
                    t1 = t2;
                    t2 = swap;
                }
                // Narrows the interval to where the segment is inside every slab seen so far; an
                // empty interval means a miss.
                tMin = Math.max(tMin, t1);
                tMax = Math.min(tMax, t2);
                if (tMin > tMax) {
                    return null;
                }
            } else if (Math.abs(e) > extent) {
                return null;
            }
        }

        // tMin starts at 0, so a start point already inside the box returns the start point itself
        // as the hit.
        double t = tMin >= 0.0D ? tMin : tMax;
        if (t < 0.0D || t > 1.0D) {
            return null;
        }

        Vec3 hit = startVec.m_82549_(direction.m_82490_(t));
        return new HitCandidate(hit, headshot, startVec.m_82557_(hit), entity);
    }

    /**
     * Ties go to the earlier argument because the comparison is strict, so lower body wins over
     * upper body at equal distance; null arguments are skipped.
     */
    @Nullable
    private static HitCandidate pickNearest(@Nullable HitCandidate... candidates) {
        HitCandidate best = null;
        for (HitCandidate candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            if (best == null || candidate.distanceSq < best.distanceSq) {
                best = candidate;
            }
        }
        return best;
    }

    private static final class HitCandidate {
        private final Vec3 hitPos;
        private final boolean headshot;
        private final double distanceSq;
        private final Entity entity;

        private HitCandidate(Vec3 hitPos, boolean headshot, double distanceSq, Entity entity) {
            this.hitPos = hitPos;
            this.headshot = headshot;
            this.distanceSq = distanceSq;
            this.entity = entity;
        }
    }
}
