/*
 * Decides whether peeking is disabled for a player; each check applies only when its flag is set,
 * and a null player is never blocked. isServerPeekBlocked takes both flags from the baked
 * ServerConfig fields.
 */
package org.solrovex.gd656peek;

import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

public final class PeekRestrictions {
    private PeekRestrictions() {
    }

    public static boolean isSpectatorPeekBlocked(Player player, boolean disableInSpectatorMode) {
        return disableInSpectatorMode && player != null && player.m_5833_();
    }

    public static boolean isSwimPosePeekBlocked(Player player, boolean disableInSwimPose) {
        // Either player.m_6069_() or a SWIMMING pose is enough to block.
        return disableInSwimPose && player != null && (player.m_6069_() || player.m_20089_() == Pose.SWIMMING);
    }

    public static boolean isPeekBlocked(Player player, boolean disableInSpectatorMode, boolean disableInSwimPose) {
        return isSpectatorPeekBlocked(player, disableInSpectatorMode) || isSwimPosePeekBlocked(player, disableInSwimPose);
    }

    public static boolean isServerPeekBlocked(Player player) {
        return isPeekBlocked(player, ServerConfig.disablePeekInSpectatorMode, ServerConfig.disablePeekInSwimPose);
    }
}
