// Stand-in for the serializer companion of the background_downloader plugin's request
// configuration (RequestConfig.Companion); nothing calls it.
package app.downloader2;

public final class RequestConfigCompanion {
}
