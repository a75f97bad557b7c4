package w1;

import android.net.Uri;
import android.util.SparseArray;

import java.util.List;

import a2.t1_2;
import t6.h_2;

/**
 * Stand-in for media3's RtspClient as its message handling (m1.w_2 case 13) uses it: h and p its
 * listeners, q the user agent, t the requests awaiting a reply by CSeq, u the sender, v the URI, w
 * the connection's writer, x the user info, y the session id and z its timeout (ms), A the
 * keep-alive, B the server's authentication challenge, C the state (-1 uninitialized, 0 init,
 * 1 ready, 2 playing), E whether a 401 was answered, G a pending seek position. Setting up the
 * selected tracks (e) is the player's part.
 */
public abstract class n_2 {
    public static final long TIME_UNSET = -9223372036854775807L;

    public f2.b_2 h;
    public PlaybackListener p;
    public String q;
    public final SparseArray<b0_2> t = new SparseArray<>();
    public t1_2 u;
    public Uri v;
    public y w;
    public h_2 x;
    public String y;
    public long z = 60_000;
    public l_2 A;
    public a0_2.Challenge B;
    public int C = -1;
    public boolean E;
    public long G = TIME_UNSET;

    /** A request failed: the session info listener is told. */
    public static void a(n_2 client, Throwable error) {
        String message = error.getMessage();
        client.h.e(message == null ? "" : message, error);
    }

    /** Sends SETUP for the next selected track, or tells the player the tracks are set up. */
    public abstract void e();

    /** Stand-in for media3's RtspClient.PlaybackEventListener: d is onPlaybackStarted. */
    public interface PlaybackListener {
        void d(long startPositionUs, List<?> trackTimings);
    }
}
