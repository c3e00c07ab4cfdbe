// Stand-in for Minecraft 1.20.1's Entity (runtime names): position, facing and pose, which the host sets.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    public double x;
    public double y;
    public double z;
    public float yRot;
    public Pose pose = Pose.STANDING;
    public boolean spectator;
    public boolean alive = true;
    public boolean removed;
    public Level level;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return this.uuid;
    }

    public double m_20185_() {
        return this.x;
    }

    public double m_20186_() {
        return this.y;
    }

    public double m_20189_() {
        return this.z;
    }

    public float m_146908_() {
        return this.yRot;
    }

    public Pose m_20089_() {
        return this.pose;
    }

    public boolean m_6047_() {
        return this.pose == Pose.CROUCHING;
    }

    /**
     * The swimming state is read from the pose here, so a player crawling in a low gap counts too;
     * the game reads a separate swimming flag for this.
     */
    public boolean m_6069_() {
        return this.pose == Pose.SWIMMING;
    }

    public boolean m_5833_() {
        return this.spectator;
    }

    public boolean m_6084_() {
        return this.alive && !this.removed;
    }

    public boolean m_213877_() {
        return this.removed;
    }

    public Level m_9236_() {
        return this.level;
    }

    private double height() {
        return this.pose == Pose.CROUCHING ? 1.5 : this.pose == Pose.SWIMMING ? 0.6 : 1.8;
    }

    public Vec3 m_146892_() {
        double eyeHeight = this.pose == Pose.CROUCHING ? 1.27 : this.pose == Pose.SWIMMING ? 0.4 : 1.62;
        return new Vec3(this.x, this.y + eyeHeight, this.z);
    }

    public AABB m_20191_() {
        return new AABB(this.x - 0.3, this.y, this.z - 0.3, this.x + 0.3, this.y + this.height(), this.z + 0.3);
    }
}
