package fileio;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import kotlin.io.FilesKt;

/** Stand-in for kotlin.io.FilesKt. */
public final class FileIo {
    private FileIo() {
    }

    public static boolean deleteRecursively(File file) {
        return FilesKt.deleteRecursively(file);
    }

    public static String readText(File file, Charset charset) {
        return FilesKt.readText(file, charset);
    }

    public static List<String> readLines(File file, Charset charset) {
        return FilesKt.readLines(file, charset);
    }

    public static void writeText(File file, String text, Charset charset) {
        FilesKt.writeText(file, text, charset);
    }

    public static void writeBytes(File file, byte[] array) {
        FilesKt.writeBytes(file, array);
    }
}
