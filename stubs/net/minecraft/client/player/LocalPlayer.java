// Stand-in for Minecraft 1.20.1's LocalPlayer. TACZ mixes its gun operator into this class; the host sets the aim.
package net.minecraft.client.player;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import java.util.UUID;

public class LocalPlayer extends AbstractClientPlayer implements IClientPlayerGunOperator {
    public boolean aiming;

    public LocalPlayer(UUID uuid) {
        super(uuid);
    }

    @Override
    public boolean isAim() {
        return this.aiming;
    }
}
