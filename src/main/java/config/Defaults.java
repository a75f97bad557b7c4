/*
 * Builds a fresh default gamepad layout on every call. Each button takes two ints, a key name and
 * an anchor. The four "right" keys cover all four combinations of those ints, while q and w share
 * "top" with different second values.
 */
package config;

import app.gamepad.GamepadButtonDef;
import app.gamepad.GamepadLayout;
import kotlin.collections.CollectionsKt;

/** The gamepad's default layout, the one GamepadView falls back to: d-pad, six keys, opacity 0.4, scale 1.0, shown. */
public final class Defaults {
    private Defaults() {
    }

    public static GamepadLayout defaultLayout() {
        return new GamepadLayout(true, CollectionsKt.listOf(new GamepadButtonDef(1, 1, "enter", "right"), new GamepadButtonDef(0, 1, "escape", "right"),
                new GamepadButtonDef(1, 0, "shift", "right"), new GamepadButtonDef(0, 0, "ctrl", "right"),
                new GamepadButtonDef(0, 0, "q", "top"), new GamepadButtonDef(0, 1, "w", "top")), 0.4f, 1.0f, true);
    }
}
