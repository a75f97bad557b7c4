package sqlite;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import unnamed.SerializerFactory;

/** Stand-in for androidx.sqlite's lazily looked-up SQLiteDatabase.getThreadSession method. */
public final class SessionReflection {
    public static final Lazy LAZY_METHOD = LazyKt.lazy(LazyThreadSafetyMode.NONE, new SerializerFactory(3));

    private SessionReflection() {
    }
}
