/*
 * Mutable int fields with no logic; they read zero until a decoder fills them.
 */
package image;

/** The size an image decoder found (width, height) and the size and rotation it outputs. */
public class ImageDims {
    public int width;
    public int height;
    public int outputWidth;
    public int outputHeight;
    public int rotation;
}
