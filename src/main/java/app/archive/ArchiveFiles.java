/*
 * Decides from file names whether a file is an archive and which format it has, gathers the
 * sibling files of a multi-volume set, spots wrong-password messages in extractor errors, and
 * walks directory trees to describe each archive found. collectArchives joins these: isArchiveFile
 * filters, getArchiveFormat labels, and listVolumes supplies the parts whose lengths make
 * totalSize. canOpen reads the static status kept by SevenZipSafety, and the class itself holds no
 * state.
 */
package app.archive;

import kotlin.jvm.internal.Intrinsics;
import android.app.Application;
import android.content.Context;

import app.util.Strings;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 【ArchiveFiles】归档文件判定与读取工具
 *
 * 这里负责：
 * 1. 判断压缩包类型
 * 2. 枚举同一组压缩卷（包括分卷）
 * 3. 识别解压错误信息中的密码错误
 * 4. 递归扫描目录中的压缩包
 */

public abstract class ArchiveFiles {
    /**
     * Gives false in the archive process or when hasSupportedExtension rejects the argument;
     * otherwise it reports whether SevenZipSafety.status is ProbeState.OK.
     */
    public static boolean canOpen(String path) {
        if (!hasSupportedExtension(path) || isArchiveProcess()) return false;
        Context context = SevenZipSafety.appContext;
        return SevenZipSafety.status == ProbeState.OK;
    }

    public static String getArchiveFormat(String path) {
        // Checks run on the Locale.ROOT-lowercased name in a fixed order, and the first hit
        // returns. The regex labels numbered pieces such as "game.apk.2" as apk, and no hit gives
        // null.
        String name = new File(path).getName().toLowerCase(Locale.ROOT);
        if (x9.u.y(name, ".apks", false)) return "apks";
        if (x9.u.y(name, ".xapk", false)) return "xapk";
        if (Pattern.compile("\\.apk\\.\\d+$").matcher(name).find() || x9.u.y(name, ".apk", false)) return "apk";
        if (x9.u.y(name, ".zip", false) || x9.u.y(name, ".zip.001", false)) return "zip";
        if (x9.u.y(name, ".7z", false) || x9.u.y(name, ".7z.001", false)) return "7z";
        if (x9.u.y(name, ".rar", false)) return "rar";
        if (x9.u.y(name, ".tar.lz4", false) || x9.u.y(name, ".lz4", false)) return "lz4";
        return null;
    }

