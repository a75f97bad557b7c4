/*
 * Extends the kotlin.Function marker interface; a takes one object and returns any object.
 */
package app.functions;

/**
 * Function type taking one argument; a(p1) invokes it.
 */
public interface l_2 extends kotlin.Function {
    Object a(Object p1);
}
