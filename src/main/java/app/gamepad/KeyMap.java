/*
 * Provides lookup tables from lower-case key names to integer key codes and to short on-screen
 * labels, plus getKeyLabel, which picks the text shown for a key name. Both tables are built once
 * when the class loads. They are exposed as Object, so callers cast them to Map before use.
 */
package app.gamepad;

import java.util.Locale;
import java.util.Map;

public abstract class KeyMap {
    /**
     * Letters a..z map to 65..90 and digits 0..9 to 48..57, the codes of their upper-case
     * characters. f1..f12 run 112..123 and num0..num9 run 96..105.
     */
    public static final Object keyCodes = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("up", 38), new kotlin.Pair("down", 40), new kotlin.Pair("left", 37), new kotlin.Pair("right", 39), new kotlin.Pair("enter", 13), new kotlin.Pair("escape", 27), new kotlin.Pair("shift", 16), new kotlin.Pair("ctrl", 17), new kotlin.Pair("alt", 18), new kotlin.Pair("space", 32), new kotlin.Pair("tab", 9), new kotlin.Pair("a", 65), new kotlin.Pair("b", 66), new kotlin.Pair("c", 67), new kotlin.Pair("d", 68), new kotlin.Pair("e", 69), new kotlin.Pair("f", 70), new kotlin.Pair("g", 71), new kotlin.Pair("h", 72), new kotlin.Pair("i", 73), new kotlin.Pair("j", 74), new kotlin.Pair("k", 75), new kotlin.Pair("l", 76), new kotlin.Pair("m", 77), new kotlin.Pair("n", 78), new kotlin.Pair("o", 79), new kotlin.Pair("p", 80), new kotlin.Pair("q", 81), new kotlin.Pair("r", 82), new kotlin.Pair("s", 83), new kotlin.Pair("t", 84), new kotlin.Pair("u", 85), new kotlin.Pair("v", 86), new kotlin.Pair("w", 87), new kotlin.Pair("x", 88), new kotlin.Pair("y", 89), new kotlin.Pair("z", 90), new kotlin.Pair("0", 48), new kotlin.Pair("1", 49), new kotlin.Pair("2", 50), new kotlin.Pair("3", 51), new kotlin.Pair("4", 52), new kotlin.Pair("5", 53), new kotlin.Pair("6", 54), new kotlin.Pair("7", 55), new kotlin.Pair("8", 56), new kotlin.Pair("9", 57), new kotlin.Pair("f1", 112), new kotlin.Pair("f2", 113), new kotlin.Pair("f3", 114), new kotlin.Pair("f4", 115), new kotlin.Pair("f5", 116), new kotlin.Pair("f6", 117), new kotlin.Pair("f7", 118), new kotlin.Pair("f8", 119), new kotlin.Pair("f9", 120), new kotlin.Pair("f10", 121), new kotlin.Pair("f11", 122), new kotlin.Pair("f12", 123), new kotlin.Pair("pageup", 33), new kotlin.Pair("pagedown", 34), new kotlin.Pair("home", 36), new kotlin.Pair("end", 35), new kotlin.Pair("insert", 45), new kotlin.Pair("delete", 46), new kotlin.Pair("backspace", 8), new kotlin.Pair("num0", 96), new kotlin.Pair("num1", 97), new kotlin.Pair("num2", 98), new kotlin.Pair("num3", 99), new kotlin.Pair("num4", 100), new kotlin.Pair("num5", 101), new kotlin.Pair("num6", 102), new kotlin.Pair("num7", 103), new kotlin.Pair("num8", 104), new kotlin.Pair("num9", 105));
    /**
     * Only eleven names have a fixed label here: the direction keys use arrow glyphs, and enter
     * and escape show as A and B.
     */
    public static final Object keyLabels = kotlin.collections.MapsKt.mapOf(new kotlin.Pair("up", "▲"), new kotlin.Pair("down", "▼"), new kotlin.Pair("left", "◀"), new kotlin.Pair("right", "▶"), new kotlin.Pair("enter", "A"), new kotlin.Pair("escape", "B"), new kotlin.Pair("shift", "⇧"), new kotlin.Pair("ctrl", "Ctrl"), new kotlin.Pair("alt", "Alt"), new kotlin.Pair("space", "␣"), new kotlin.Pair("tab", "Tab"));

    // Keys without a fixed label fall back to their upper-case name.
    public static String getKeyLabel(String key) {
        // For example, "enter" yields A, while "f5" has no entry and goes on as F5.
        String label = (String) ((Map) keyLabels).get(key);
        if (label == null) {
            // Locale.ROOT keeps the case mapping independent of the device language. A null key
            // passes the lookup and then throws NullPointerException here.
            String upper = key.toUpperCase(Locale.ROOT);
            return x9.m_2.b0(3, upper);
        }
        return label;
    }
}
