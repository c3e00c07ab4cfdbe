// Stand-in for TACZ's EntityKineticBullet and its EntityResult.
package com.tacz.guns.entity;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public class EntityKineticBullet extends Projectile {
    /**
     * Built from a UUID alone here; a real Projectile needs an entity type and level.
     */
    public EntityKineticBullet(UUID uuid) {
        super(uuid);
    }

    public static class EntityResult {
        private final Entity entity;
        private final Vec3 hitPos;
        private final boolean headshot;

        public EntityResult(Entity entity, Vec3 hitPos, boolean headshot) {
            this.entity = entity;
            this.hitPos = hitPos;
            this.headshot = headshot;
        }

        public Entity getEntity() {
            return this.entity;
        }

        public Vec3 getHitPos() {
            return this.hitPos;
        }

        public boolean isHeadshot() {
            return this.headshot;
        }
    }
}
