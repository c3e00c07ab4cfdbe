// Stand-in for Minecraft 1.20.1's Player (runtime names); the body yaw fields are LivingEntity's.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    public float f_20883_;
    public float f_20884_;

    public Player(UUID uuid) {
        super(uuid);
    }
}
