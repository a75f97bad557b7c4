package a5;

import kotlin.jvm.functions.Function1;

/** One path segment with the characters a file name can't hold (\ / : * ? " < > |) replaced by '_'. */
public final class h_2 implements Function1<String, CharSequence> {
    public h_2(int kind) {
    }

    @Override
    public final CharSequence invoke(String segment) {
        return segment.replaceAll("[\\\\/:*?\"<>|]", "_");
    }
}
