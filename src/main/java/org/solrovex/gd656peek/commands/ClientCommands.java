/*
 * Adds a client-only /gdp clientreload command during client command registration on the Forge
 * bus. The command reloads the client Config from disk and sends the caller a chat message for
 * success or for failure. It returns 1 when the reload works and 0 when it fails, which serves as
 * the command's result.
 */
package org.solrovex.gd656peek.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.solrovex.gd656peek.Config;

/**
 * Dist.CLIENT limits this subscriber to the client side.
 */
@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientCommands {

    private ClientCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(
                Commands.m_82127_("gdp")
                        .then(Commands.m_82127_("clientreload")
                                .executes(context -> {
                                    // The reload result alone picks which message is sent and
                                    // which value is returned.
                                    boolean success = Config.reloadFromDisk();
                                    if (success) {
                                        context.getSource().m_243053_(Component.m_237113_("[GD656Peek] 客户端配置已重载"));
                                        return 1;
                                    } else {
                                        context.getSource().m_243053_(Component.m_237113_("[GD656Peek] 客户端配置重载失败"));
                                        return 0;
                                    }
                                })
                        )
        );
    }
}
