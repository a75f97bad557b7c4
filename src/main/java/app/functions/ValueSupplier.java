/*
 * Adapts a no-argument get() to Kotlin's Function0 by forwarding invoke() straight to get().
 */
package app.functions;

public interface ValueSupplier extends kotlin.jvm.functions.Function0<Object> {
    Object get();

    @Override
    default Object invoke() {
        return get();
    }
}
