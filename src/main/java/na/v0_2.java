/*
 * Exposes, as the static field a, the private BUILTIN_SERIALIZERS map of kotlinx.serialization's
 * PrimitivesKt. The map is read once by reflection when this class is initialized.
 */
package na;

import java.lang.reflect.Field;
import java.util.Map;

import kotlinx.serialization.internal.PrimitivesKt;

/** Stand-in for kotlinx.serialization.internal.PrimitivesKt.BUILTIN_SERIALIZERS (private there, read reflectively). */
public final class v0_2 {
    public static final Map a = read();

    private v0_2() {
    }

    private static Map read() {
        try {
            Field field = PrimitivesKt.class.getDeclaredField("BUILTIN_SERIALIZERS");
            field.setAccessible(true);
            return (Map) field.get(null);
        } catch (ReflectiveOperationException e) {
            // If the field is missing or inaccessible, class initialization fails, and every later
            // use of v0_2 throws NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }
}
