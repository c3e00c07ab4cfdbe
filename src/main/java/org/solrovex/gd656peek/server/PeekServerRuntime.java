/*
 * Tracks a peek state for each player on the server, keyed by UUID, and eases each player's
 * current angle and offset toward targets set by client input. handleClientInput writes the
 * targets. onServerTick advances every tracked state once at the end of each tick and broadcasts
 * the result through PeekNetworking. It also drops entries for absent players and for players that
 * have been idle for 80 ticks. Restrictions and the key-peek setting are checked both when input
 * arrives and on every tick, so a config reload or a new block zeroes targets without fresh input.
 * The getters return zero for untracked players.
 */
package org.solrovex.gd656peek.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.solrovex.gd656peek.PeekRestrictions;
import org.solrovex.gd656peek.ServerConfig;
import org.solrovex.gd656peek.network.PeekNetworking;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PeekServerRuntime {
    private static final float MAX_ANGLE_DEG = 30.0F;
    private static final float EASING = 0.34F;
    /**
     * A concurrent map lets the tick loop remove entries while iterating entrySet without a
     * ConcurrentModificationException.
     */
    private static final Map<UUID, ServerPeekState> STATES = new ConcurrentHashMap<>();

    private PeekServerRuntime() {
    }

    public static void handleClientInput(ServerPlayer player, float targetAngleDeg, int targetDirection, boolean automatic) {
        // Rejected input leaves any existing state untouched, so it keeps its previous targets
        // until the tick loop overrides them.
        if (player == null || !player.m_6084_() || PeekRestrictions.isServerPeekBlocked(player)) {
            return;
        }

        int direction = Mth.m_14045_(targetDirection, -1, 1);
        // An automatic flag only counts when a direction is given; with direction 0 the input is
        // treated as manual.
        boolean resolvedAutomatic = automatic && direction != 0;
        // Manual (key) peeking is ignored when the server disables it; automatic peeking still passes.
        if (!resolvedAutomatic && !ServerConfig.keyPeekEnabled) {
            direction = 0;
            targetAngleDeg = 0.0F;
        }
        // A zero direction always means a zero target angle, e.g. input (12.5, 0, true) stores
        // direction 0, angle 0 and automaticInput false.
        if (direction == 0) {
            targetAngleDeg = 0.0F;
        }

        // Entries are created only here, on first accepted input.
        ServerPeekState state = STATES.computeIfAbsent(player.m_20148_(), ignored -> new ServerPeekState());
        state.targetDirection = direction;
        // Nonzero targets are kept within plus or minus MAX_ANGLE_DEG, so 45 is stored as 30.
        state.targetAngleDeg = direction == 0 ? 0.0F : Mth.m_14036_(targetAngleDeg, -MAX_ANGLE_DEG, MAX_ANGLE_DEG);
        state.automaticInput = resolvedAutomatic;
        state.idleTicks = 0;
    }

    /**
     * Only targets are cleared here. Current values ease back to zero over the following ticks,
     * and automatic entries are left as they are.
     */
    public static void handleServerConfigReload(MinecraftServer server) {
        for (ServerPeekState state : STATES.values()) {
            if (!ServerConfig.keyPeekEnabled && !state.automaticInput) {
                state.targetDirection = 0;
                state.targetAngleDeg = 0.0F;
            }
        }
        PeekNetworking.broadcastServerConfig(server);
    }

    public static float getCurrentAngle(ServerPlayer player) {
        if (player == null) {
            return 0.0F;
        }
        ServerPeekState state = STATES.get(player.m_20148_());
        return state == null ? 0.0F : state.currentAngleDeg;
    }

    public static float getCurrentOffset(ServerPlayer player) {
        if (player == null) {
            return 0.0F;
        }
        ServerPeekState state = STATES.get(player.m_20148_());
        return state == null ? 0.0F : state.currentOffset;
    }

    public static boolean hasActiveBetterPeek(ServerPlayer player) {
        if (player == null || !ServerConfig.betterPeekModelEnabled || PeekRestrictions.isServerPeekBlocked(player)) {
            return false;
        }
        ServerPeekState state = STATES.get(player.m_20148_());
        // A player counts as active while the angle exceeds 0.05 degrees or the offset exceeds
        // 0.005 in magnitude.
        return state != null && (Math.abs(state.currentAngleDeg) > 0.05F || Math.abs(state.currentOffset) > 0.005F);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PeekNetworking.sendServerConfig(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            STATES.remove(event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase, and skips all work when nothing is tracked.
        if (event.phase != TickEvent.Phase.END || STATES.isEmpty()) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        for (Map.Entry<UUID, ServerPeekState> entry : STATES.entrySet()) {
            UUID uuid = entry.getKey();
            ServerPeekState state = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            // Drop state for players that are gone, removed or dead.
            if (player == null || player.m_213877_() || !player.m_6084_()) {
                STATES.remove(uuid);
                continue;
            }

            updatePlayerState(player, state);
            // Removal happens after the update, so the state's last broadcast has already been
            // sent.
            if (state.shouldRemove()) {
                STATES.remove(uuid);
            }
        }
    }

    private static void updatePlayerState(ServerPlayer player, ServerPeekState state) {
        // A block also clears automaticInput, whereas the config branch below keeps automatic
        // peeking.
        if (PeekRestrictions.isServerPeekBlocked(player)) {
            state.targetDirection = 0;
            state.targetAngleDeg = 0.0F;
            state.automaticInput = false;
        } else {
            if (!ServerConfig.keyPeekEnabled && !state.automaticInput) {
                state.targetDirection = 0;
                state.targetAngleDeg = 0.0F;
            }
        }

        float targetOffset = ServerConfig.offsetForDirection(state.targetDirection);
        float previousAngle = state.currentAngleDeg;
        float previousOffset = state.currentOffset;
        state.currentAngleDeg = approach(state.currentAngleDeg, state.targetAngleDeg);
        state.currentOffset = approach(state.currentOffset, targetOffset);
        // The changed flag stays set until the next broadcast consumes it.
        if (Math.abs(state.currentAngleDeg - previousAngle) > 0.0005F
                || Math.abs(state.currentOffset - previousOffset) > 0.0005F) {
            state.changed = true;
        }

        // All four values must be near zero; any nonzero value resets the count, so removal needs
        // 80 consecutive idle ticks.
        if (Math.abs(state.targetAngleDeg) < 0.001F && Math.abs(state.currentAngleDeg) < 0.001F
                && Math.abs(targetOffset) < 0.001F && Math.abs(state.currentOffset) < 0.001F) {
            state.idleTicks++;
        } else {
            state.idleTicks = 0;
        }

        // Broadcast on change, and otherwise every 10 ticks as a refresh.
        state.broadcastTicks++;
        // A settled, unchanged peek counts broadcastTicks from 1 to 10 and is resent on the tenth
        // tick.
        if (state.changed || state.broadcastTicks >= 10) {
            PeekNetworking.broadcastPeekState(player, state.currentAngleDeg, state.currentOffset);
            state.broadcastTicks = 0;
            state.changed = false;
        }
    }

    private static float approach(float current, float target) {
        float next = Mth.m_14179_(EASING, current, target);
        // Snapping to the exact target lets values settle, so the idle check and change detection
        // stop firing.
        if (Math.abs(next - target) < 0.0005F) {
            return target;
        }
        return next;
    }

    /**
     * Mutable per-player state that the outer class reads and writes directly. Targets come from
     * input, and current values come from the tick easing.
     */
    private static final class ServerPeekState {
        private int targetDirection;
        private float targetAngleDeg;
        private float currentAngleDeg;
        private float currentOffset;
        private boolean automaticInput;
        private boolean changed;
        private int broadcastTicks;
        private int idleTicks;

        private boolean shouldRemove() {
            return this.idleTicks >= 80;
        }
    }
}
