package app.functions;

/**
 * Function type with no parameters; get() produces the value.
 */
public interface ValueSupplier extends kotlin.Function {
    Object get();
}
