package r1;

import android.net.Uri;

/**
 * Stand-in for media3's DefaultHlsPlaylistTracker.MediaPlaylistBundle: w marks a load pending; c
 * loads its playlist (deferral allowed or not), d loads it from a URL now. The loading is the
 * tracker's network part.
 */
public abstract class b_2 {
    public boolean w;

    public abstract void c(boolean allowDeferral);

    public abstract void d(Uri url);
}
