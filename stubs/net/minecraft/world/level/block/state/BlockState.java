// Stand-in for Minecraft 1.20.1's BlockState (runtime names): solid or not.
package net.minecraft.world.level.block.state;

public final class BlockState {
    private final boolean solid;

    public BlockState(boolean solid) {
        this.solid = solid;
    }

    public boolean m_280296_() {
        return this.solid;
    }
}