    public static List<File> listVolumes(File firstVolume) {
        String firstName = firstVolume.getName();
        File dir = firstVolume.getParentFile();
        if (dir == null) return i5.g_2.H(firstVolume);
        String name = firstName.toLowerCase(Locale.ROOT);
        if (x9.u.y(name, ".zip.001", false)) {
            String prefix = Strings.dropEnd(4, 0, firstName);
            ArrayList volumes = new ArrayList();
            for (int i = 1; ; i++) {
                // Parts are prefix + "." + three digits from 001 up, so i = 12 gives ".012".
                // Probing stops at the first number with no file, so parts after a gap are not
                // listed.
                File volume = new File(dir, Strings.concat(prefix, ".", String.format("%03d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1))));
                if (!volume.exists()) break;
                volumes.add(volume);
            }
            if (volumes.isEmpty()) return i5.g_2.H(firstVolume);
            return volumes;
        }
        if (x9.u.y(name, ".zip", false)) {
            String prefix = Strings.dropEnd(4, 0, firstName);
            ArrayList volumes = new ArrayList();
            for (int i = 1; ; i++) {
                // For old-style split zip, parts are prefix + ".z" + two digits from 01, so i = 3
                // gives ".z03". The .zip file itself is passed to o0 after the list of .zNN parts.
                File volume = new File(dir, Strings.concat(prefix, ".z", String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1))));
                if (!volume.exists()) break;
                volumes.add(volume);
            }
            if (volumes.isEmpty()) return i5.g_2.H(firstVolume);
            return b9.k_2.o0(volumes, i5.g_2.H(firstVolume));
        }
        if (x9.u.y(name, ".7z.001", false)) {
            String prefix = Strings.dropEnd(4, 0, firstName);
            ArrayList volumes = new ArrayList();
            for (int i = 1; ; i++) {
                File volume = new File(dir, Strings.concat(prefix, ".", String.format("%03d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1))));
                if (!volume.exists()) break;
                volumes.add(volume);
            }
            if (volumes.isEmpty()) return i5.g_2.H(firstVolume);
            return volumes;
        }
        Matcher partMatch = Pattern.compile("^(.+)\\.part(\\d+)\\.rar$", 66).matcher(firstName);

        // Group 1 is the base name and group 2 the part digits, whose count sets the padding:
        // "x.part001.rar" gives the format "%03d". Names this regex finds never reach the plain
        // .rar branch below.
        kotlin.text.MatchResult m = new kotlin.text.Regex(partMatch.pattern()).find(firstName, 0);
        if (m != null) {
            String base = (String) ((java.util.List) m.getGroupValues()).get(1);
            String digits = "%0" + ((String) ((java.util.List) m.getGroupValues()).get(2)).length() + "d";
            ArrayList volumes = new ArrayList();
            int i = 1;
            while (true) {
                // Part numbers are padded to the given part's digit count, so with "part01.rar"
                // i = 3 gives ".part03.rar". Enumeration always starts at part 1.
                File volume = new File(dir, base + ".part" + String.format(digits, i) + ".rar");
                if (!volume.exists()) break;
                volumes.add(volume);
                i++;
            }
            if (volumes.isEmpty()) return i5.g_2.H(firstVolume);
            return volumes;
        }
        if (x9.u.y(name, ".rar", false)) {
            String prefix = Strings.dropEnd(4, 0, firstName);
            ArrayList volumes = new ArrayList();
            for (int i = 0; ; i++) {
                // Old-style RAR parts begin at .r00, so i starts at 0 here rather than 1.
                File volume = new File(dir, Strings.concat(prefix, ".r", String.format("%02d", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1))));
                if (!volume.exists()) break;
                volumes.add(volume);
            }
            if (!volumes.isEmpty()) {
                return b9.k_2.o0(volumes, i5.g_2.H(firstVolume));
            }
        }
        return i5.g_2.H(firstVolume);
    }

    public static boolean isArchiveProcess() {
        try {
            // Application.getProcessName needs API level 28. Any Throwable it raises, and a null
            // name, give false before the ":archive" test.
            String name = Application.getProcessName();
            if (name == null) return false;
            return x9.u.y(name, ":archive", false);
        } catch (Throwable th) {
            return false;
        }
    }

    public static boolean isArchiveFile(File file) {
        // Directories and missing paths give false. Every later test uses the lowercased name, so
        // the part regex needs no case flag.
        if (!file.isFile()) return false;
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (x9.u.y(name, ".apks", false)) return true;
        if (x9.u.y(name, ".xapk", false)) return true;
        if (Pattern.compile("\\.apk\\.\\d+$").matcher(name).find()) return true;
        if (x9.u.y(name, ".apk", false)) return true;
        if (x9.u.y(name, ".zip", false)) return true;
        if (x9.u.y(name, ".zip.001", false)) return true;
        if (x9.u.y(name, ".7z", false)) return true;
        if (x9.u.y(name, ".7z.001", false)) return true;
        if (x9.u.y(name, ".rar", false)) {
            Matcher m = Pattern.compile("\\.part(\\d+)\\.rar$").matcher(name);

            // Named parts count only up to number 1, so each set is listed once. "x.part01.rar"
            // passes, while "x.part02.rar" does not because parseInt gives 2. A .rar name without
            // a part number always passes.
            kotlin.text.MatchResult mg = new kotlin.text.Regex(m.pattern()).find(name, 0);
            if (mg == null) return true;
            // 只把第一卷（part1）当作独立的压缩包
            return Integer.parseInt((String) ((java.util.List) mg.getGroupValues()).get(1)) <= 1;
        } else if (x9.u.y(name, ".tar.lz4", false)) {
            return true;
        } else {
            return x9.u.y(name, ".lz4", false);
        }
    }

    public static boolean hasSupportedExtension(String format) {
        // True only for the exact labels "7z", "zip" or "rar"; Intrinsics.areEqual makes null give
        // false.
        return Intrinsics.areEqual(format, "7z") || Intrinsics.areEqual(format, "zip") || Intrinsics.areEqual(format, "rar");
    }

    public static boolean isPasswordError(String msg) {
        String lower;
        if (msg != null) {
            lower = msg.toLowerCase(Locale.ROOT);
        } else {
            lower = null;
        }
        String safe = lower != null ? lower : "";
        // True only for a non-empty message that fails the x9.m_2.D test for "not supported",
        // which overrides everything, and passes it for at least one wrong-password phrase, two of
        // them escaped non-ASCII text. null becomes "" and so gives false, and the marker constant
        // is lowercased to match the lowered message.
        return (safe.length() == 0 || x9.m_2.D(safe, "not supported", false) || (!x9.m_2.D(safe, "wrong password", false) && !x9.m_2.D(safe, "incorrect password", false) && !x9.m_2.D(safe, "bad password", false) && !x9.m_2.D(safe, "password incorrect", false) && !x9.m_2.D(safe, "\u5bc6\u7801\u9519\u8bef", false) && !x9.m_2.D(safe, "\u5bc6\u7801\u4e0d\u6b63\u786e", false) && !x9.m_2.D(safe, "BELNEVIO_WRONG_PASSWORD".toLowerCase(Locale.ROOT), false))) ? false : true;
    }

    public static void collectArchives(File dir, ArrayList results, int depth, int maxDepth) {
        File[] children = dir.listFiles();
        // results is shared by every recursive call and filled in place. listFiles gives null for
        // a non-directory or unreadable dir, which then adds nothing.
        if (children == null) return;
        for (File child : (List<File>) b9.j.f1(children, new FileNameComparator(0))) {
            if (child.isFile() && isArchiveFile(child)) {
                String formatName = getArchiveFormat(child.getAbsolutePath());
                if (formatName == null) continue;
                List volumes = listVolumes(child);
                // For example, a.zip.001 and a.zip.002 of 100 and 40 bytes give totalSize 140 and
                // volumeCount 2. File.length reports 0 for a part that vanished meanwhile.
                long size = 0;
                Iterator it2 = volumes.iterator();
                while (it2.hasNext()) size += ((File) it2.next()).length();
                results.add(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("name", child.getName()), new kotlin.Pair("path", child.getAbsolutePath()), new kotlin.Pair("format", formatName), new kotlin.Pair("totalSize", Long.valueOf(size)), new kotlin.Pair("volumeCount", Integer.valueOf(volumes.size()))}));
            } else if (child.isDirectory() && depth < maxDepth) {
                // With depth 0 and maxDepth 2, the walk reads files in subdirectories at depths 1
                // and 2 but enters nothing deeper.
                collectArchives(child, results, depth + 1, maxDepth);
            }
        }
    }

    /** A peek that failed answers no engine: {engine: null, entryCount: 0, format}, as ArchiveInfoCoroutine state 1. */
    public static void replyFailure(MethodChannel.Result result, String path) {
        new ArchiveInfoCoroutine(1, null, path, result).invokeSuspend(Unit.INSTANCE);
    }
}
