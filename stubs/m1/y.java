package m1;

/** Stand-in for media3's AudioTrack output as its stream-event callback (x_2) uses it: i, its listeners, receive its events. */
public class y {
    public Listeners i;

    /** Stand-in for media3's ListenerSet: e sends an event (with its event flag, or -1) to each listener. */
    public interface Listeners {
        void e(int eventFlag, l7.b_2 event);
    }
}
