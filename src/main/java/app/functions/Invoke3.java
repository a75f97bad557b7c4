/*
 * Declares a three-argument function type over Object, usable wherever a Kotlin Function is
 * expected.
 */
package app.functions;

public interface Invoke3 extends kotlin.Function {
    Object invoke(Object p1, Object p2, Object p3);
}
