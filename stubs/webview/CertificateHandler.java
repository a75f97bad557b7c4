// Stand-in for webview_flutter_android's SslCertificate API handlers: by selector, 0 getIssuedBy
// and 1 getIssuedTo (the distinguished name, as an instance), 2 getValidNotAfterMsSinceEpoch,
// 3 getValidNotBeforeMsSinceEpoch, 4 getX509Certificate (as an instance); the first argument is
// the certificate.
package webview;

import android.net.http.SslCertificate;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Date;
import java.util.List;

public final class CertificateHandler extends ApiHandler {

    /**
     * The api argument is ignored and the certificate's own methods answer directly, while the
     * plugin's handlers call through its API implementation.
     */
    public CertificateHandler(SslCertificateProxy api, int selector) {
        super(selector);
    }

    @Override
    protected Object handle(List<Object> args, BasicMessageChannel.Reply<Object> reply) {
        SslCertificate certificate = (SslCertificate) args.get(0);
        switch (selector) {
            case 0:
                return certificate.getIssuedBy();
            case 1:
                return certificate.getIssuedTo();
            case 2:
                return time(certificate.getValidNotAfterDate());
            case 3:
                return time(certificate.getValidNotBeforeDate());
            default:
                return certificate.getX509Certificate();
        }
    }

    private static Long time(Date date) {
        return date == null ? null : date.getTime();
    }
}
