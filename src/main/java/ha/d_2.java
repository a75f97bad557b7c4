package ha;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Stand-in for kotlinx.coroutines.Dispatchers.IO. */
public final class d_2 {
    public static final CoroutineDispatcher q = Dispatchers.getIO();

    private d_2() {
    }
}
