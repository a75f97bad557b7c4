package app.functions;

/**
 * Function type taking two arguments and returning an Object.
 */
public interface Invoke2 extends a9.a_2 {
    Object invoke(Object p1, Object p2);
}
