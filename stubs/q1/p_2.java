package q1;

/** Stand-in for the media3 HLS piece (merged) that m1.w_2 case 8 runs for: q holds the playlist tracker's owner. */
public final class p_2 {
    public o4.b_2 q;
}
