package app.functions;

/**
 * Function type with no parameters; get() produces the value.
 */
public interface ValueSupplier extends a9.a_2 {
    Object get();
}
