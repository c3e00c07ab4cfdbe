// Stand-in for Minecraft 1.20.1's KeyMapping (runtime names): held state and counted clicks.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clickCount;

    /**
     * Ignores keyCode and category, unlike the game.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
    }

    public String m_90860_() {
        return this.name;
    }

    public boolean m_90857_() {
        return this.down;
    }

    public void m_7249_(boolean down) {
        this.down = down;
    }

    // What the game's KeyMapping.click(key) does for the mapping bound to that key.
    public void click() {
        this.clickCount++;
    }

    public boolean m_90859_() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }
}
