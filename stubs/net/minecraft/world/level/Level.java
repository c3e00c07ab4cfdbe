// Stand-in for Minecraft 1.20.1's Level (runtime names): the solid blocks the host placed, air elsewhere.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public final Set<BlockPos> solidBlocks = new HashSet<>();

    public BlockState m_8055_(BlockPos pos) {
        return new BlockState(this.solidBlocks.contains(pos));
    }
}
