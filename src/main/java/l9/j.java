/*
 * Static pass-throughs to Kotlin's file extensions, with the file first. f0 copies with overwrite
 * on and an 8192-byte buffer, so an existing target is replaced. The text readers and writers take
 * an explicit charset, and j0 loads the whole file into memory.
 */
package l9;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

import kotlin.io.FilesKt;

/** Stand-in for the shrunk kotlin.io.FilesKt facade. */
public final class j {
    private j() {
    }

    public static File f0(File source, File target) {
        return FilesKt.copyTo(source, target, true, 8192);
    }

    public static boolean g0(File file) {
        // False when something could not be deleted, in which case part of the tree may already be
        // gone.
        return FilesKt.deleteRecursively(file);
    }

    public static byte[] j0(File file) {
        return FilesKt.readBytes(file);
    }

    public static List<String> k0(File file, Charset charset) {
        return FilesKt.readLines(file, charset);
    }

    public static String l0(File file, Charset charset) {
        return FilesKt.readText(file, charset);
    }

    public static void m0(File file, byte[] array) {
        FilesKt.writeBytes(file, array);
    }

    public static void n0(File file, String text, Charset charset) {
        FilesKt.writeText(file, text, charset);
    }

    public static void o0(OutputStream out, String text, Charset charset) {
        FilesKt.writeTextImpl(out, text, charset);
    }
}
