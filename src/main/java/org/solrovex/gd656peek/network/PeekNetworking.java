/*
 * Registers the mod's Forge network channel and its three messages. Peek input goes from client to
 * server, current peek state goes from server to the source player and everyone tracking them, and
 * the server's peek settings go to clients. register must run before any send. Server-bound input
 * is passed to PeekServerRuntime, while client-bound messages reach client code through reflection
 * and only on a client distribution. Each packet class writes and reads its fields in one fixed
 * order.
 */
package org.solrovex.gd656peek.network;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.solrovex.gd656peek.ServerConfig;
import org.solrovex.gd656peek.server.PeekServerRuntime;

public final class PeekNetworking {
    /**
     * The client and server acceptance checks both require this exact string, so a peer with any
     * other version is refused the channel; changing a packet layout without changing it would let
     * mismatched peers misread each other's bytes.
     */
    private static final String PROTOCOL = "5";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("gd656peek", "main"),
            () -> PROTOCOL,
            version -> PROTOCOL.equals(version),
            version -> PROTOCOL.equals(version)
    );

    /**
     * register hands out message ids in call order: 0 for input, 1 for state and 2 for config.
     * Both sides must register the same messages in the same order so the ids match.
     */
    private static int nextId = 0;
    /**
     * These reflective handles are looked up on the first client-bound packet and then cached.
     */
    private static Method clientUpdatePeekStateMethod;
    private static Method clientUpdateServerConfigMethod;

    private PeekNetworking() {
    }

    public static void register() {
        // consumerMainThread defers each handler to the main game thread instead of running it on
        // the network thread.
        CHANNEL.messageBuilder(PeekInputPacket.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PeekInputPacket::encode)
                .decoder(PeekInputPacket::decode)
                .consumerMainThread(PeekNetworking::handleInput)
                .add();

        CHANNEL.messageBuilder(PeekStatePacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PeekStatePacket::encode)
                .decoder(PeekStatePacket::decode)
                .consumerMainThread(PeekNetworking::handleState)
                .add();

        CHANNEL.messageBuilder(ServerConfigPacket.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ServerConfigPacket::encode)
                .decoder(ServerConfigPacket::decode)
                .consumerMainThread(PeekNetworking::handleServerConfig)
                .add();
    }

    /**
     * Sent by the client. targetDirection travels as one byte, so only -128 to 127 survive the
     * trip; for example, 200 arrives as -56.
     */
    public static void sendPeekInput(float targetAngleDeg, int targetDirection, boolean automatic) {
        CHANNEL.sendToServer(new PeekInputPacket(targetAngleDeg, targetDirection, automatic));
    }

    /**
     * Reaches every client tracking source and also source itself, so the source player's own
     * client receives the server's values.
     */
    public static void broadcastPeekState(ServerPlayer source, float currentAngleDeg, float currentOffset) {
        PeekStatePacket packet = new PeekStatePacket(source.m_20148_(), currentAngleDeg, currentOffset);
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> source), packet);
    }

    public static void sendServerConfig(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Sends a snapshot of the current ServerConfig values, with the offset cast to float to
        // fit the packet. The arguments must follow the constructor order because the four flags
        // are positional.
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ServerConfigPacket(
                        (float) ServerConfig.playerLateralOffset,
                        ServerConfig.keyPeekEnabled,
                        ServerConfig.betterPeekModelEnabled,
                        ServerConfig.disablePeekInSpectatorMode,
                        ServerConfig.disablePeekInSwimPose
                )
        );
    }

    public static void broadcastServerConfig(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // Sends one separate packet to each player the server currently lists.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            sendServerConfig(player);
        }
    }

    private static void handleInput(PeekInputPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // getSender is null when no server player is attached to the context; the input is then
        // dropped, but the packet is still marked handled.
        ServerPlayer sender = context.getSender();
        if (sender != null) {
            PeekServerRuntime.handleClientInput(sender, packet.targetAngleDeg, packet.targetDirection, packet.automatic);
        }
        context.setPacketHandled(true);
    }

    private static void handleState(PeekStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The distribution check keeps a dedicated server from ever attempting the client lookup.
        if (FMLEnvironment.dist.isClient()) {
            invokeClientPeekStateUpdate(packet.playerId, packet.currentAngleDeg, packet.currentOffset);
        }
        context.setPacketHandled(true);
    }

    private static void handleServerConfig(ServerConfigPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        if (FMLEnvironment.dist.isClient()) {
            invokeClientServerConfigUpdate(
                    packet.playerLateralOffset,
                    packet.keyPeekEnabled,
                    packet.betterPeekModelEnabled,
                    packet.disablePeekInSpectatorMode,
                    packet.disablePeekInSwimPose
            );
        }
        context.setPacketHandled(true);
    }

    // Client handler is reached reflectively so this class stays loadable on a dedicated server.
    private static void invokeClientPeekStateUpdate(UUID playerId, float angleDeg, float offset) {
        try {
            if (clientUpdatePeekStateMethod == null) {
                Class<?> clazz = Class.forName("org.solrovex.gd656peek.client.PeekHandler");
                clientUpdatePeekStateMethod = clazz.getMethod("updateRemotePeekState", UUID.class, float.class, float.class);
            }
            // The receiver is null because the target is static; the float arguments are boxed for
            // the reflective call and unboxed by it.
            clientUpdatePeekStateMethod.invoke(null, playerId, angleDeg, offset);
        } catch (Exception ignored) {
        }
    }

    private static void invokeClientServerConfigUpdate(
            float lateralOffset,
            boolean keyPeekEnabled,
            boolean betterPeekModelEnabled,
            boolean disablePeekInSpectatorMode,
            boolean disablePeekInSwimPose
    ) {
        try {
            // Uses the same caching and silent failure as the peek-state lookup, keyed on the
            // five-argument signature.
            if (clientUpdateServerConfigMethod == null) {
                Class<?> clazz = Class.forName("org.solrovex.gd656peek.client.PeekHandler");
                clientUpdateServerConfigMethod = clazz.getMethod(
                        "updateServerConfigSnapshot",
                        float.class,
                        boolean.class,
                        boolean.class,
                        boolean.class,
                        boolean.class
                );
            }
            clientUpdateServerConfigMethod.invoke(
                    null,
                    lateralOffset,
                    keyPeekEnabled,
                    betterPeekModelEnabled,
                    disablePeekInSpectatorMode,
                    disablePeekInSwimPose
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Client-to-server request carrying the target lean angle in degrees, a direction code and the
     * automatic flag.
     */
    private static final class PeekInputPacket {
        private final float targetAngleDeg;
        private final int targetDirection;
        private final boolean automatic;

        private PeekInputPacket(float targetAngleDeg, int targetDirection, boolean automatic) {
            this.targetAngleDeg = targetAngleDeg;
            this.targetDirection = targetDirection;
            this.automatic = automatic;
        }

        private static PeekInputPacket decode(FriendlyByteBuf buffer) {
            // Reads in the order encode writes: float, byte, then boolean. readByte sign-extends
            // the direction back to int.
            return new PeekInputPacket(buffer.readFloat(), buffer.readByte(), buffer.readBoolean());
        }

        private void encode(FriendlyByteBuf buffer) {
            buffer.writeFloat(this.targetAngleDeg);
            buffer.writeByte(this.targetDirection);
            buffer.writeBoolean(this.automatic);
        }
    }

    /**
     * Peek state keyed by player UUID, so the receiving client can apply it to whichever player it
     * belongs to.
     */
    private static final class PeekStatePacket {
        private final UUID playerId;
        private final float currentAngleDeg;
        private final float currentOffset;

        private PeekStatePacket(UUID playerId, float currentAngleDeg, float currentOffset) {
            this.playerId = playerId;
            this.currentAngleDeg = currentAngleDeg;
            this.currentOffset = currentOffset;
        }

        private static PeekStatePacket decode(FriendlyByteBuf buffer) {
            // The read order mirrors encode: UUID, then angle, then offset.
            return new PeekStatePacket(buffer.m_130259_(), buffer.readFloat(), buffer.readFloat());
        }

        private void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(this.playerId);
            buffer.writeFloat(this.currentAngleDeg);
            buffer.writeFloat(this.currentOffset);
        }
    }

    /**
     * Snapshot of the server's peek settings as sent to one client.
     */
    private static final class ServerConfigPacket {
        private final float playerLateralOffset;
        private final boolean keyPeekEnabled;
        private final boolean betterPeekModelEnabled;
        private final boolean disablePeekInSpectatorMode;
        private final boolean disablePeekInSwimPose;

        private ServerConfigPacket(
                float playerLateralOffset,
                boolean keyPeekEnabled,
                boolean betterPeekModelEnabled,
                boolean disablePeekInSpectatorMode,
                boolean disablePeekInSwimPose
        ) {
            this.playerLateralOffset = playerLateralOffset;
            this.keyPeekEnabled = keyPeekEnabled;
            this.betterPeekModelEnabled = betterPeekModelEnabled;
            this.disablePeekInSpectatorMode = disablePeekInSpectatorMode;
            this.disablePeekInSwimPose = disablePeekInSwimPose;
        }

        /**
         * The four booleans carry no tags, so this order must match encode exactly or flags end up
         * in the wrong fields.
         */
        private static ServerConfigPacket decode(FriendlyByteBuf buffer) {
            return new ServerConfigPacket(
                    buffer.readFloat(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readBoolean()
            );
        }

        private void encode(FriendlyByteBuf buffer) {
            buffer.writeFloat(this.playerLateralOffset);
            buffer.writeBoolean(this.keyPeekEnabled);
            buffer.writeBoolean(this.betterPeekModelEnabled);
            buffer.writeBoolean(this.disablePeekInSpectatorMode);
            buffer.writeBoolean(this.disablePeekInSwimPose);
        }
    }
}
