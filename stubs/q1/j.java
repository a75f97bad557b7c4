package q1;

import android.net.Uri;

import java.util.HashMap;

/** Stand-in for the media3 HLS piece (merged) whose p is the playlist tracker: p.r its playlists' bundles by URL. */
public final class j {
    public final Tracker p = new Tracker();

    /** Stand-in for media3's DefaultHlsPlaylistTracker: r, its playlist bundles by URL. */
    public static final class Tracker {
        public final HashMap<Uri, r1.b_2> r = new HashMap<>();
    }
}
