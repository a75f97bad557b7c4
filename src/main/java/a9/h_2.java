/*
 * Gives Java code two Kotlin Result operations: reading the failure out of a Result value, and
 * wrapping a plain value as a successful Result. The wrapping is looked up once, when the class
 * loads, through a method handle.
 */
package a9;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import kotlin.Result;

/**
 * Stand-in for the static side of kotlin.Result: exceptionOrNull, and boxing a success value
 * (Result's box-impl, which Java cannot name).
 */
public final class h_2 {
    private static final MethodHandle BOX;

    static {
        try {
            // The lookup runs once per class load, and a failure makes the class unusable by
            // throwing ExceptionInInitializerError.
            BOX = MethodHandles.publicLookup().findStatic(Result.class, "box-impl", MethodType.methodType(Result.class, Object.class));
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private h_2() {
    }

    public static Throwable a(Object result) {
        // A failed Result holds a Result.Failure, so only that case yields an exception. Example:
        // a Failure built from e gives e, and "x" gives null.
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }

    public static Result box(Object value) {
        try {
            // Any Throwable raised by the handle, checked ones included, comes out wrapped as
            // IllegalStateException.
            return (Result) BOX.invoke(value);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}
