/*
 * Adds /gdp serverreload to the main command dispatcher on the Forge bus. Only sources that pass
 * the source check with argument 2 can run it. It reloads ServerConfig from disk, passing the
 * object taken from the command source. After a successful reload it tells PeekServerRuntime about
 * the change, then confirms in chat and returns 1. A failed reload skips the runtime step, reports
 * the failure, and returns 0.
 */
package org.solrovex.gd656peek.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.solrovex.gd656peek.ServerConfig;
import org.solrovex.gd656peek.server.PeekServerRuntime;

@Mod.EventBusSubscriber(modid = "gd656peek", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModCommands {

    private ModCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(
                Commands.m_82127_("gdp")
                        .then(Commands.m_82127_("serverreload")
                                .requires(source -> source.m_6761_(2))
                                .executes(context -> {
                                    boolean success = ServerConfig.reloadFromDisk(context.getSource().m_81377_());
                                    if (success) {
                                        // This step runs only after a successful reload, so a
                                        // failed read never triggers the runtime's reload
                                        // handling.
                                        PeekServerRuntime.handleServerConfigReload(context.getSource().m_81377_());
                                        context.getSource().m_243053_(Component.m_237113_("[GD656Peek] 服务端配置已重载"));
                                        return 1;
                                    } else {
                                        context.getSource().m_243053_(Component.m_237113_("[GD656Peek] 服务端配置重载失败"));
                                        return 0;
                                    }
                                })
                        )
        );
    }
}
