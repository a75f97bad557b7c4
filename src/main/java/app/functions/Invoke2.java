/*
 * Declares a two-argument function type over Object, usable wherever a Kotlin Function is
 * expected.
 */
package app.functions;

public interface Invoke2 extends kotlin.Function {
    Object invoke(Object p1, Object p2);
}
