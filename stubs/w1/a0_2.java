package w1;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import d1.h0_2;
import i2.f0_2;
import t6.h_2;

/**
 * Stand-in for media3's RtspMessageUtil: a the request-line pattern, b the status-line pattern, h
 * the line separator; g and a turn a method code into its name and back, d reads a URI's user
 * info, e a WWW-Authenticate challenge, b a Public header's methods, c a Session header.
 */
public final class a0_2 {
    public static final Pattern a = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0");
    public static final Pattern b = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)");
    public static final String h = "\r\n";
    private static final String[] METHODS = {"ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY",
            "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"};
    private static final Pattern SESSION = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?");
    private static final Pattern PARAMETER = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final long DEFAULT_SESSION_TIMEOUT_MS = 60_000;

    private a0_2() {
    }

    /** The method's name for its code (1 ANNOUNCE to 12 TEARDOWN). */
    public static String g(int method) {
        return METHODS[method - 1];
    }

    public static int a(String method) {
        for (int i = 0; i < METHODS.length; i++) {
            if (METHODS[i].equals(method)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException(method);
    }

    /** The user name and password in the URI, or null when it carries no "user:password". */
    public static h_2 d(Uri uri) {
        String userInfo = uri.getUserInfo();
        if (userInfo == null || !userInfo.contains(":")) {
            return null;
        }
        int colon = userInfo.indexOf(':');
        return new h_2(userInfo.substring(0, colon), userInfo.substring(colon + 1), 0);
    }

    public static List<Integer> b(String publicHeader) {
        List<Integer> methods = new ArrayList<>();
        if (publicHeader != null) {
            for (String method : publicHeader.split(",\\s?")) {
                methods.add(a(method));
            }
        }
        return methods;
    }

    public static f0_2 c(String session) throws h0_2 {
        Matcher matcher = SESSION.matcher(session);
        if (!matcher.matches()) {
            throw h0_2.b(null, session);
        }
        String timeout = matcher.group(2);
        return new f0_2(matcher.group(1), timeout == null ? DEFAULT_SESSION_TIMEOUT_MS : Long.parseLong(timeout) * 1000);
    }

    public static Challenge e(String header) throws h0_2 {
        int space = header.indexOf(' ');
        String scheme = space < 0 ? header : header.substring(0, space);
        String realm = null;
        String nonce = "";
        String opaque = "";
        // Parameters are found in any order, and the scheme is matched in any case here. media3
        // instead matches fixed Basic and Digest patterns, with realm before nonce.
        Matcher parameter = PARAMETER.matcher(header);
        while (parameter.find()) {
            String value = parameter.group(2);
            switch (parameter.group(1)) {
                case "realm":
                    realm = value;
                    break;
                case "nonce":
                    nonce = value;
                    break;
                case "opaque":
                    opaque = value;
                    break;
                default:
                    break;
            }
        }
        int type = scheme.equalsIgnoreCase("Basic") ? 1 : scheme.equalsIgnoreCase("Digest") ? 2 : 0;
        if (type == 0 || realm == null || type == 2 && nonce.isEmpty()) {
            throw h0_2.b(null, "Invalid WWW-Authenticate header " + header);
        }
        return new Challenge(type, realm, nonce, opaque);
    }

    /** A server's authentication challenge: a is 1 for Basic, 2 for Digest. */
    public static final class Challenge {
        public final int a;
        public final String realm;
        public final String nonce;
        public final String opaque;

        Challenge(int type, String realm, String nonce, String opaque) {
            this.a = type;
            this.realm = realm;
            this.nonce = nonce;
            this.opaque = opaque;
        }

        /** The Authorization header value answering this challenge for a request. */
        public String authorization(h_2 user, Uri uri, int method) {
            String name = (String) user.p;
            String password = (String) user.q;
            if (a == 1) {
                return "Basic " + Base64.encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            }
            String response = md5(md5(name + ":" + realm + ":" + password) + ":" + nonce + ":" + md5(g(method) + ":" + uri));
            return "Digest username=\"" + name + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
                    + "\", response=\"" + response + "\"" + (opaque.isEmpty() ? "" : ", opaque=\"" + opaque + "\"");
        }

        private static String md5(String text) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format(Locale.US, "%02x", b));
                }
                return hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
