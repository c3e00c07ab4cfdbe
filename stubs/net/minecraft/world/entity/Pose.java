// Stand-in for Minecraft 1.20.1's Pose: the poses the host gives a player.
package net.minecraft.world.entity;

/**
 * Minecraft has more poses, such as sleeping.
 */
public enum Pose {
    STANDING,
    CROUCHING,
    SWIMMING
}
