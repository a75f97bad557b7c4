/*
 * Mutable request settings: tokens with expiry, headers, file size and name, form fields, query
 * parameters and cookies. replaceTokens fills token placeholders in a map's values from the tokens
 * currently set. The static descriptors array has nine slots, with lazily built serializer
 * factories only at indices 1, 2, 5 and 6 and null elsewhere.
 */
package app.downloader2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.SerializerFactory;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.text.StringsKt;

public final class RequestConfig {

    public static final RequestConfigCompanion Companion = new RequestConfigCompanion();
    public static final Lazy[] descriptors;
    public String accessToken;
    public String refreshToken;
    public Long expiresAt;
    public Map headers;
    public Long fileSize;
    public String filename;
    public Map formFields;
    public Map queryParams;
    public Map cookies;

    static {
        // With PUBLICATION, several threads may run a factory at the same time, but only the first
        // stored value is published.
        LazyThreadSafetyMode lazyMode = LazyThreadSafetyMode.PUBLICATION;
        descriptors = new Lazy[]{null, kotlin.LazyKt.lazy(lazyMode, new SerializerFactory(10)), kotlin.LazyKt.lazy(lazyMode, new SerializerFactory(11)), null, null, kotlin.LazyKt.lazy(lazyMode, new SerializerFactory(12)), kotlin.LazyKt.lazy(lazyMode, new SerializerFactory(13)), null, null};
    }

    /**
     * Returns a copy of the map with {accessToken} and {refreshToken} in its values replaced by the tokens that are set.
     */
    public final LinkedHashMap replaceTokens(Map map) {
        // Keeps the input's iteration order for the copied entries.
        LinkedHashMap replaced = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            // Every value must be a String, or this cast throws ClassCastException.
            String value = (String) entry.getValue();
            String accessToken = this.accessToken;
            // An unset token leaves its placeholder untouched. With accessToken "abc", "Bearer
            // {accessToken}" becomes "Bearer abc". The match is case-sensitive, so "{AccessToken}"
            // stays.
            if (accessToken != null) {
                value = StringsKt.replace(value, "{accessToken}", accessToken, false);
            }
            // Runs after the access-token pass, so a "{refreshToken}" inserted by the access token
            // is also replaced.
            String refreshToken = this.refreshToken;
            if (refreshToken != null) {
                value = StringsKt.replace(value, "{refreshToken}", refreshToken, false);
            }
            replaced.put(key, value);
        }
        return replaced;
    }
}
