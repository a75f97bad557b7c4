package t1;

/** Stand-in for media3's MediaCodecUtil.DecoderQueryException. */
public class t_2 extends Exception {
    public t_2(Throwable cause) {
        super("Failed to query underlying media codecs", cause);
    }
}
