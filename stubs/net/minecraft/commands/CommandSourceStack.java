// Stand-in for Minecraft 1.20.1's CommandSourceStack (runtime names): who runs a command, and where replies go.
package net.minecraft.commands;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final int permissionLevel;
    private final MinecraftServer server;
    private final Consumer<Component> replies;

    /**
     * Minecraft's constructor also takes position, rotation, level, name and entity.
     */
    public CommandSourceStack(int permissionLevel, MinecraftServer server, Consumer<Component> replies) {
        this.permissionLevel = permissionLevel;
        this.server = server;
        this.replies = replies;
    }

    public boolean m_6761_(int level) {
        return this.permissionLevel >= level;
    }

    public MinecraftServer m_81377_() {
        return this.server;
    }

    public void m_243053_(Component message) {
        this.replies.accept(message);
    }
}
