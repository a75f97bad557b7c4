/*
 * Drives the archive_manager method channel the way the Dart side does, through DartSide on a
 * MainActivity built by Robolectric. Each test checks replies, files on disk, progress messages,
 * the sevenzip_safety preferences and the foreground service. A fake BinaryMessenger installed as
 * DartExecutor.dartSide receives the platform's outgoing calls, records each onExtractProgress
 * argument map and runs onProgress, which tests use to cancel or destroy the activity during an
 * extraction. SevenZipSafety.status is static state: tests set it directly, and reset() restores
 * UNKNOWN.
 */
package app.archive

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMethodCodec
import java.io.File
import java.nio.ByteBuffer
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import org.torrevik.belnevio.ArchiveForegroundService
import org.torrevik.belnevio.MainActivity

/**
 * The archive_manager channel as the Dart side calls it. Bound services are Robolectric's real ones
 * (created at bind, their onBind binder handed over), so the :archive and :zprobe round trips carry
 * the real Messengers and Bundles.
 */
@RunWith(RobolectricTestRunner::class)
class ArchiveManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val progress = mutableListOf<Map<*, *>>()
    private var onProgress: () -> Unit = {}
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var dart: DartSide
    private val app get() = RuntimeEnvironment.getApplication()
    private val safety get() = app.getSharedPreferences("sevenzip_safety", Context.MODE_PRIVATE)

    @Before
    fun bindRealServices() {
        // Must be set before an activity is built; reset() clears it so later tests get
        // Robolectric's default.
        System.setProperty("robolectric.bindRealServices", "true")
        DartExecutor.dartSide = object : BinaryMessenger {
            override fun send(channel: String, message: ByteBuffer?, callback: BinaryMessenger.BinaryReply?) {
                // Every outgoing message is decoded as a method call, and each one is answered
                // with a null reply.
                val call = StandardMethodCodec.INSTANCE.decodeMethodCall(message)
                if (call.method == "onExtractProgress") {
                    progress.add(call.arguments as Map<*, *>)
                    onProgress()
                }
                callback?.reply(null)
            }

            override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {}
        }
    }

    @After
    fun reset() {
        System.clearProperty("robolectric.bindRealServices")
        DartExecutor.dartSide = null
        // Restores the static gate state so one test's result does not carry into the next.
        SevenZipSafety.status = ProbeState.UNKNOWN
    }

    private fun start() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        dart = DartSide(controller.get())
    }

    private fun call(method: String, args: Map<String, Any?>) = dart.call("archive_manager", method, args)

    private fun runUntil(done: () -> Boolean) {
        // Polls for up to 30 seconds, running the main looper's queued work between checks. It
        // returns quietly on timeout, so the caller's next assertion is what fails.
        val until = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** A game folder "Game" (RPG Maker MV layout) and, with big, 30 incompressible 1 MB files. */
    private fun gameFolder(big: Boolean = false): File = tmp.newFolder("Game").also { game ->
        File(game, "www/js").mkdirs()
        File(game, "www/index.html").writeText("<html></html>")
        File(game, "www/js/rpg_core.js").writeText("//")
        // Each file is 1 shl 20 = 1,048,576 random bytes, so the -mx0 archives stay about 30 MB
        // and take long enough to extract to be interrupted.
        if (big) repeat(30) { File(game, "data$it.bin").writeBytes(Random.nextBytes(1 shl 20)) }
    }

    private fun extract(archive: File, password: String? = null) = call(
        "extractArchive",
        mapOf("archivePath" to archive.path, "outputDir" to File(tmp.root, "out").path, "password" to password, "extractToFinalLayer" to false)
    )

    @Test
    fun extractArchiveProbesTheGateThenExtractsInProcessAndNotifiesWhenPaused() {
        gameFolder()
        sevenZip(tmp.root, "a", "-bd", "Game.7z", "Game")
        start()
        // The activity is paused first, the case in which a notification is expected on
        // completion.
        controller.pause()

        val out = extract(File(tmp.root, "Game.7z"))

        assertEquals(File(tmp.root, "out").path, out.value)
        assertEquals("//", File(tmp.root, "out/Game/www/js/rpg_core.js").readText())
        // The first extraction with UNKNOWN status runs the probe, which stores status ok and a
        // detail text.
        assertEquals("ok", safety.getString("status", null))
        assertTrue(safety.getString("detail", ""), safety.getString("detail", "")!!.contains("16.02"))
        // 5/5 counts the Game, www and js folders as well as the two files.
        assertEquals(mapOf("current" to 5, "total" to 5, "fileName" to "完成"), progress.last())
        val services = { shadowOf(app).allStartedServices.filter { it.component?.className == ArchiveForegroundService::class.java.name } }
        // The service is started and stopped asynchronously, so the test polls until both start
        // intents are recorded.
        runUntil { services().size == 2 }
        assertEquals(listOf("com.belnevio.archive.fg.START", "com.belnevio.archive.fg.STOP"), services().map { it.action })
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(4203)
        assertEquals("解压完成", shadowOf(notification).contentTitle)
    }

    @Test
    fun cancelWorkerStopsTheExtractionInProcess() {
        gameFolder(big = true)
        sevenZip(tmp.root, "a", "-bd", "-mx0", "Big.7z", "Game")
        start()
        SevenZipSafety.status = ProbeState.OK
        // onProgress clears itself first, so only the first progress message sends cancelWorker.
        onProgress = { onProgress = {}; dart.send("archive_manager", "cancelWorker", emptyMap<String, Any>()) }

        val reply = extract(File(tmp.root, "Big.7z"))

        assertEquals("CANCELLED", reply.code)
        // Fewer than 31 entries, the 30 big files plus www, shows the extraction stopped early.
        assertTrue(File(tmp.root, "out/Game").list()!!.size < 31)
    }

    @Test
    fun closingTheActivityDuringExtractionStillAnswersCancelled() {
        gameFolder(big = true)
        sevenZip(tmp.root, "a", "-bd", "-mx0", "Big.7z", "Game")
        start()
        SevenZipSafety.status = ProbeState.OK
        // The activity is destroyed from inside the first progress callback, yet the call still
        // gets its reply.
        onProgress = { onProgress = {}; controller.destroy() }

        assertEquals("CANCELLED", extract(File(tmp.root, "Big.7z")).code)
    }

    @Test
    fun aMissingOrWrongPasswordOnAnEncrypted7zAnswersWrongPassword() {
        gameFolder()
        sevenZip(tmp.root, "a", "-bd", "-pSECRET", "Locked.7z", "Game")
        start()
        SevenZipSafety.status = ProbeState.OK

        // A missing password and a wrong one give the same code, and nothing of the game is left
        // in out.
        assertEquals("WRONG_PASSWORD", extract(File(tmp.root, "Locked.7z")).code)
        assertEquals("WRONG_PASSWORD", extract(File(tmp.root, "Locked.7z"), "nope").code)
        assertFalse(File(tmp.root, "out/Game/www/index.html").exists())
        // A missing archive file is a general failure, not a password error.
        assertEquals("EXTRACT_FAILED", extract(File(tmp.root, "None.7z")).code)
    }

    @Test
    fun aLoadLeftPendingByACrashedStartSendsExtractionThroughTheWorker() {
        // Status ok with load_pending set is what a crash while loading leaves; build_id matches
        // the running build, so the gate is not reset.
        safety.edit().putString("status", "ok").putString("build_id", "1.0-0").putBoolean("load_pending", true).commit()
        gameFolder()
        File(tmp.root, "Game.zip").writeBytes(zip(mapOf("Game/www/index.html" to "<html>")))
        sevenZip(tmp.root, "a", "-bd", "-pSECRET", "Locked.7z", "Game")
        start()

        // start() turns the pending load into crashed, and from then on extraction goes through
        // the worker.
        assertEquals("crashed", safety.getString("status", null))
        assertEquals(File(tmp.root, "out").path, extract(File(tmp.root, "Game.zip")).value)
        assertEquals("<html>", File(tmp.root, "out/Game/www/index.html").readText())
        // The worker path reports one event for this one-entry zip, 1/1 with the entry name.
        assertEquals(mapOf("current" to 1, "total" to 1, "fileName" to "Game/www/index.html"), progress.last())
        val wrong = extract(File(tmp.root, "Locked.7z"), "nope")
        assertEquals("WRONG_PASSWORD" to "密码错误", wrong.code to wrong.message)
    }

    @Test
    fun cancelWorkerReachesTheWorkerAsWhat3() {
        // A stored crashed status sends the extraction through the worker, where the cancel has to
        // arrive.
        safety.edit().putString("status", "crashed").commit()
        gameFolder(big = true)
        sevenZip(tmp.root, "a", "-bd", "-mx0", "Big.7z", "Game")
        start()
        onProgress = { onProgress = {}; dart.send("archive_manager", "cancelWorker", emptyMap<String, Any>()) }

        val reply = extract(File(tmp.root, "Big.7z"))

        assertEquals("CANCELLED" to "解压已取消", reply.code to reply.message)
    }

    @Test
    fun aNewAppBuildResetsTheGate() {
        // This build_id differs from the running one, so start() resets the status to UNKNOWN and
        // records the current build.
        safety.edit().putString("status", "crashed").putString("build_id", "0.9-0").commit()
        start()

        assertEquals(ProbeState.UNKNOWN, SevenZipSafety.status)
        assertEquals("1.0-0", safety.getString("build_id", null))
    }

    @Test
    fun inspectArchiveReportsFormatEncryptionSizeAndVolumes() {
        gameFolder()
        // -v400b splits the zip into 400-byte volumes, here Set.zip.001 and Set.zip.002.
        sevenZip(tmp.root, "a", "-bd", "-tzip", "-v400b", "Set.zip", "Game")
        sevenZip(tmp.root, "a", "-bd", "-pSECRET", "Locked.7z", "Game")
        start()
        SevenZipSafety.status = ProbeState.OK

        val set = call("inspectArchive", mapOf("path" to File(tmp.root, "Set.zip.001").path)).value as Map<*, *>
        // totalSize adds up every volume, not just the one passed.
        assertEquals(listOf("zip", 2, File(tmp.root, "Set.zip.001").length() + File(tmp.root, "Set.zip.002").length()),
            listOf(set["format"], set["volumeCount"], set["totalSize"]))
        assertEquals(true, (call("inspectArchive", mapOf("path" to File(tmp.root, "Locked.7z").path)).value as Map<*, *>)["encrypted"])
        // A missing file gives an empty map rather than an error code.
        assertEquals(emptyMap<Any, Any>(), call("inspectArchive", mapOf("path" to File(tmp.root, "None.7z").path)).value)
    }

    @Test
    fun peekArchiveEngineNamesTheEngineInside() {
        gameFolder()
        sevenZip(tmp.root, "a", "-bd", "Game.7z", "Game")
        start()
        SevenZipSafety.status = ProbeState.OK

        // entryCount 5 counts folders as well as files.
        assertEquals(mapOf("engine" to "rpgmv", "entryCount" to 5, "format" to "7z"),
            call("peekArchiveEngine", mapOf("path" to File(tmp.root, "Game.7z").path)).value)
    }

    @Test
    fun getFreeSpaceMeasuresTheFolderOrTheFilesFolder() {
        // Registers 1000 total, 300 free and 200 available blocks for tmp.root; the expected free
        // space uses the available count.
        ShadowStatFs.registerStats(tmp.root, 1000, 300, 200)
        start()

        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, call("getFreeSpace", mapOf("path" to tmp.root.path)).value)
        // a.7z does not exist, so its parent folder is measured instead.
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, call("getFreeSpace", mapOf("path" to File(tmp.root, "a.7z").path)).value)
    }

    @Test
    fun scanArchivesListsFirstVolumesWithTheirCountsToTheDepthAsked() {
        // notes.txt is no archive and the .002 and part2 files are later volumes; with maxDepth 1,
        // sub is scanned but sub/deep/c.zip is out of reach.
        listOf("a.7z", "Set.zip.001", "Set.zip.002", "notes.txt", "sub/b.part1.rar", "sub/b.part2.rar", "sub/deep/c.zip")
            .forEach { File(tmp.root, it).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) } }
        start()

        val found = call("scanArchives", mapOf("dirPath" to tmp.root.path, "maxDepth" to 1)).value as List<*>

        assertEquals(listOf("a.7z" to 1, "Set.zip.001" to 2, "b.part1.rar" to 2),
            found.map { (it as Map<*, *>)["name"] to it["volumeCount"] })
    }

    @Test
    fun scanArchivesCountsZeroPaddedRarParts() {
        listOf("g.part01.rar", "g.part02.rar").forEach { File(tmp.root, it).writeBytes(ByteArray(10)) }
        start()

        val found = call("scanArchives", mapOf("dirPath" to tmp.root.path, "maxDepth" to 1)).value as List<*>

        // Two zero-padded parts of 10 bytes each give volumeCount 2 and totalSize 20.
        assertEquals(listOf(Triple("g.part01.rar", 2, 20L)), found.map { (it as Map<*, *>).let { m -> Triple(m["name"], m["volumeCount"], m["totalSize"]) } })
    }
}
