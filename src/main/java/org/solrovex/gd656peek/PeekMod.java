package org.solrovex.gd656peek;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

import org.solrovex.gd656peek.network.PeekNetworking;

@Mod("gd656peek")
@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PeekMod {
    /**
     * The server settings are a common config in the global config directory, the same file
     * ServerConfig.reloadFromDisk reads; the per-world server config is only the legacy place it
     * migrates from.
     */
    public PeekMod() {
        // The client config is registered first.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.SPEC, "gd656peek-client.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC, "gd656peek-server.toml");
    }

    @SubscribeEvent
    static void onCommonSetup(final FMLCommonSetupEvent event) {
        // Registered in common setup, before client setup and before any input is sent.
        PeekNetworking.register();
    }
}
