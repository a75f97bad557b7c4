/*
 * Declares a one-argument function type over Object, usable wherever a Kotlin Function is
 * expected.
 */
package app.functions;

public interface Invoke1 extends kotlin.Function {
    Object invoke(Object p1);
}
