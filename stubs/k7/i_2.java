package k7;

/** Stand-in for a wrapper of a Flutter method-call result: b is the wrapped result, which m1.w_2 case 3 hands a success value on the main thread. */
public final class i_2 {
    public k8.l_2 b;
}
