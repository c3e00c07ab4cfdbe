/*
 * Holds the server peek settings (lateral offset, key peek, model toggle, spectator and swim
 * blocks) in public static fields, filled by two paths. Forge config load and reload events bake
 * them from SPEC. Before a server starts, ForgeEvents first copies a per-world config to the
 * global config directory if needed, then reloadFromDisk reads the global TOML file directly.
 * There each reader repairs missing, mistyped or out-of-range keys with the same defaults and
 * bounds that SPEC uses, and the repaired file is saved.
 */
package org.solrovex.gd656peek;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ServerConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerConfig.class);
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * These defaults and bounds are shared by the SPEC definitions and the read functions, so both
     * loading paths agree on fallbacks and range.
     */
    private static final double DEFAULT_PLAYER_LATERAL_OFFSET = 0.30;
    private static final double MIN_PLAYER_LATERAL_OFFSET = 0.0;
    private static final double MAX_PLAYER_LATERAL_OFFSET = 3.0;
    private static final boolean DEFAULT_KEY_PEEK_ENABLED = true;
    private static final boolean DEFAULT_BETTER_PEEK_MODEL_ENABLED = true;
    private static final boolean DEFAULT_DISABLE_PEEK_IN_SPECTATOR_MODE = true;
    private static final boolean DEFAULT_DISABLE_PEEK_IN_SWIM_POSE = true;

    private static final ForgeConfigSpec.DoubleValue PLAYER_LATERAL_OFFSET_CONFIG = BUILDER
        .comment("玩家实体侧头偏移格数")
        .defineInRange("playerLateralOffset", DEFAULT_PLAYER_LATERAL_OFFSET, MIN_PLAYER_LATERAL_OFFSET, MAX_PLAYER_LATERAL_OFFSET);
    private static final ForgeConfigSpec.BooleanValue KEY_PEEK_ENABLED_CONFIG = BUILDER
        .comment("是否启用按键探头")
        .define("keyPeekEnabled", DEFAULT_KEY_PEEK_ENABLED);
    private static final ForgeConfigSpec.BooleanValue BETTER_PEEK_MODEL_ENABLED_CONFIG = BUILDER
        .comment("是否启用更好的侧头模型")
        .define("betterPeekModelEnabled", DEFAULT_BETTER_PEEK_MODEL_ENABLED);
    private static final ForgeConfigSpec.BooleanValue DISABLE_PEEK_IN_SPECTATOR_MODE_CONFIG = BUILDER
        .comment("是否在旁观者模式禁用Peek")
        .define("disablePeekInSpectatorMode", DEFAULT_DISABLE_PEEK_IN_SPECTATOR_MODE);
    private static final ForgeConfigSpec.BooleanValue DISABLE_PEEK_IN_SWIM_POSE_CONFIG = BUILDER
        .comment("是否在趴下/游泳时禁用Peek")
        .define("disablePeekInSwimPose", DEFAULT_DISABLE_PEEK_IN_SWIM_POSE);
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static double playerLateralOffset;
    public static boolean keyPeekEnabled;
    public static boolean betterPeekModelEnabled;
    public static boolean disablePeekInSpectatorMode;
    public static boolean disablePeekInSwimPose;

    private ServerConfig() {
    }

    /**
     * Config events are registered on the MOD bus, while the server lifecycle handler in
     * ForgeEvents sits on the FORGE bus where ServerAboutToStartEvent is posted.
     */
    @Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Events {
        private Events() {
        }

        @SubscribeEvent
        static void onLoad(final ModConfigEvent event) {
            // Config listens to the same events with its own SPEC, so this check keeps client
            // config loads from rebaking these fields.
            if (event.getConfig().getSpec() == SPEC) {
                bake();
            }
        }

        @SubscribeEvent
        static void onReload(final ModConfigEvent.Reloading event) {
            if (event.getConfig().getSpec() == SPEC) {
                bake();
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        @SubscribeEvent
        static void onServerAboutToStart(final ServerAboutToStartEvent event) {
            MinecraftServer server = event.getServer();
            // Migration runs before the reload, so on this start a copied legacy file is the one
            // read.
            migrateLegacyServerConfig(server);
            reloadFromDisk();
        }
    }

    private static void bake() {
        playerLateralOffset = PLAYER_LATERAL_OFFSET_CONFIG.get();
        keyPeekEnabled = KEY_PEEK_ENABLED_CONFIG.get();
        betterPeekModelEnabled = BETTER_PEEK_MODEL_ENABLED_CONFIG.get();
        disablePeekInSpectatorMode = DISABLE_PEEK_IN_SPECTATOR_MODE_CONFIG.get();
        disablePeekInSwimPose = DISABLE_PEEK_IN_SWIM_POSE_CONFIG.get();
    }

    /**
     * Maps a direction sign to a signed offset, reversing the sign: with playerLateralOffset 0.30,
     * direction -1 gives 0.30, direction 2 gives -0.30, and 0 gives 0.
     */
    public static float offsetForDirection(int direction) {
        if (direction < 0) {
            return (float) playerLateralOffset;
        }
        if (direction > 0) {
            return -(float) playerLateralOffset;
        }
        return 0.0F;
    }

    /**
     * Delegates to the no-argument overload; the config path does not depend on the server.
     */
    public static boolean reloadFromDisk(MinecraftServer server) {
        return reloadFromDisk();
    }

    /**
     * Each field is assigned as soon as its key is read, so an exception partway through leaves
     * earlier fields updated; the failure is logged and false is returned.
     */
    public static boolean reloadFromDisk() {
        Path configPath = getPersistentConfigPath();
        try {
            Files.createDirectories(configPath.getParent());
            try (CommentedFileConfig file = CommentedFileConfig.builder(configPath).sync().autosave().build()) {
                file.load();
                playerLateralOffset = readPlayerLateralOffset(file);
                keyPeekEnabled = readKeyPeekEnabled(file);
                betterPeekModelEnabled = readBetterPeekModelEnabled(file);
                disablePeekInSpectatorMode = readDisablePeekInSpectatorMode(file);
                disablePeekInSwimPose = readDisablePeekInSwimPose(file);
                // Writes back any values the readers set, so a repaired key is stored in the file.
                file.save();
            }
            return true;
        } catch (Exception e) {
            LOGGER.warn("Could not reload the server config from {}", configPath, e);
            return false;
        }
    }

    /**
     * A single global file in the config directory, shared by every world.
     */
    private static Path getPersistentConfigPath() {
        return FMLPaths.CONFIGDIR.get().resolve("gd656peek-server.toml");
    }

    // Copies the per-world server config into the global config directory if no global copy exists yet.
    private static void migrateLegacyServerConfig(MinecraftServer server) {
        if (server == null) {
            return;
        }

        Path persistentPath = getPersistentConfigPath();
        // An existing global file always wins, so a legacy file never overwrites it.
        if (Files.exists(persistentPath)) {
            return;
        }

        // Legacy location: serverconfig/gd656peek-server.toml under the directory that
        // server.m_129843_ returns for LevelResource.f_78182_.
        Path legacyPath = server.m_129843_(LevelResource.f_78182_).resolve("serverconfig").resolve("gd656peek-server.toml");
        if (!Files.exists(legacyPath)) {
            return;
        }

        // Copy failures are ignored; the reload that follows reads whatever global file is
        // present.
        try {
            Files.createDirectories(persistentPath.getParent());
            Files.copy(legacyPath, persistentPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception ignored) {
        }
    }

    /**
     * A non-number or missing value becomes 0.30 and is written back. A number is limited to 0..3
     * and written back only if it changed: 4.5 becomes 3.0, while 1.2 stays as it is.
     */
    private static double readPlayerLateralOffset(CommentedFileConfig file) {
        Object raw = file.get("playerLateralOffset");
        double value = raw instanceof Number number ? number.doubleValue() : DEFAULT_PLAYER_LATERAL_OFFSET;
        double clamped = Math.max(MIN_PLAYER_LATERAL_OFFSET, Math.min(MAX_PLAYER_LATERAL_OFFSET, value));
        if (!(raw instanceof Number) || Double.compare(clamped, value) != 0) {
            file.set("playerLateralOffset", clamped);
        }
        return clamped;
    }

    /**
     * A value that is not a Boolean, such as the string "false", is replaced by the default true
     * and written back.
     */
    private static boolean readKeyPeekEnabled(CommentedFileConfig file) {
        Object raw = file.get("keyPeekEnabled");
        boolean value = raw instanceof Boolean bool ? bool : DEFAULT_KEY_PEEK_ENABLED;
        if (!(raw instanceof Boolean)) {
            file.set("keyPeekEnabled", value);
        }
        return value;
    }

    private static boolean readBetterPeekModelEnabled(CommentedFileConfig file) {
        Object raw = file.get("betterPeekModelEnabled");
        boolean value = raw instanceof Boolean bool ? bool : DEFAULT_BETTER_PEEK_MODEL_ENABLED;
        if (!(raw instanceof Boolean)) {
            file.set("betterPeekModelEnabled", value);
        }
        return value;
    }

    private static boolean readDisablePeekInSpectatorMode(CommentedFileConfig file) {
        Object raw = file.get("disablePeekInSpectatorMode");
        boolean value = raw instanceof Boolean bool ? bool : DEFAULT_DISABLE_PEEK_IN_SPECTATOR_MODE;
        if (!(raw instanceof Boolean)) {
            file.set("disablePeekInSpectatorMode", value);
        }
        return value;
    }

    private static boolean readDisablePeekInSwimPose(CommentedFileConfig file) {
        Object raw = file.get("disablePeekInSwimPose");
        boolean value = raw instanceof Boolean bool ? bool : DEFAULT_DISABLE_PEEK_IN_SWIM_POSE;
        if (!(raw instanceof Boolean)) {
            file.set("disablePeekInSwimPose", value);
        }
        return value;
    }
}
