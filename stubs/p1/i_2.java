package p1;

/** Stand-in for media3's ErrorStateDrmSession: a session that only holds its error, a. */
public final class i_2 {
    public final c_2 a;

    public i_2(c_2 error) {
        this.a = error;
    }
}
