// Stand-in for Minecraft 1.20.1's LevelResource (runtime names): a path inside the world folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource f_78182_ = new LevelResource(".");
    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }
}
