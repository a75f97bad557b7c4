// Stand-in for webview_flutter_android's SslCertificate API (its registrar).
package webview;

import registrar.ApiRegistrar;

public final class SslCertificateProxy {
    public final ApiRegistrar registrar;

    public SslCertificateProxy(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
