package app.gamepad;

import java.util.Locale;
import java.util.Map;

public abstract class KeyMap {
    /**
     * Names are lower-case. Each letter maps to its upper-case ASCII code and each digit to its
     * own code, so "a" gives 65 and "0" gives 48.
     */
    public static final Object keyCodes = b9.y.e0(new a9.f_2("up", 38), new a9.f_2("down", 40), new a9.f_2("left", 37), new a9.f_2("right", 39), new a9.f_2("enter", 13), new a9.f_2("escape", 27), new a9.f_2("shift", 16), new a9.f_2("ctrl", 17), new a9.f_2("alt", 18), new a9.f_2("space", 32), new a9.f_2("tab", 9), new a9.f_2("a", 65), new a9.f_2("b", 66), new a9.f_2("c", 67), new a9.f_2("d", 68), new a9.f_2("e", 69), new a9.f_2("f", 70), new a9.f_2("g", 71), new a9.f_2("h", 72), new a9.f_2("i", 73), new a9.f_2("j", 74), new a9.f_2("k", 75), new a9.f_2("l", 76), new a9.f_2("m", 77), new a9.f_2("n", 78), new a9.f_2("o", 79), new a9.f_2("p", 80), new a9.f_2("q", 81), new a9.f_2("r", 82), new a9.f_2("s", 83), new a9.f_2("t", 84), new a9.f_2("u", 85), new a9.f_2("v", 86), new a9.f_2("w", 87), new a9.f_2("x", 88), new a9.f_2("y", 89), new a9.f_2("z", 90), new a9.f_2("0", 48), new a9.f_2("1", 49), new a9.f_2("2", 50), new a9.f_2("3", 51), new a9.f_2("4", 52), new a9.f_2("5", 53), new a9.f_2("6", 54), new a9.f_2("7", 55), new a9.f_2("8", 56), new a9.f_2("9", 57), new a9.f_2("f1", 112), new a9.f_2("f2", 113), new a9.f_2("f3", 114), new a9.f_2("f4", 115), new a9.f_2("f5", 116), new a9.f_2("f6", 117), new a9.f_2("f7", 118), new a9.f_2("f8", 119), new a9.f_2("f9", 120), new a9.f_2("f10", 121), new a9.f_2("f11", 122), new a9.f_2("f12", 123), new a9.f_2("pageup", 33), new a9.f_2("pagedown", 34), new a9.f_2("home", 36), new a9.f_2("end", 35), new a9.f_2("insert", 45), new a9.f_2("delete", 46), new a9.f_2("backspace", 8), new a9.f_2("num0", 96), new a9.f_2("num1", 97), new a9.f_2("num2", 98), new a9.f_2("num3", 99), new a9.f_2("num4", 100), new a9.f_2("num5", 101), new a9.f_2("num6", 102), new a9.f_2("num7", 103), new a9.f_2("num8", 104), new a9.f_2("num9", 105));
    /**
     * Only these eleven keys have fixed labels. Every other key goes through the upper-case
     * fallback in displayLabel.
     */
    public static final Object keyLabels = b9.y.e0(new a9.f_2("up", "▲"), new a9.f_2("down", "▼"), new a9.f_2("left", "◀"), new a9.f_2("right", "▶"), new a9.f_2("enter", "A"), new a9.f_2("escape", "B"), new a9.f_2("shift", "⇧"), new a9.f_2("ctrl", "Ctrl"), new a9.f_2("alt", "Alt"), new a9.f_2("space", "␣"), new a9.f_2("tab", "Tab"));

    // Keys without a fixed label fall back to their upper-case name.
    public static String displayLabel(String key) {
        // keyLabels is declared as Object, so it must be cast to Map before the lookup.
        String label = (String) ((Map) keyLabels).get(key);
        if (label == null) {
            // Locale.ROOT keeps "i" mapping to "I" whatever the device locale is.
            String upper = key.toUpperCase(Locale.ROOT);
            return x9.m_2.b0(3, upper);
        }
        return label;
    }
}
