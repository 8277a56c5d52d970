// Stand-in for the game's InputConstants: the key codes and the key-name table (from GLFW's constants); no window input is read.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_TAB = GLFW.GLFW_KEY_TAB;
    public static final int KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER;
    public static final int KEY_SPACE = GLFW.GLFW_KEY_SPACE;
    public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
    public static final int KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;
    public static final int KEY_LCONTROL = GLFW.GLFW_KEY_LEFT_CONTROL;
    public static final int KEY_RCONTROL = GLFW.GLFW_KEY_RIGHT_CONTROL;
    public static final int KEY_C = GLFW.GLFW_KEY_C;
    public static final int KEY_HOME = GLFW.GLFW_KEY_HOME;
    public static final int KEY_END = GLFW.GLFW_KEY_END;
    public static final int KEY_PAGEUP = GLFW.GLFW_KEY_PAGE_UP;
    public static final int KEY_PAGEDOWN = GLFW.GLFW_KEY_PAGE_DOWN;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;

    private static final Map<String, Key> NAME_MAP = new HashMap<>();
    /**
     * Key codes marked held by updateKeyState; the game keeps no such set and asks GLFW per
     * window.
     */
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();
    public static final Key UNKNOWN;

    static {
        keysym("key.keyboard.a", GLFW.GLFW_KEY_A);
        keysym("key.keyboard.b", GLFW.GLFW_KEY_B);
        keysym("key.keyboard.c", GLFW.GLFW_KEY_C);
        keysym("key.keyboard.d", GLFW.GLFW_KEY_D);
        keysym("key.keyboard.e", GLFW.GLFW_KEY_E);
        keysym("key.keyboard.f", GLFW.GLFW_KEY_F);
        keysym("key.keyboard.g", GLFW.GLFW_KEY_G);
        keysym("key.keyboard.h", GLFW.GLFW_KEY_H);
        keysym("key.keyboard.i", GLFW.GLFW_KEY_I);
        keysym("key.keyboard.j", GLFW.GLFW_KEY_J);
        keysym("key.keyboard.k", GLFW.GLFW_KEY_K);
        keysym("key.keyboard.l", GLFW.GLFW_KEY_L);
        keysym("key.keyboard.m", GLFW.GLFW_KEY_M);
        keysym("key.keyboard.n", GLFW.GLFW_KEY_N);
        keysym("key.keyboard.o", GLFW.GLFW_KEY_O);
        keysym("key.keyboard.p", GLFW.GLFW_KEY_P);
        keysym("key.keyboard.q", GLFW.GLFW_KEY_Q);
        keysym("key.keyboard.r", GLFW.GLFW_KEY_R);
        keysym("key.keyboard.s", GLFW.GLFW_KEY_S);
        keysym("key.keyboard.t", GLFW.GLFW_KEY_T);
        keysym("key.keyboard.u", GLFW.GLFW_KEY_U);
        keysym("key.keyboard.v", GLFW.GLFW_KEY_V);
        keysym("key.keyboard.w", GLFW.GLFW_KEY_W);
        keysym("key.keyboard.x", GLFW.GLFW_KEY_X);
        keysym("key.keyboard.y", GLFW.GLFW_KEY_Y);
        keysym("key.keyboard.z", GLFW.GLFW_KEY_Z);
        keysym("key.keyboard.0", GLFW.GLFW_KEY_0);
        keysym("key.keyboard.1", GLFW.GLFW_KEY_1);
        keysym("key.keyboard.2", GLFW.GLFW_KEY_2);
        keysym("key.keyboard.3", GLFW.GLFW_KEY_3);
        keysym("key.keyboard.4", GLFW.GLFW_KEY_4);
        keysym("key.keyboard.5", GLFW.GLFW_KEY_5);
        keysym("key.keyboard.6", GLFW.GLFW_KEY_6);
        keysym("key.keyboard.7", GLFW.GLFW_KEY_7);
        keysym("key.keyboard.8", GLFW.GLFW_KEY_8);
        keysym("key.keyboard.9", GLFW.GLFW_KEY_9);
        keysym("key.keyboard.f1", GLFW.GLFW_KEY_F1);
        keysym("key.keyboard.f2", GLFW.GLFW_KEY_F2);
        keysym("key.keyboard.f3", GLFW.GLFW_KEY_F3);
        keysym("key.keyboard.f4", GLFW.GLFW_KEY_F4);
        keysym("key.keyboard.f5", GLFW.GLFW_KEY_F5);
        keysym("key.keyboard.f6", GLFW.GLFW_KEY_F6);
        keysym("key.keyboard.f7", GLFW.GLFW_KEY_F7);
        keysym("key.keyboard.f8", GLFW.GLFW_KEY_F8);
        keysym("key.keyboard.f9", GLFW.GLFW_KEY_F9);
        keysym("key.keyboard.f10", GLFW.GLFW_KEY_F10);
        keysym("key.keyboard.f11", GLFW.GLFW_KEY_F11);
        keysym("key.keyboard.f12", GLFW.GLFW_KEY_F12);
        keysym("key.keyboard.f13", GLFW.GLFW_KEY_F13);
        keysym("key.keyboard.f14", GLFW.GLFW_KEY_F14);
        keysym("key.keyboard.f15", GLFW.GLFW_KEY_F15);
        keysym("key.keyboard.f16", GLFW.GLFW_KEY_F16);
        keysym("key.keyboard.f17", GLFW.GLFW_KEY_F17);
        keysym("key.keyboard.f18", GLFW.GLFW_KEY_F18);
        keysym("key.keyboard.f19", GLFW.GLFW_KEY_F19);
        keysym("key.keyboard.f20", GLFW.GLFW_KEY_F20);
        keysym("key.keyboard.f21", GLFW.GLFW_KEY_F21);
        keysym("key.keyboard.f22", GLFW.GLFW_KEY_F22);
        keysym("key.keyboard.f23", GLFW.GLFW_KEY_F23);
        keysym("key.keyboard.f24", GLFW.GLFW_KEY_F24);
        keysym("key.keyboard.f25", GLFW.GLFW_KEY_F25);
        keysym("key.keyboard.keypad.0", GLFW.GLFW_KEY_KP_0);
        keysym("key.keyboard.keypad.1", GLFW.GLFW_KEY_KP_1);
        keysym("key.keyboard.keypad.2", GLFW.GLFW_KEY_KP_2);
        keysym("key.keyboard.keypad.3", GLFW.GLFW_KEY_KP_3);
        keysym("key.keyboard.keypad.4", GLFW.GLFW_KEY_KP_4);
        keysym("key.keyboard.keypad.5", GLFW.GLFW_KEY_KP_5);
        keysym("key.keyboard.keypad.6", GLFW.GLFW_KEY_KP_6);
        keysym("key.keyboard.keypad.7", GLFW.GLFW_KEY_KP_7);
        keysym("key.keyboard.keypad.8", GLFW.GLFW_KEY_KP_8);
        keysym("key.keyboard.keypad.9", GLFW.GLFW_KEY_KP_9);
        keysym("key.keyboard.keypad.add", GLFW.GLFW_KEY_KP_ADD);
        keysym("key.keyboard.keypad.decimal", GLFW.GLFW_KEY_KP_DECIMAL);
        keysym("key.keyboard.keypad.enter", GLFW.GLFW_KEY_KP_ENTER);
        keysym("key.keyboard.keypad.equal", GLFW.GLFW_KEY_KP_EQUAL);
        keysym("key.keyboard.keypad.multiply", GLFW.GLFW_KEY_KP_MULTIPLY);
        keysym("key.keyboard.keypad.divide", GLFW.GLFW_KEY_KP_DIVIDE);
        keysym("key.keyboard.keypad.subtract", GLFW.GLFW_KEY_KP_SUBTRACT);
        keysym("key.keyboard.down", GLFW.GLFW_KEY_DOWN);
        keysym("key.keyboard.left", GLFW.GLFW_KEY_LEFT);
        keysym("key.keyboard.right", GLFW.GLFW_KEY_RIGHT);
        keysym("key.keyboard.up", GLFW.GLFW_KEY_UP);
        keysym("key.keyboard.apostrophe", GLFW.GLFW_KEY_APOSTROPHE);
        keysym("key.keyboard.backslash", GLFW.GLFW_KEY_BACKSLASH);
        keysym("key.keyboard.comma", GLFW.GLFW_KEY_COMMA);
        keysym("key.keyboard.equal", GLFW.GLFW_KEY_EQUAL);
        keysym("key.keyboard.grave.accent", GLFW.GLFW_KEY_GRAVE_ACCENT);
        keysym("key.keyboard.left.bracket", GLFW.GLFW_KEY_LEFT_BRACKET);
        keysym("key.keyboard.minus", GLFW.GLFW_KEY_MINUS);
        keysym("key.keyboard.period", GLFW.GLFW_KEY_PERIOD);
        keysym("key.keyboard.right.bracket", GLFW.GLFW_KEY_RIGHT_BRACKET);
        keysym("key.keyboard.semicolon", GLFW.GLFW_KEY_SEMICOLON);
        keysym("key.keyboard.slash", GLFW.GLFW_KEY_SLASH);
        keysym("key.keyboard.space", GLFW.GLFW_KEY_SPACE);
        keysym("key.keyboard.tab", GLFW.GLFW_KEY_TAB);
        keysym("key.keyboard.left.alt", GLFW.GLFW_KEY_LEFT_ALT);
        keysym("key.keyboard.left.control", GLFW.GLFW_KEY_LEFT_CONTROL);
        keysym("key.keyboard.left.shift", GLFW.GLFW_KEY_LEFT_SHIFT);
        keysym("key.keyboard.left.win", GLFW.GLFW_KEY_LEFT_SUPER);
        keysym("key.keyboard.right.alt", GLFW.GLFW_KEY_RIGHT_ALT);
        keysym("key.keyboard.right.control", GLFW.GLFW_KEY_RIGHT_CONTROL);
        keysym("key.keyboard.right.shift", GLFW.GLFW_KEY_RIGHT_SHIFT);
        keysym("key.keyboard.right.win", GLFW.GLFW_KEY_RIGHT_SUPER);
        keysym("key.keyboard.enter", GLFW.GLFW_KEY_ENTER);
        keysym("key.keyboard.escape", GLFW.GLFW_KEY_ESCAPE);
        keysym("key.keyboard.backspace", GLFW.GLFW_KEY_BACKSPACE);
        keysym("key.keyboard.delete", GLFW.GLFW_KEY_DELETE);
        keysym("key.keyboard.end", GLFW.GLFW_KEY_END);
        keysym("key.keyboard.home", GLFW.GLFW_KEY_HOME);
        keysym("key.keyboard.insert", GLFW.GLFW_KEY_INSERT);
        keysym("key.keyboard.page.down", GLFW.GLFW_KEY_PAGE_DOWN);
        keysym("key.keyboard.page.up", GLFW.GLFW_KEY_PAGE_UP);
        keysym("key.keyboard.caps.lock", GLFW.GLFW_KEY_CAPS_LOCK);
        keysym("key.keyboard.pause", GLFW.GLFW_KEY_PAUSE);
        keysym("key.keyboard.scroll.lock", GLFW.GLFW_KEY_SCROLL_LOCK);
        keysym("key.keyboard.menu", GLFW.GLFW_KEY_MENU);
        keysym("key.keyboard.print.screen", GLFW.GLFW_KEY_PRINT_SCREEN);
        keysym("key.keyboard.num.lock", GLFW.GLFW_KEY_NUM_LOCK);
        mouse("key.mouse.left", 0);
        mouse("key.mouse.right", 1);
        mouse("key.mouse.middle", 2);
        UNKNOWN = new Key("key.keyboard.unknown", Type.KEYSYM, -1);
        NAME_MAP.put(UNKNOWN.getName(), UNKNOWN);
    }

    private static void keysym(String name, int value) {
        NAME_MAP.put(name, new Key(name, Type.KEYSYM, value));
    }

    private static void mouse(String name, int value) {
        NAME_MAP.put(name, new Key(name, Type.MOUSE, value));
    }

    /** Whether the key is held, as last reported by the keyboard handler (there is no OS window to ask). */
    public static boolean isKeyDown(long window, int key) {
        // The window argument is ignored; the game's version asks GLFW about that window instead.
        // Reads share the set's lock with updateKeyState.
        synchronized (KEYS_DOWN) {
            return KEYS_DOWN.contains(key);
        }
    }

    /** Records a key press or release for {@link #isKeyDown}; called by the keyboard handler. */
    public static void updateKeyState(int key, boolean down) {
        synchronized (KEYS_DOWN) {
            if (down) {
                KEYS_DOWN.add(key);
            } else {
                KEYS_DOWN.remove(key);
            }
        }
    }

    public static Key getKey(String name) {
        // Lowercases the name and consults only the table, so an unlisted numbered name such as
        // key.mouse.4 throws; the game's version matches the exact name and, failing that, builds
        // a key from the number after a known type prefix.
        Key key = NAME_MAP.get(name.toLowerCase(Locale.ROOT));
        if (key == null) {
            throw new IllegalArgumentException("Unknown key name: " + name);
        }
        return key;
    }

    public static Key getKey(int keyCode, int scanCode) {
        // Scans the table for a KEYSYM entry with this code, ignoring scanCode; mouse entries are
        // skipped, so getKey(0, 0) never gives key.mouse.left, whose value is also 0.
        for (Key key : NAME_MAP.values()) {
            if (key.getType() == Type.KEYSYM && key.getValue() == keyCode) {
                return key;
            }
        }
        // Unmatched codes get a fresh key on each call, equal by type and value but not the same
        // object; the game caches its keys, and for code -1 it makes a scancode key from scanCode
        // rather than returning UNKNOWN.
        return keyCode == -1 ? UNKNOWN : new Key("key.keyboard.unknown." + keyCode, Type.KEYSYM, keyCode);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
