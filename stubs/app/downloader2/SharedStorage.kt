// Replaces the background_downloader plugin's shared-storage destinations, which can't be had:
// where a file in shared storage lives (the public directory below API 29, MediaStore from 29).
package app.downloader2

import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

/** The destinations in TaskRepository's order (moveToSharedStorage, pathInSharedStorage). */
enum class StorageLocation { downloads, images, video, audio, files, external }

object StorageHelper {
    @JvmField
    val KEYS = StorageLocation.values()

    @JvmStatic
    fun publicDirectoryType(location: StorageLocation): String = when (location) {
        StorageLocation.downloads -> Environment.DIRECTORY_DOWNLOADS
        StorageLocation.images -> Environment.DIRECTORY_PICTURES
        StorageLocation.video -> Environment.DIRECTORY_MOVIES
        StorageLocation.audio -> Environment.DIRECTORY_MUSIC
        else -> Environment.DIRECTORY_DOCUMENTS
    }

    @JvmStatic
    fun contentUri(location: StorageLocation): Uri = when (location) {
        StorageLocation.downloads -> MediaStore.Downloads.EXTERNAL_CONTENT_URI
        StorageLocation.images -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        StorageLocation.video -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        StorageLocation.audio -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else -> MediaStore.Files.getContentUri("external")
    }
}
