/*
 * Tests ArchiveExtractor.runOnIoContext end to end on real archives, made in the temporary folder
 * by code or by the 7z program. Each test checks the returned output path, the extracted files,
 * the progress events and the lines in EngineFileLog.recentLines. Every extract call clears that
 * log first but adds to the shared event list, so log() shows only the latest extraction while
 * events spans the whole test unless cleared. RAR4, RAR5 and LZ4 input is assembled byte by byte
 * by private helpers, including RAR 3 style AES encryption.
 */
package app.archive

import app.enginelog.EngineFileLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorOutputStream
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Writes each map entry as a deflated zip entry in map order; a slash in a name makes folders.
 */
internal fun zip(entries: Map<String, String>) = ByteArrayOutputStream().also { bytes ->
    ZipOutputStream(bytes).use { zip ->
        entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) }
    }
}.toByteArray()

/** Runs the 7z program in dir; it has to succeed. */
internal fun sevenZip(dir: File, vararg args: String) {
    val process = ProcessBuilder("7z", *args).directory(dir).redirectErrorStream(true).start()
    // The 7z program must be on the PATH; stderr is merged into stdout, and that output is read to
    // the end before waiting, so a full pipe buffer cannot stall the process.
    process.inputStream.readBytes()
    // A nonzero exit code fails the calling test at once.
    assertEquals(0, process.waitFor())
}

