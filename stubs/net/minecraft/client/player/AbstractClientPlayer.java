// Stand-in for Minecraft 1.20.1's AbstractClientPlayer: the client's copy of a player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(UUID uuid) {
        super(uuid);
    }
}
