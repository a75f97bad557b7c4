package aa;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Stand-in for kotlinx.coroutines.Dispatchers.Default. */
public final class k0_2 {
    public static final CoroutineDispatcher a = Dispatchers.getDefault();

    private k0_2() {
    }
}
