package app.functions;

/**
 * Function type taking one argument and returning an Object.
 */
public interface Invoke1 extends a9.a_2 {
    Object invoke(Object p1);
}
