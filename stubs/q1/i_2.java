package q1;

import android.net.Uri;

/** Stand-in for media3's HLS playlist as m1.w_2 case 8 reads it: A is its URL. */
public final class i_2 {
    public Uri A;
}
