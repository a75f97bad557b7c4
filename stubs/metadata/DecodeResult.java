package metadata;

/** Stand-in for media3's Metadata, what a metadata decoder returns. */
public class DecodeResult {
}
