// Replaces the background_downloader plugin's filename helper, which can't be had.
package app.util

object FileNameUtils {
    /** The name before its last dot, and the extension with its dot ("" when there is none). */
    @JvmStatic
    fun splitExtension(filename: String): Pair<String?, String> {
        val dot = filename.lastIndexOf('.')
        return if (dot <= 0) Pair(filename.ifEmpty { null }, "") else Pair(filename.substring(0, dot), filename.substring(dot))
    }
}
