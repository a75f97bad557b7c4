package t1;

import android.media.MediaCodecInfo;

/** Stand-in for media3's MediaCodecInfo: a decoder's name and capabilities (d) for one MIME type. */
public final class m_2 {
    public final String a;
    public final MediaCodecInfo.CodecCapabilities d;

    public m_2(String name, MediaCodecInfo.CodecCapabilities capabilities) {
        this.a = name;
        this.d = capabilities;
    }
}
