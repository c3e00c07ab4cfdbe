/*
 * Loads the PlayerAnimator compatibility class by reflection, and only when the "playeranimator"
 * mod is loaded, so that class and the library types it uses are never touched otherwise.
 * initializeIfPresent runs the setup once and caches a handle to the compat class's
 * shouldSuppressLegacyTransform in static state. shouldSuppressLegacyTransform reads that state
 * and returns false until setup has succeeded.
 */
package org.solrovex.gd656peek.client;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

public final class PlayerAnimatorBridge {

    private static final String IMPL_CLASS = "org.solrovex.gd656peek.client.PlayerAnimatorCompatImpl";

    /**
     * Set before the mod check, so an absent mod or a failed lookup is never retried on later
     * calls.
     */
    private static boolean initialized;
    private static boolean available;
    private static Method shouldSuppressLegacyTransformMethod;

    private PlayerAnimatorBridge() {
    }

    public static void initializeIfPresent() {
        if (initialized) {
            return;
        }
        initialized = true;
        if (!ModList.get().isLoaded("playeranimator")) {
            return;
        }
        try {
            Class<?> implClass = Class.forName(IMPL_CLASS);
            // initialize runs before the method lookup; an exception it throws arrives wrapped in
            // a ReflectiveOperationException, so the bridge stays unavailable.
            implClass.getMethod("initialize").invoke(null);
            shouldSuppressLegacyTransformMethod = implClass.getMethod("shouldSuppressLegacyTransform", Player.class);
            available = true;
        } catch (ReflectiveOperationException ignored) {
            available = false;
            shouldSuppressLegacyTransformMethod = null;
        }
    }

    public static boolean shouldSuppressLegacyTransform(Player player) {
        if (!available || player == null) {
            return false;
        }
        try {
            // Boolean.TRUE.equals turns a null result into false, and any reflective failure also
            // yields false.
            return Boolean.TRUE.equals(shouldSuppressLegacyTransformMethod.invoke(null, player));
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
