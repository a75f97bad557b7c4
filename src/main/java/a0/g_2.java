package a0;

/** Stand-in for Guava's Joiner.on(separator): w joins the parts' strings with the separator. */
public final class g_2 {
    private final String separator;

    public g_2(String separator) {
        this.separator = separator;
    }

    public String w(Iterable<?> parts) {
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            if (!first) {
                joined.append(separator);
            }
            joined.append(part);
            first = false;
        }
        return joined.toString();
    }
}
