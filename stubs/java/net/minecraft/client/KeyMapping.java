// Stand-in for the game's KeyMapping: a key binding that counts its clicks until the game consumes them.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private int clickCount;

    public KeyMapping(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A press of the key, as the window's key and mouse callbacks report it. */
    public void click() {
        clickCount++;
    }

    /** Takes one pending click; the game loops on it once a tick. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
