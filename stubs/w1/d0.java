package w1;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import d1.h0_2;
import o6.i0_2;
import o6.y0_2;

/** Stand-in for media3's RtspTrackTiming: a track's URI, first sequence number and RTP time; a reads an RTP-Info header. */
public final class d0 {
    public final Uri uri;
    public final int sequenceNumber;
    public final long rtpTimestamp;

    private d0(Uri uri, int sequenceNumber, long rtpTimestamp) {
        this.uri = uri;
        this.sequenceNumber = sequenceNumber;
        this.rtpTimestamp = rtpTimestamp;
    }

    public static y0_2 a(Uri sessionUri, String rtpInfo) throws h0_2 {
        List<Object> timings = new ArrayList<>();
        for (String track : rtpInfo.split(",")) {
            Uri uri = null;
            int sequenceNumber = -1;
            long rtpTimestamp = n_2.TIME_UNSET;
            try {
                for (String attribute : track.split(";")) {
                    String[] parts = attribute.split("=", 2);
                    String value = parts.length == 2 ? parts[1].trim() : "";
                    switch (parts[0].trim()) {
                        case "url":
                            Uri url = Uri.parse(value);
                            uri = url.isAbsolute() ? url : Uri.parse(sessionUri.toString().replaceAll("/$", "") + "/" + value);
                            break;
                        case "seq":
                            sequenceNumber = Integer.parseInt(value);
                            break;
                        case "rtptime":
                            rtpTimestamp = Long.parseLong(value);
                            break;
                        default:
                            throw h0_2.b(null, attribute);
                    }
                }
            } catch (NumberFormatException e) {
                throw h0_2.b(e, track);
            }
            if (uri == null || sequenceNumber == -1 && rtpTimestamp == n_2.TIME_UNSET) {
                throw h0_2.b(null, track);
            }
            timings.add(new d0(uri, sequenceNumber, rtpTimestamp));
        }
        return i0_2.k(timings);
    }
}