/** The archive engines beside 7-Zip-JBinding, through runOnIoContext (JBinding's safety gate is not OK here). */
@RunWith(RobolectricTestRunner::class)
class ArchiveExtractorTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * extract never clears this list, so events.last() is the newest event and cancelAt counts
     * from the test's first event unless the test clears the list.
     */
    private val events = mutableListOf<String>()
    /**
     * Created on first use; every extraction in one test writes under this same folder.
     */
    private val out by lazy { tmp.newFolder("out") }

    private fun extract(archive: File, password: String? = null, cancelAt: Int = 0): String {
        synchronized(EngineFileLog.recentLines) { EngineFileLog.recentLines.clear() }
        lateinit var extractor: ArchiveExtractor
        // lateinit lets the callback reach the extractor it is passed to. Once the list holds
        // cancelAt entries the callback sets cancelled; the default 0 never matches, since the
        // size is at least 1 after the add.
        extractor = ArchiveExtractor { current, total, name ->
            events.add("$current/$total $name")
            if (events.size == cancelAt) extractor.cancelled = true
        }
        // runBlocking makes the suspending call block, so assertions run only after extraction
        // returns or throws.
        return runBlocking { extractor.runOnIoContext(archive.path, out.path, password, true) }
    }

    private fun log() = synchronized(EngineFileLog.recentLines) { EngineFileLog.recentLines.joinToString("\n") }

    private fun file(name: String, bytes: ByteArray) = File(tmp.root, name).apply { writeBytes(bytes) }

    @Test
    fun zipGoesThroughTheAppEngine() {
        val result = extract(file("Game.zip", zip(mapOf("a.txt" to "alpha", "sub/b.txt" to "beta"))))

        // A zip with several top-level items goes into a new folder named after the archive
        // without its extension.
        assertEquals(File(out, "Game").path, result)
        assertEquals("beta", File(result, "sub/b.txt").readText())
        // Progress counts files, so two files end at 2/2 with the last name.
        assertEquals("2/2 sub/b.txt", events.last())
        assertTrue(log().contains("libarchive extract completed: Game.zip"))
        // Everything inside one folder needs no folder of its own.
        assertEquals(out.path, extract(file("Wrapped.zip", zip(mapOf("Wrapped/x.txt" to "x")))))
        assertEquals("x", File(out, "Wrapped/x.txt").readText())
    }

    @Test
    fun sevenZipProgramExtracts7zAndTakesOverEncryptedZip() {
        file("a.txt", "alpha".toByteArray())
        // Both archives are made from a.txt: -bd turns off 7z's progress indicator, and -tzip with
        // -pSECRET makes a password-protected zip.
        sevenZip(tmp.root, "a", "-bd", "Set.7z", "a.txt")
        sevenZip(tmp.root, "a", "-bd", "-tzip", "-pSECRET", "Locked.zip", "a.txt")

        val set = extract(File(tmp.root, "Set.7z"))
        assertEquals("alpha", File(set, "a.txt").readText())
        // The 7z path ends with a fixed label in place of a file name.
        assertEquals("1/1 完成", events.last())
        val locked = extract(File(tmp.root, "Locked.zip"), "SECRET")
        assertEquals("alpha", File(locked, "a.txt").readText())
        // The log shows the encrypted zip failing in the first engine and then finishing in the
        // fallback.
        assertTrue(log().contains("libarchive ZIP failed, fallback to Zee/p7zip"))
        assertTrue(log().contains("Zee/p7zip extract completed: Locked.zip"))
        // A wrong password surfaces as WrongPasswordException rather than a general failure.
        assertThrows(WrongPasswordException::class.java) { extract(File(tmp.root, "Locked.zip"), "nope") }
    }

    @Test
    fun rarGoesThroughUnrarAndRar5FallsBackTo7zProgram() {
        val old = extract(file("Old.rar", rar4(stored("a.txt", "alpha"), stored("b.txt", "beta"))))
        assertEquals("beta", File(old, "b.txt").readText())
        assertTrue(log().contains("RAR completed by UnRAR"))

        val locked = file("Locked.rar", rar4(stored("a.txt", "alpha", "SECRET")))
        assertEquals("alpha", File(extract(locked, "SECRET"), "a.txt").readText())
        assertThrows(WrongPasswordException::class.java) { extract(locked, "nope") }

        // A set of two volumes (main flags: volume, new numbering, first volume; end: next volume follows),
        // the file split after its first 3 bytes (flags: split after, split before).
        val whole = "alphabet".toByteArray()
        // Volume one holds the first 3 bytes, alp, with the CRC of those 3 bytes; volume two holds
        // the other 5, habet, with the CRC of all 8; both declare an unpacked size of 8.
        file("Set.part1.rar", rar4(Rar4Entry("a.txt", whole.copyOf(3), whole.size, crc(whole.copyOf(3)), 0x02, ByteArray(0)),
            mainFlags = 0x111, endFlags = 0x01))
        file("Set.part2.rar", rar4(Rar4Entry("a.txt", whole.copyOfRange(3, 8), whole.size, crc(whole), 0x01, ByteArray(0)),
            mainFlags = 0x11))
        // Only the first volume is passed; the second has to be found beside it by its name.
        assertEquals("alphabet", File(extract(File(tmp.root, "Set.part1.rar")), "a.txt").readText())

        val new = extract(file("New.rar", rar5(mapOf("a.txt" to "alpha"))))
        assertEquals("alpha", File(new, "a.txt").readText())
        // The RAR5 archive is first tried by UnRAR and then finished by the fallback engine.
        assertTrue(log().contains("UnRAR small RAR failed"))
        assertTrue(log().contains("RAR completed by Zee/p7zip"))
    }

    @Test
    fun lz4IsDecodedAndItsInnerZipExtractedToTheFinalLayer() {
        // Game.zip.lz4 decodes to Game.zip, which is extracted in turn into Game, and the
        // intermediate zip is not left in out.
        val result = extract(file("Game.zip.lz4", lz4(zip(mapOf("a.txt" to "alpha")))))
        assertEquals(File(out, "Game").path, result)
        assertEquals("alpha", File(result, "a.txt").readText())
        assertFalse(File(out, "Game.zip").exists())

        // Decoded bytes that are no archive stay as one file, and the returned path is that file
        // rather than a folder.
        val tar = extract(file("data.tar.lz4", lz4("tar bytes".toByteArray())))
        assertEquals("tar bytes", File(tar).readText())
        assertTrue(log().contains("Extract LZ4 with Java frame fallback"))

        // The block stream has no frame header, so the test puts a 4-byte marker value and the
        // block's 4-byte length in front of it; both are little-endian.
        val block = ByteArrayOutputStream().also { BlockLZ4CompressorOutputStream(it).use { lz -> lz.write("old".toByteArray()) } }
        val legacy = extract(file("old.bin.lz4", le(0x184C2102, 4) + le(block.size().toLong(), 4) + block.toByteArray()))
        assertEquals("old", File(legacy).readText())
    }

    @Test
    fun cancelStopsEachEngine() {
        // Large entries leave work still to do when the first progress event cancels.
        val big = "x".repeat(300_000)
        val archives = listOf(
            file("Two.zip", zip(mapOf("a.txt" to big, "b.txt" to big))),
            file("Two.rar", rar4(stored("a.txt", "alpha"), stored("b.txt", "beta"))),
            file("Big.bin.lz4", lz4(big.toByteArray())),
        )
        for (archive in archives) {
            // Cleared for each archive, so cancelAt = 1 fires on that archive's first event.
            events.clear()
            // The archive name is the assertion message, so a failure names the input whose engine
            // did not stop.
            assertThrows(archive.name, CancellationException::class.java) { extract(archive, cancelAt = 1) }
        }
    }

    /**
     * Framed LZ4 with its frame header, unlike the bare block stream in the test above.
     */
    private fun lz4(bytes: ByteArray) = ByteArrayOutputStream().also { out ->
        FramedLZ4CompressorOutputStream(out).use { it.write(bytes) }
    }.toByteArray()

    /** A RAR5 archive storing the files uncompressed (the rar program isn't here to make one). */
    private fun rar5(files: Map<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1A, 7, 1, 0))
        fun header(body: ByteArray) {
            // The CRC covers the size vint as well as the body, so a 3-byte body gives 4 checked
            // bytes; the CRC comes first as 4 little-endian bytes.
            val sized = vint(body.size.toLong()) + body
            out.write(le(crc(sized), 4))
            out.write(sized)
        }
        header(vints(1, 0, 0))
        for ((name, text) in files) {
            val data = text.toByteArray()
            // file, data area of data.size, CRC present, unpacked size, attributes; CRC; stored, Windows
            header(vints(2, 2, data.size.toLong(), 4, data.size.toLong(), 0x20) + le(crc(data), 4) +
                vints(0, 0, name.length.toLong()) + name.toByteArray())
            // The data follows its header directly, data.size bytes, matching the data area size
            // declared in the header.
            out.write(data)
        }
        header(vints(5, 0, 0))
        return out.toByteArray()
    }

    /**
     * packed holds the bytes stored in the volume, size the unpacked length, crc the CRC32 for the
     * header, flags the bits ORed into the header flags, and salt the bytes appended after the
     * name when it is not empty.
     */
    private class Rar4Entry(val name: String, val packed: ByteArray, val size: Int, val crc: Long, val flags: Int, val salt: ByteArray)

    /** A stored RAR4 entry, AES-encrypted when there is a password. */
    private fun stored(name: String, text: String, password: String? = null): Rar4Entry {
        val data = text.toByteArray()
        /**
         * Without a password, packed is the plain text and no flags or salt are set.
         */
        if (password == null) return Rar4Entry(name, data, data.size, crc(data), 0, ByteArray(0))
        /**
         * A fixed salt of 0 through 7 makes the archive identical on every run.
         */
        val salt = ByteArray(8) { it.toByte() }
        // flags: encrypted, salt present
        return Rar4Entry(name, rar3Encrypt(data, password, salt), data.size, crc(data), 0x404, salt)
    }

    /** One RAR4 volume (main header flags, end block flags) storing the entries. */
    private fun rar4(vararg entries: Rar4Entry, mainFlags: Long = 0, endFlags: Long = 0): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1A, 7, 0))
        fun block(body: ByteArray) {
            // Only the low 2 bytes of each block body's CRC32 are written, ahead of the body.
            out.write(le(crc(body), 2))
            out.write(body)
        }
        // The header size field says 13: the 2 CRC bytes plus the 11 body bytes written here.
        block(byteArrayOf(0x73) + le(mainFlags, 2) + le(13, 2) + ByteArray(6))
        for (e in entries) {
            // 0x8000 is always set. The size field 32 + name + salt counts the CRC too: for a.txt
            // without salt it is 32 + 5 = 37, the 2 CRC bytes plus a 35-byte body. The byte after
            // the time field is 29 for salted entries and 20 otherwise.
            block(byteArrayOf(0x74) + le(0x8000L or e.flags.toLong(), 2) + le(32L + e.name.length + e.salt.size, 2) +
                le(e.packed.size.toLong(), 4) + le(e.size.toLong(), 4) + byteArrayOf(2) + le(e.crc, 4) + le(0x5A210000, 4) +
                byteArrayOf(if (e.salt.isEmpty()) 20 else 29, 0x30) + le(e.name.length.toLong(), 2) + le(0x20, 4) +
                e.name.toByteArray() + e.salt)
            // The packed data follows its header, e.packed.size bytes as declared.
            out.write(e.packed)
        }
        // Size 7 is the 2 CRC bytes plus this 5-byte body; endFlags is ORed with the fixed 0x4000.
        block(byteArrayOf(0x7B) + le(0x4000L or endFlags, 2) + le(7, 2))
        return out.toByteArray()
    }

    /** RAR 3 encryption: AES-128-CBC, key and IV from 2^18 SHA-1 rounds over password (UTF-16LE) and salt. */
    private fun rar3Encrypt(data: ByteArray, password: String, salt: ByteArray): ByteArray {
        val raw = password.toByteArray(Charsets.UTF_16LE) + salt
        val sha = MessageDigest.getInstance("SHA-1")
        val iv = ByteArray(16)
        // 0x40000 = 262144 rounds, each hashing raw again, then the round number as 3
        // little-endian bytes.
        for (i in 0 until 0x40000) {
            sha.update(raw)
            sha.update(byteArrayOf(i.toByte(), (i shr 8).toByte(), (i shr 16).toByte()))
            // At i = 0, 16384, … 245760 the last byte of a digest of a copy becomes the next IV
            // byte, 16 in all; hashing a copy leaves the running hash untouched.
            if (i % 0x4000 == 0) iv[i / 0x4000] = (sha.clone() as MessageDigest).digest()[19]
        }
        val digest = sha.digest()
        // The key is the digest's first 16 bytes with each 4-byte group reversed: key[0] =
        // digest[3], key[3] = digest[0], key[4] = digest[7].
        val key = ByteArray(16) { digest[it / 4 * 4 + 3 - it % 4] }
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        // With no padding mode, the data is zero-filled up to a multiple of 16, so the 5 bytes of
        // alpha become 16, and that padded length is what the header records as the packed size.
        return cipher.doFinal(data.copyOf((data.size + 15) / 16 * 16))
    }

    /**
     * The CRC32 as a Long, always between 0 and 2^32 - 1.
     */
    private fun crc(bytes: ByteArray) = CRC32().apply { update(bytes) }.value

    /**
     * The low size bytes of value, least significant first, with higher bytes dropped: le(0x1234,
     * 1) is 0x34.
     */
    private fun le(value: Long, size: Int) = ByteArray(size) { (value shr (8 * it)).toByte() }

    private fun vints(vararg values: Long) = values.fold(ByteArray(0)) { bytes, value -> bytes + vint(value) }

    /**
     * Seven bits per byte, low bits first, with the high bit set on every byte but the last: 300
     * becomes 0xAC 0x02.
     */
    private fun vint(value: Long): ByteArray {
        val bytes = ByteArrayOutputStream()
        var rest = value
        while (rest >= 0x80) {
            bytes.write(((rest and 0x7F) or 0x80).toInt())
            rest = rest shr 7
        }
        bytes.write(rest.toInt())
        return bytes.toByteArray()
    }
}
