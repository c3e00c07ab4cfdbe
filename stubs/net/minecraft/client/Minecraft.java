// Stand-in for Minecraft 1.20.1's Minecraft client (runtime names): the local player, options, pause and partial tick.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer f_91074_;
    public final Options f_91066_ = new Options();
    public boolean paused;
    public float partialTick = 1.0F;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public boolean m_91104_() {
        return this.paused;
    }

    public float m_91296_() {
        return this.partialTick;
    }
}
