/*
 * Extends the kotlin.Function marker interface; b takes nothing and returns any object.
 */
package app.functions;

/**
 * Function type with no parameters; b() invokes it.
 */
public interface a_2 extends kotlin.Function {
    Object b();
}
