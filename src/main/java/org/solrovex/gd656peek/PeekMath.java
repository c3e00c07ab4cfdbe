/*
 * Yaw-based horizontal direction vectors and offset normalisation; for yaw 0 the forward vector is
 * (0, 0, 1) and the offset basis is (1, 0, 0).
 */
package org.solrovex.gd656peek;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class PeekMath {
    private PeekMath() {
    }

    public static Vec3 getForwardVector(float yaw) {
        double yawRad = Math.toRadians(yaw);
        return new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
    }

    public static Vec3 getOffsetBasisVector(float yaw) {
        double yawRad = Math.toRadians(yaw);
        return new Vec3(Math.cos(yawRad), 0.0, Math.sin(yawRad));
    }

    public static float normalizedOffset(float offset, double maxOffset) {
        // A maxOffset at or below 0.0001 returns 0 instead of dividing; otherwise offset 0.15 over
        // 0.30 gives 0.5 before Mth.m_14036_ with bounds -1 and 1.
        if (maxOffset <= 0.0001) {
            return 0.0F;
        }
        return Mth.m_14036_((float) (offset / maxOffset), -1.0F, 1.0F);
    }
}
