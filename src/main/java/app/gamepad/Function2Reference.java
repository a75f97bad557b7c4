/*
 * Adapts a two-argument call to one of two bodies picked by mode: forwarding a key event to the
 * game activity, or computing a per-element flag from a serialization descriptor.
 */
package app.gamepad;

import com.belnevio.rpgmaker.RpgMakerGameActivity;

/**
 * A bound function reference of arity 2. Mode 0 is RpgMakerGameActivity::onVirtualKey, which the
 * gamepad calls with a key code and whether it is down; any other mode is the merged
 * JsonElementMarker::readIfAbsent.
 */
public final class Function2Reference extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ int mode;

    /**
     * Arity, receiver, owner, name, signature and flags go to FunctionReferenceImpl; only mode is
     * kept here.
     */
    public Function2Reference(int arity, Object receiver, Class owner,
                          String name, String signature, int flags, int extraFlags, int mode) {
        super(arity, receiver, owner, name, signature, flags);
        this.mode = mode;
    }

    /**
     * In mode 0, forwards a virtual key press or release to the activity. Any other mode stores
     * the computed flag in the receiver's field `b` and also returns it.
     */
    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                // The arguments must be a Number and a Boolean; other types throw
                // ClassCastException.
                int key = ((Number) first).intValue();
                boolean booleanValue = ((Boolean) second).booleanValue();
                RpgMakerGameActivity rpgMakerGameActivity = (RpgMakerGameActivity) this.receiver;
                rpgMakerGameActivity.onVirtualKey(key, booleanValue);
                return a9.v_2.a;
            }
            default: {
                kotlinx.serialization.descriptors.SerialDescriptor descriptor = (kotlinx.serialization.descriptors.SerialDescriptor) first;
                int intValue = ((Number) second).intValue();
                // getClass on a null reference throws NullPointerException, so a null descriptor
                // or receiver fails here before any field is written.
                descriptor.getClass();
                pa.h_2 marker = (pa.h_2) this.receiver;
                marker.getClass();
                boolean coerced = false;
                // The flag is true only when `k` is false for the index and `j(index).c()` holds.
                if (!descriptor.isElementOptional(intValue) && descriptor.getElementDescriptor(intValue).isNullable()) {
                    coerced = true;
                }
                marker.b = coerced;
                return Boolean.valueOf(coerced);
            }
        }
    }
}
