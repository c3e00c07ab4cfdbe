/*
 * Declares the client peek settings as a Forge config spec and copies their values into public
 * static fields. Forge config load and reload events call bake only when the event carries this
 * SPEC. reloadFromDisk does the same work by loading the client TOML file itself and binding SPEC
 * to it. Until the first bake the fields keep Java defaults (0.0 and false), except peekInputMode,
 * which starts as HOLD so isToggleMode returns false.
 */
package org.solrovex.gd656peek;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Config {
    /**
     * Every define call registers on this builder in declaration order, and SPEC is built from it
     * afterwards, so an entry declared below SPEC would not be part of the built spec.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.DoubleValue LEAN_ANGLE_CONFIG = BUILDER.comment("侧头角度").defineInRange("leanAngle", 15.0, 0.0, 30.0);
    private static final ForgeConfigSpec.DoubleValue THIRD_PERSON_LEAN_ANGLE_CONFIG = BUILDER.comment("第三人称侧头角度（摄像机滚转）").defineInRange("thirdPersonLeanAngle", 15.0, 0.0, 30.0);
    private static final ForgeConfigSpec.DoubleValue LEAN_ANIMATION_DURATION_CONFIG = BUILDER.comment("侧头动画总时长").defineInRange("leanAnimationDuration", 0.3, 0.0, 5.0);
    private static final ForgeConfigSpec.BooleanValue AUTO_PEEK_ALLOW_STANDING_CONFIG = BUILDER.comment("是否启用站立时自动侧头").define("autoPeekAllowStanding", false);
    private static final ForgeConfigSpec.BooleanValue AUTO_PEEK_REQUIRE_AIM_CONFIG = BUILDER.comment("是否仅在开镜时触发自动侧头（检测 TACZ 开镜状态）").define("autoPeekRequireAim", true);
    private static final ForgeConfigSpec.BooleanValue AUTO_PEEK_ALLOW_CROUCH_CONFIG = BUILDER.comment("是否启用下蹲时触发自动侧头").define("autoPeekAllowCrouch", true);
    private static final ForgeConfigSpec.BooleanValue DUAL_PEEK_RESETS_CONFIG = BUILDER.comment("是否启用同时按下双 Peek 键回正").define("dualPeekResets", false);
    /**
     * The validator goes through isValid, which lowercases its input, so "Toggle" is accepted
     * while "slide", an empty string or a non-string value fails and Forge treats it as invalid.
     */
    private static final ForgeConfigSpec.ConfigValue<String> PEEK_INPUT_MODE_CONFIG = BUILDER
        .comment("探头切换模式，可选值：hold（长按）、toggle（切换）")
        .define("peekInputMode", PeekInputMode.HOLD.id, value -> value instanceof String text && PeekInputMode.isValid(text));
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    public static double leanAngle;
    public static double thirdPersonLeanAngle;
    public static double leanAnimationDuration;
    public static boolean autoPeekAllowStanding;
    public static boolean autoPeekRequireAim;
    public static boolean autoPeekAllowCrouch;
    public static boolean dualPeekResets;
    public static PeekInputMode peekInputMode = PeekInputMode.HOLD;

    /**
     * Ids are lowercase, and both lookups lowercase their input with Locale.ROOT, so matching
     * ignores case and does not depend on the default locale.
     */
    public enum PeekInputMode {
        HOLD("hold"),
        TOGGLE("toggle");

        private final String id;

        PeekInputMode(String id) {
            this.id = id;
        }

        /**
         * Never returns null: null and unknown ids both give HOLD, and "TOGGLE" gives TOGGLE.
         */
        public static PeekInputMode fromId(String id) {
            String normalized = id == null ? HOLD.id : id.toLowerCase(Locale.ROOT);
            for (PeekInputMode value : values()) {
                if (value.id.equals(normalized)) {
                    return value;
                }
            }
            return HOLD;
        }

        /**
         * Null becomes an empty string, which matches no id, so it returns false.
         */
        public static boolean isValid(String id) {
            String normalized = id == null ? "" : id.toLowerCase(Locale.ROOT);
            for (PeekInputMode value : values()) {
                if (value.id.equals(normalized)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final double FIRST_PERSON_ROLL_MULT = 55.0;
    public static final double THIRD_PERSON_ROLL_MULT = 0.7;
    public static final double THIRD_PERSON_SHIFT_BLOCKS_MAX = 0.15;
    public static final double PLAYER_LEAN_ANGLE = 15.0;

    private Config() {
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // ServerConfig listens to the same events with its own SPEC, so this check keeps a server
        // config load from rebaking the client fields.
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

    /**
     * peekInputMode goes through fromId, so any stored string that is not a known id still maps to
     * HOLD.
     */
    private static void bake() {
        leanAngle = LEAN_ANGLE_CONFIG.get();
        thirdPersonLeanAngle = THIRD_PERSON_LEAN_ANGLE_CONFIG.get();
        leanAnimationDuration = LEAN_ANIMATION_DURATION_CONFIG.get();
        autoPeekAllowStanding = AUTO_PEEK_ALLOW_STANDING_CONFIG.get();
        autoPeekRequireAim = AUTO_PEEK_REQUIRE_AIM_CONFIG.get();
        autoPeekAllowCrouch = AUTO_PEEK_ALLOW_CROUCH_CONFIG.get();
        dualPeekResets = DUAL_PEEK_RESETS_CONFIG.get();
        peekInputMode = PeekInputMode.fromId(PEEK_INPUT_MODE_CONFIG.get());
    }

    public static boolean isToggleMode() {
        return peekInputMode == PeekInputMode.TOGGLE;
    }

    /**
     * Any exception from directory creation, loading or setConfig returns false before bake runs,
     * so the fields keep their previous values.
     */
    public static boolean reloadFromDisk() {
        final Path configPath = FMLPaths.CONFIGDIR.get().resolve("gd656peek-client.toml");
        try {
            Files.createDirectories(configPath.getParent());
            try (CommentedFileConfig file = CommentedFileConfig.builder(configPath).sync().build()) {
                file.load();
                SPEC.setConfig(file);
                bake();
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
