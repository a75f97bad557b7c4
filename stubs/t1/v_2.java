package t1;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

import d1.p_2;

/** Stand-in for media3's MediaCodecUtil: the decoders the device has for a MIME type. */
public final class v_2 {
    private v_2() {
    }

    /**
     * Queries MediaCodecList on every call and returns a new mutable list, whereas media3 caches
     * each MIME type, secure and tunneling combination and returns an immutable list.
     */
    public static List<m_2> e(String mimeType, boolean secure, boolean tunneling) throws t_2 {
        List<m_2> decoders = new ArrayList<>();
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    if ((!secure || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback))
                            && (!tunneling || capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback))) {
                        decoders.add(new m_2(info.getName(), capabilities));
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new t_2(e);
        }
        return decoders;
    }

    /** The MIME type whose decoders can also play the format (Dolby Vision over HEVC or AVC), or null. */
    public static String c(p_2 format) {
        // Dolby Vision always maps to HEVC here, whereas media3 picks AVC for some profiles and
        // also maps E-AC-3 JOC to E-AC-3.
        return "video/dolby-vision".equals(format.n) ? "video/hevc" : null;
    }
}
