package x8;

/** Stand-in for webview_flutter_android's AndroidWebKitError: an error for Dart with a code and details. */
public final class a_2 extends Throwable {
    public final String code;
    public final Object details;

    public a_2(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }
}
