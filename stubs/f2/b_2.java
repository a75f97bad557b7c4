package f2;

/** Stand-in for media3's RtspClient.SessionInfoListener: e is onSessionTimelineRequestFailed. */
public interface b_2 {
    void e(String message, Throwable cause);
}
