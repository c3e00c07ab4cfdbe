package org.solrovex.gd656peek.compat.tacz;

import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;

import net.minecraft.client.player.LocalPlayer;

/**
 * Touches TACZ types directly, so callers must check that TACZ is loaded first.
 */
public final class TaczAimHelper {
    /**
     * Reads the aim state TACZ keeps for the local client player.
     */
    private TaczAimHelper() {
    }

    public static boolean isAiming(LocalPlayer player) {
        return IClientPlayerGunOperator.fromLocalPlayer(player).isAim();
    }
}
