package attributes;

/** Stand-in for the styleable attribute set TaskUtils.parseAttributes reads (twelve attributes). */
public final class StyleableAttributes {
    public static final int[] attrs = {
        android.R.attr.inputType, android.R.attr.orientation, android.R.attr.enabled, android.R.attr.visible,
        android.R.attr.text, android.R.attr.hint, android.R.attr.textColor, android.R.attr.textSize,
        android.R.attr.textStyle, android.R.attr.password, android.R.attr.gravity, android.R.attr.autoText,
    };

    private StyleableAttributes() {
    }
}
