package a1;

/** Stand-in for the media3 audio sink piece that owns an AudioTrack's stream-event callback (m1.x_2): r is its output. */
public class d_2 {
    public Object r;
}
