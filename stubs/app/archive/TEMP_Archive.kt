// Temporary until main brings app.archive into the build: removed at the merge of main.
package app.archive
class ArchiveExtractor(val p: Any?) { fun peekGameEngine(a: String, b: String?): Map<String, Any?> = mapOf() }
object ArchiveUtils { fun replyFailure(r: io.flutter.plugin.common.MethodChannel.Result, p: String) {} }
class ExtractCoroutine2(val r: app.downloader2.TaskRunner) { suspend operator fun invoke(s: Any?): Any? = null }
