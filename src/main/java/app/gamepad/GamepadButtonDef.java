/*
 * Immutable value for one virtual key button: the key name, the name of the screen group it
 * belongs to, and its row and column inside that group. Equality and the hash both use all four
 * fields, so two definitions with the same key, group and cell are interchangeable, and a list of
 * them can be compared or searched by value.
 */
package app.gamepad;

import kotlin.jvm.internal.Intrinsics;
import app.downloader.Concat;

public final class GamepadButtonDef {
    public final int col;

    public final String key;

    public final String pos;

    public final int row;

    /**
     * Both strings must be non-null: getClass() throws NullPointerException before any field is
     * set.
     */
    public GamepadButtonDef(int row, int col, String key, String pos) {
        key.getClass();
        pos.getClass();
        this.key = key;
        this.pos = pos;
        this.row = row;
        this.col = col;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GamepadButtonDef)) {
            return false;
        }
        GamepadButtonDef gamepadButtonDef = (GamepadButtonDef)obj;
        if (!Intrinsics.areEqual(this.key, gamepadButtonDef.key) || !Intrinsics.areEqual(this.pos, gamepadButtonDef.pos) || this.row != gamepadButtonDef.row || this.col != gamepadButtonDef.col) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.col) + ((Integer.hashCode(this.row) + Concat.combineHash(this.key.hashCode() * 31, 31, this.pos)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = Concat.startBuilder("GamepadButtonDef(key=", this.key, ", pos=", this.pos, ", row=");
        builder.append(this.row);
        builder.append(", col=");
        builder.append(this.col);
        builder.append(")");
        return builder.toString();
    }
}
