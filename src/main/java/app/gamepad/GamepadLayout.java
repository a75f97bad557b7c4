/*
 * Holds one gamepad layout as an immutable value: whether the direction pad is shown, the list of
 * button definitions, opacity, scale and visibility. New variants come from copy, which takes each
 * field either from an existing layout or from an argument, depending on a bit mask. Equality,
 * hash and text form all cover the five fields.
 */
package app.gamepad;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class GamepadLayout {
    public final List buttons;
    public final boolean dpad;
    public final float opacity;
    public final float scale;
    public final boolean visible;

    public GamepadLayout(boolean dpad, List buttons, float opacity, float scale, boolean visible) {
        // Calling getClass on a null list throws NullPointerException, so buttons is never null
        // after construction.
        buttons.getClass();
        this.dpad = dpad;
        this.buttons = buttons;
        this.opacity = opacity;
        this.scale = scale;
        this.visible = visible;
    }

    // Each set bit in mask takes that field from source instead of the argument; dpad always comes from source.
    public static GamepadLayout copy(GamepadLayout source, List newButtons, float newOpacity, float newScale, boolean newVisible, int mask) {
        // The bit with value 1 is not tested. Mask 29 (1+4+8+16) keeps the new buttons and takes
        // opacity, scale and visible from source. Mask 3 (1+2) takes only the buttons from source,
        // so newButtons may then be null.
        boolean dpad = source.dpad;
        if ((mask & 2) != 0) {
            newButtons = source.buttons;
        }
        List buttons = newButtons;
        if ((mask & 4) != 0) {
            newOpacity = source.opacity;
        }
        float opacity = newOpacity;
        if ((mask & 8) != 0) {
            newScale = source.scale;
        }
        float scale = newScale;
        if ((mask & 16) != 0) {
            newVisible = source.visible;
        }
        boolean visible = newVisible;
        source.getClass();
        // Fails with NullPointerException when mask lacks bit 2 and newButtons is null.
        buttons.getClass();
        return new GamepadLayout(dpad, buttons, opacity, scale, visible);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GamepadLayout)) return false;
        GamepadLayout other2 = (GamepadLayout) other;
        if (dpad != other2.dpad) return false;
        if (!Intrinsics.areEqual(buttons, other2.buttons)) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which keeps
        // equals consistent with Float.hashCode below.
        if (Float.compare(opacity, other2.opacity) != 0) return false;
        if (Float.compare(scale, other2.scale) != 0) return false;
        return visible == other2.visible;
    }

    @Override
    public final int hashCode() {
        int iHashCode = ((Boolean.hashCode(dpad) * 31) + buttons.hashCode()) * 31;
        return ((((iHashCode + Float.hashCode(opacity)) * 31) + Float.hashCode(scale)) * 31) + Boolean.hashCode(visible);
    }

    @Override
    public final String toString() {
        boolean dpad = this.dpad;
        List buttons = this.buttons;
        float opacity = this.opacity;
        float scale = this.scale;
        boolean visible = this.visible;
        return "GamepadLayout(dpad=" + dpad + ", buttons=" + buttons + ", opacity=" + opacity + ", scale=" + scale + ", visible=" + visible + ")";
    }
}
