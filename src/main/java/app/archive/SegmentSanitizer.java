/*
 * Makes one path segment usable as a file name by replacing each forbidden character with an
 * underscore.
 */
package app.archive;

import kotlin.jvm.functions.Function1;

/** One path segment with the characters a file name can't hold (\ / : * ? " < > |) replaced by '_'. */
public final class SegmentSanitizer implements Function1<String, CharSequence> {
    public SegmentSanitizer(int kind) {
    }

    @Override
    public final CharSequence invoke(String segment) {
        // Each character is replaced on its own, not each run of characters. Example: "a:b?.txt"
        // becomes "a_b_.txt", and "<>" becomes "__".
        return segment.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
