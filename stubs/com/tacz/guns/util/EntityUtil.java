// Stand-in for TACZ's EntityUtil: its own plain hit test, against the entity's bounding box.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public final class EntityUtil {
    private EntityUtil() {
    }

    public static EntityKineticBullet.EntityResult getHitResult(Projectile bulletEntity, Entity entity, Vec3 startVec, Vec3 endVec) {
        return entity.m_20191_().m_82371_(startVec, endVec)
                .map(hit -> new EntityKineticBullet.EntityResult(entity, hit, false))
                .orElse(null);
    }
}
