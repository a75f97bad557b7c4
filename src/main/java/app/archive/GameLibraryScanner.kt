/*
 * Finds game folders, psp and n3ds image files, and archives under one or more root folders, and
 * reports each as a string-keyed map. scanLibrary checks a root, then scanDirectory walks it to a
 * capped depth. It uses detectGame to decide whether a folder is one game and addArchives to list
 * archive files with their summed volume sizes. Games and archives are kept once per path through
 * sets shared by that one walk. scanLibraries runs several scanLibrary calls in parallel and
 * merges the results, deduplicating again, while the scanKrkrDirs, scanRpgmvDirs and
 * scanArtemisDirs walks each apply a single detector and stop descending at every match.
 */
package app.archive

import app.enginelog.EngineFileLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import java.io.File

/**
 * Holds no mutable state of its own: its sets are fixed, and each scan builds its own lists and
 * sets, so concurrent scans share none of them.
 */
internal object GameLibraryScanner {
    /**
     * Lowercase extensions tagged "psp", compared against File.extension lowercased, so "GAME.ISO"
     * matches; none overlaps n3dsExtensions, so the order of the two checks never changes a tag.
     */
    internal val pspExtensions = setOf("iso", "cso", "chd", "pbp")
    /**
     * Lowercase extensions tagged "n3ds"; File.extension is the text after the last dot, so
     * "demo.3dsx" yields "3dsx".
     */
    internal val n3dsExtensions = setOf("3ds", "cci", "cia", "cxi", "3dsx")
    /**
     * Lowercase marker file names; each entry also appears as a literal in the detection code
     * below, such as "startup.tjs" in findStartupPath.
     */
    internal val startupFileNames = setOf(
        "system.ini",
        "root.pfs",
        "startup.tjs",
        "patch.tjs",
        "0.txt",
        "00.txt",
        "nscr_sec.dat",
        "nscript.dat",
        "nscript.___",
        "onscript.nt2",
        "onscript.nt3",
        "index.html",
        "index.htm",
        "tyrano.css",
        "tyrano.base.js",
        "tyrano.js",
        "app.asar",
        "package.json",
        "rpg_core.js",
        "rmmz_core.js",
        "first.iet",
        "data.xp3",
    )
    /**
     * Lowercase extensions tied to a game: both image sets above plus archive, script and project
     * extensions that the detectors test, such as "xp3", "ks" and "nsa".
     */
    internal val gameExtensions = setOf(
        "xp3",
        "pfs",
        "nsa",
        "sar",
        "ks",
        "tjs",
        "iet",
        "rpgproject",
        "rmmzproject",
        "desktop",
        "iso",
        "cso",
        "chd",
        "pbp",
        "3ds",
        "cci",
        "cia",
        "cxi",
        "3dsx",
    )

    /**
     * Returns a map with "games", "archives", "status" and "path" in every case. The status is
     * "missing" when the path is absent or not a folder, "unreadable" when listing returns null,
     * and "ok" otherwise. The early returns carry empty lists, so callers read the same keys
     * either way.
     */
    fun scanLibrary(rootPath: String, depth: Int): Map<String, Any?> {
        val startedAt = System.nanoTime()
        val games = mutableListOf<Map<String, Any?>>()
        val archives = mutableListOf<Map<String, Any?>>()
        val root = File(rootPath)
        if (!root.exists() || !root.isDirectory) {
            EngineFileLog.warn("BelnevioScan", "[Scan] path missing or not dir: $rootPath")
            return mapOf(
                "games" to games,
                "archives" to archives,
                "status" to "missing",
                "path" to rootPath,
            )
        }
        // listFiles returns null when the folder cannot be listed, for example without read
        // permission.
        if (root.listFiles() == null) {
            EngineFileLog.warn("BelnevioScan", "[Scan] path unreadable (listFiles=null): $rootPath")
            return mapOf(
                "games" to games,
                "archives" to archives,
                "status" to "unreadable",
                "path" to rootPath,
            )
        }
        // Clamps the depth: 0 or a negative value becomes 1 and 9 becomes 5, so at least the
        // root's direct subfolders are examined.
        val maxDepth = depth.coerceIn(1, 5)
        // Shared by the whole recursive walk, so each game path and archive path is recorded at
        // most once within this scan.
        val seenGamePaths = mutableSetOf<String>()
        val seenArchivePaths = mutableSetOf<String>()
        // Depth 0 marks the root; checkRoot lets the root itself be detected as a game, which
        // happens only on this first call.
        scanDirectory(root, games, archives, seenGamePaths, seenArchivePaths, 0, maxDepth, checkRoot = true)
        // Integer division truncates, so a scan taking 1.9 ms logs elapsedMs=1.
        val elapsedMs = ((System.nanoTime() - startedAt) / 1_000_000L)
        EngineFileLog.writeInfo("BelnevioScan", "[Scan] scanLibrary completed: path=$rootPath, games=${games.size}, archives=${archives.size}, elapsedMs=$elapsedMs")
        return mapOf(
            "games" to games,
            "archives" to archives,
            "status" to "ok",
            "path" to rootPath,
        )
    }

    /**
     * Scans every path and merges the results into one map with "games", "archives" and
     * "pathStatuses", where each root's status becomes a path and status pair. The declared type
     * is Any, but the value is always that map.
     */
    suspend fun scanLibraries(paths: List<String>, depth: Int): Any {
        val startedAt = System.nanoTime()
        val maxDepth = depth.coerceIn(1, 5)
        // Each scanLibrary call runs in its own coroutine on the IO dispatcher. awaitAll returns
        // results in the order of paths, so when two roots yield the same game, the entry from the
        // earlier path is kept. An exception from any scan fails the whole scope and cancels the
        // others.
        val gameLists = coroutineScope {
            paths.map { path ->
                async(Dispatchers.IO) { scanLibrary(path, maxDepth) }
            }.awaitAll()
        }
        val games = mutableListOf<Map<String, Any?>>()
        val archives = mutableListOf<Map<String, Any?>>()
        val pathStatuses = mutableListOf<Map<String, Any?>>()
        // These sets span all roots, so overlapping roots, such as a folder and its parent, give
        // each game startup and archive path once.
        val seenGames = mutableSetOf<String>()
        val seenArchives = mutableSetOf<String>()
        for (result in gameLists) {
            val resultGames = result["games"] as? List<Map<String, Any?>> ?: emptyList()
            val resultArchives = result["archives"] as? List<Map<String, Any?>> ?: emptyList()
            val status = result["status"] as? String ?: "ok"
            val path = result["path"] as? String ?: ""
            // A root given as an empty string gets no status entry.
            if (path.isNotEmpty()) {
                pathStatuses.add(mapOf("path" to path, "status" to status))
            }

            for (game in resultGames) {
                val gamePath = game["path"] as String? ?: ""
                // Keyed by startup, so the images of one folder, which share its path, all stay.
                if (gamePath.isNotEmpty() && seenGames.add(game["startup"] as String? ?: gamePath)) {
                    games.add(game)
                }
            }
            for (archive in resultArchives) {
                // Archives without a string path are skipped; the rest are deduplicated by
                // absolute path across all roots.
                val archivePath = archive["path"] as? String ?: continue
                if (seenArchives.add(archivePath)) {
                    archives.add(archive)
                }
            }
        }
        val elapsedMs = ((System.nanoTime() - startedAt) / 1_000_000L)
        EngineFileLog.writeInfo("BelnevioScan", "[Scan] scanLibraries completed: paths=${paths.size}, games=${games.size}, archives=${archives.size}, elapsedMs=$elapsedMs")
        return mapOf(
            "games" to games,
            "archives" to archives,
            "pathStatuses" to pathStatuses,
        )
    }

    /**
     * Walks one folder. It optionally detects the folder as one game, then lists each psp or n3ds
     * image file as its own game, lists its archives and, below maxDepth, examines each subfolder.
     * A detected subfolder is recorded without descending; any other is scanned at depth + 1. With
     * maxDepth 1, the root's subfolders are checked and their files listed, but their own
     * subfolders are never opened.
     */
    private fun scanDirectory(
        directory: File,
        games: MutableList<Map<String, Any?>>,
        archives: MutableList<Map<String, Any?>>,
        seenGamePaths: MutableSet<String>,
        seenArchivePaths: MutableSet<String>,
        depth: Int,
        maxDepth: Int,
        checkRoot: Boolean,
    ) {
        // An unreadable folder contributes nothing and raises no error.
        val files = directory.listFiles() ?: return
        // When the root itself is a game it is recorded with its archives and the scan stops, so
        // none of its subfolders are visited. A folder of PSP or 3DS images is no one game: each
        // image is listed by the loop below.
        if (checkRoot) {
            detectFolderGame(directory, files)?.let { map ->
                val path = map["path"] as String? ?: ""
                // A duplicate path falls through to the ordinary scan of this folder instead of
                // returning.
                if (seenGamePaths.add(path)) {
                    games.add(map)
                    // The folder's archives are listed here because the early return skips the
                    // later call that would list them.
                    addArchives(files, archives, seenArchivePaths)
                    return
                }
            }
        }

        // Only regular files with an image extension reach the map; the when continues past every
        // other extension. A file named ".iso" has an empty base name, so its game takes the
        // folder's name.
        for (file in files) {
            if (!file.isFile) continue
            val ext = file.extension.lowercase()
            val engine = when {
                ext in pspExtensions -> "psp"
                ext in n3dsExtensions -> "n3ds"
                else -> continue
            }
            val filePath = file.absolutePath
            // Each image is its own game, keyed by its own file path here and by its startup in
            // scanLibraries; its "path" entry is the parent folder, as detectGame gives it.
            if (seenGamePaths.add(filePath)) {
                games.add(mapOf(
                    "name" to file.nameWithoutExtension.ifEmpty { directory.name },
                    "path" to file.parent,
                    "startup" to filePath,
                    "engine" to engine,
                ))
            }
        }
        addArchives(files, archives, seenArchivePaths)
        // A folder at depth maxDepth has its files and archives listed, but none of its subfolders
        // is checked.
        if (depth >= maxDepth) return

        for (child in files) {
            if (!child.isDirectory) continue
            // Compared lowercased, so "DCIM" and "Android" are skipped as well.
            val childName = child.name.lowercase()
            // Skip hidden, save, cache and common system or media folders.
            if (childName.startsWith(".") || childName == "savedata" || childName == "save" || childName == "saves" || childName == "cache" || childName == "tmp" || childName == "temp" || childName == "node_modules" || childName == "__macosx" || childName == "android" || childName == "obb" || childName == "dcim" || childName == "pictures" || childName == "movies" || childName == "music" || childName == "alarms" || childName == "notifications" || childName == "ringtones" || childName == "podcasts" || childName == "audiobooks" || childName == "lost+found" || childName == "recycle.bin" || childName == "\$recycle.bin" || childName == "recycler" || childName == ".thumbnails" || childName == "thumbnails") continue
            // A subfolder that cannot be listed is skipped, and no status is recorded for it.
            val childFiles = child.listFiles() ?: continue
            // A detected subfolder is treated as one game: its archives are listed but it is not
            // scanned further. A folder of images is scanned instead, which lists each image.
            val nestedGame = detectFolderGame(child, childFiles)
            if (nestedGame != null) {
                val path = nestedGame["path"] as String? ?: ""
                if (seenGamePaths.add(path)) {
                    games.add(nestedGame)
                }
                // Archives are listed even when this game path was already seen; seenArchivePaths
                // still keeps each archive once.
                addArchives(childFiles, archives, seenArchivePaths)
                continue
            }
            // Passes the same lists and sets with checkRoot false, since this child was already
            // tested by detectFolderGame above.
            scanDirectory(child, games, archives, seenGamePaths, seenArchivePaths, depth + 1, maxDepth, checkRoot = false)
        }
    }

    /** detectGame for the scan, where a folder of PSP or 3DS images is no one game: the scan lists each image. */
    private fun detectFolderGame(dir: File, files: Array<File>) =
        detectGame(dir, files)?.takeUnless { it["engine"] == "psp" || it["engine"] == "n3ds" }

    /**
     * Classifies one folder by testing engines in a fixed order and returning the first match:
     * rpgmv, tyrano in two forms, artemis, krkr, ons, a psp image, an n3ds image, then a .desktop
     * file; null when nothing matches. A folder with both a .xp3 and a .iso is krkr. For rpgmv,
     * tyrano, artemis and ons, startup is the folder path. For krkr it may be the folder or a
     * file, and for images and .desktop it is the file.
     */
    fun detectGame(dir: File, files: Array<File>): Map<String, Any?>? {
        val rpgType = detectRpgType(dir, files)
        if (rpgType != null) {
            return mapOf(
                "name" to dir.name,
                "path" to dir.absolutePath,
                "startup" to dir.absolutePath,
                "engine" to "rpgmv",
                "gameType" to rpgType,
            )
        }
        // Lowercased once into a set, so the marker checks below ignore case.
        val fileNames = files.map { it.name.lowercase() }.toSet()
        val hasIndex = "index.html" in fileNames || "index.htm" in fileNames
        val hasTyranoDir = files.any { it.isDirectory && it.name.equals("tyrano", ignoreCase = true) }
        val hasTyrano = "tyrano.css" in fileNames || "tyrano.base.js" in fileNames || "tyrano.js" in fileNames
        val hasElectron = "app.asar" in fileNames || File(File(dir, "resources"), "app.asar").isFile
        val hasTyranoStory = File(dir, "data/scenario").isDirectory
        // && binds tighter than ||, so app.asar alone, in the folder or in resources, is enough
        // for tyrano. index.html, by contrast, needs a tyrano folder, a tyrano script or
        // data/scenario beside it.
        if (hasIndex && (hasTyranoDir || hasTyrano || hasTyranoStory) || hasElectron) {
            return mapOf(
                "name" to dir.name,
                "path" to dir.absolutePath,
                "startup" to dir.absolutePath,
                "engine" to "tyrano",
            )
        }
        // Second tyrano form: resources/app/index.html together with a tyrano or data folder under
        // resources/app.
        val resourcesApp = File(File(dir, "resources"), "app")
        val hasWebApp = File(resourcesApp, "index.html").isFile && (
            File(resourcesApp, "tyrano").isDirectory || File(resourcesApp, "data").isDirectory || File(resourcesApp, "data/scenario").isDirectory
            )
        if (hasWebApp) {
            return mapOf(
                "name" to dir.name,
                "path" to dir.absolutePath,
                "startup" to dir.absolutePath,
                "engine" to "tyrano",
            )
        }
        // Tested before findStartupPath, so a folder holding both system.ini and a .xp3 is tagged
        // artemis.
        if (isArtemisDir(files)) {
            return mapOf(
                "name" to dir.name,
                "path" to dir.absolutePath,
                "startup" to dir.absolutePath,
                "engine" to "artemis",
            )
        }
        val startupPath = findStartupPath(dir, files)
        if (startupPath != null) {
            return mapOf(
                "name" to dir.name,
                "path" to dir.absolutePath,
                "startup" to startupPath,
                "engine" to "krkr",
            )
        }
        val onsLooseMarkers = setOf("0.txt", "00.txt", "onscript.nt2", "onscript.nt3")
        val onsLooseNsa = setOf("nscr_sec.dat", "nscript.dat", "nscript.___")
        // Files are visited in listing order, and the first marker, .nsa or .sar file returns; all
        // four branches build the same map, so order only decides which file triggers the match.
        for (file in files) {
            if (!file.isFile) continue
            val name = file.name.lowercase()
            when {
                name in onsLooseMarkers -> return onsGameMap(dir, dir.absolutePath)
                name in onsLooseNsa -> return onsGameMap(dir, dir.absolutePath)
                name.endsWith(".nsa") -> return onsGameMap(dir, dir.absolutePath)
                name.endsWith(".sar") -> return onsGameMap(dir, dir.absolutePath)
            }
        }
        // Only the first image found is used here; scanDirectory drops psp and n3ds results
        // through detectFolderGame and lists every image instead.
        val pspFile = files.firstOrNull { it.isFile && it.extension.lowercase() in pspExtensions }
        if (pspFile != null) {
            val displayName = pspFile.nameWithoutExtension.ifEmpty { dir.name }
            return mapOf(
                "name" to displayName,
                "path" to dir.absolutePath,
                "startup" to pspFile.absolutePath,
                "engine" to "psp",
            )
        }
        val n3dsFile = files.firstOrNull { it.isFile && it.extension.lowercase() in n3dsExtensions }
        if (n3dsFile != null) {
            val displayName = n3dsFile.nameWithoutExtension.ifEmpty { dir.name }
            return mapOf(
                "name" to displayName,
                "path" to dir.absolutePath,
                "startup" to n3dsFile.absolutePath,
                "engine" to "n3ds",
            )
        }
        // Without a file ending in .desktop, in any case, the folder is not a game.
        val desktopFile = files.firstOrNull { it.isFile && it.name.endsWith(".desktop", ignoreCase = true) }
            ?: return null
        // Reads the first non-empty Name= entry within the first 80 lines.
        val parsedName = try {
            // useLines closes the file after the block. Example: lines "Name=" then "name=  My
            // Game " yield "My Game", since the empty value is passed over and the prefix test
            // ignores case; a key such as "Name[de]=" does not match.
            desktopFile.useLines { lines ->
                lines.take(80).mapNotNull { rawLine ->
                    val line = rawLine.trim()
                    if (line.startsWith("Name=", ignoreCase = true)) {
                        line.substringAfter("=").trim()
                    } else {
                        null
                    }
                }.firstOrNull { it.isNotEmpty() }
            }
        } catch (_: Exception) {
            // Any read or decoding error leaves parsedName null, so the file or folder name is
            // used.
            null
        }
        val displayName = parsedName?.takeIf { it.isNotEmpty() }
            ?: desktopFile.nameWithoutExtension.ifEmpty { dir.name }
        return mapOf(
            "name" to displayName,
            "path" to dir.absolutePath,
            "startup" to desktopFile.absolutePath,
            "engine" to "winlator",
        )
    }

    /**
     * Returns "mz", "mv" or null from checks in this order: core scripts under www/js, core
     * scripts under js beside a root index.html, a project file with a www folder or an
     * index.html, then words in package.json. At each step the mz test comes first, so a folder
     * with both core scripts is "mz".
     */
    @JvmStatic fun detectRpgType(dir: File, files: Array<File>): String? {
        val wwwDir = File(dir, "www")
        val hasWww = wwwDir.exists() && wwwDir.isDirectory
        val hasRootIndex = File(dir, "index.html").isFile
        val hasWwwIndex = File(wwwDir, "index.html").isFile
        if (hasWww) {
            if (File(wwwDir, "js/rmmz_core.js").exists()) return "mz"
            if (File(wwwDir, "js/rpg_core.js").exists()) return "mv"
        }

        if (File(dir, "js/rmmz_core.js").exists() && hasRootIndex) return "mz"
        if (File(dir, "js/rpg_core.js").exists() && hasRootIndex) return "mv"

        val hasMvProject = files.any { it.isFile && it.name.endsWith(".rpgproject", ignoreCase = true) }
        val hasMzProject = files.any { it.isFile && it.name.endsWith(".rmmzproject", ignoreCase = true) }
        // A project file alone is not enough; one of the web entry points must also exist.
        if (hasMzProject && (hasWww || hasRootIndex || hasWwwIndex)) return "mz"
        if (hasMvProject && (hasWww || hasRootIndex || hasWwwIndex)) return "mv"

        val packageJson = File(dir, "package.json")
        // package.json is read only when a www folder exists; its substring tests are
        // case-sensitive, and any read error falls through to null.
        if (packageJson.exists() && hasWww) {
            try {
                val text = packageJson.readText(Charsets.UTF_8)
                if (text.contains("RPGMZ") || text.contains("rmmz")) return "mz"
                if (text.contains("RPGMV")) return "mv"
                if (text.contains("rpg_core")) return "mv"
            } catch (_: Exception) {
                // Fall through.
            }
        }

        return null
    }

    /**
     * Returns the krkr startup, either the folder path or a file path, or null. With a data
     * subfolder, the folder path is returned when the folder holds a .xp3, startup.tjs, patch.tjs
     * or .ks file, or when data holds a .xp3, .ks or .tjs file. Otherwise startup.tjs gives the
     * folder path, and a .xp3 gives a file: a listed name, else the first .exe, else the first
     * .xp3.
     */
    private fun findStartupPath(dir: File, files: Array<File>): String? {
        val hasXp3 = files.any { it.isFile && it.name.endsWith(".xp3", ignoreCase = true) }
        val hasStartupTjs = files.any { it.isFile && it.name.equals("startup.tjs", ignoreCase = true) }
        val hasPatchTjs = files.any { it.isFile && it.name.equals("patch.tjs", ignoreCase = true) }
        val dataDir = files.firstOrNull { it.isDirectory && it.name.equals("data", ignoreCase = true) }
        if (dataDir != null) {
            if (hasXp3 || hasStartupTjs || hasPatchTjs) return dir.absolutePath
            if (files.any { it.isFile && it.name.endsWith(".ks", ignoreCase = true) }) return dir.absolutePath
            // Only direct files of data are checked; return inside this inline forEach leaves
            // findStartupPath itself.
            dataDir.listFiles()?.forEach { inner ->
                if (inner.isFile) {
                    when {
                        inner.name.endsWith(".xp3", ignoreCase = true) -> return dir.absolutePath
                        inner.name.endsWith(".ks", ignoreCase = true) -> return dir.absolutePath
                        inner.name.endsWith(".tjs", ignoreCase = true) -> return dir.absolutePath
                    }
                }
            }
        }
        if (hasStartupTjs) return dir.absolutePath
        if (hasXp3) {
            // Tried in list order with case ignored, so an earlier name wins when several exist.
            val names = listOf("启动.xp3", "启动游戏.xp3", "点击启动.xp3", "点击启动游戏.xp3", "点我启动游戏.xp3", "data.xp3")
            for (name in names) {
                val found = files.firstOrNull { it.isFile && it.name.equals(name, ignoreCase = true) }
                if (found != null) return found.absolutePath
            }
            // Without a listed name, the first .exe in listing order is chosen over any .xp3.
            val exe = files.firstOrNull { it.isFile && it.name.endsWith(".exe", ignoreCase = true) }
            if (exe != null) return exe.absolutePath
            val xp3 = files.firstOrNull { it.isFile && it.name.endsWith(".xp3", ignoreCase = true) }
            // hasXp3 came from the same array, so a .xp3 is found here.
            return xp3?.absolutePath
        }
        return null
    }

    /**
     * True when any marker exists: system.ini, root.pfs or a numbered form such as "root.pfs.000",
     * any .pfs or numbered .pfs file such as "data.pfs.3", or a system subfolder holding first.iet
     * or any .iet file.
     */
    private fun isArtemisDir(files: Array<File>): Boolean {
        val hasSystemIni = files.any { it.isFile && it.name.equals("system.ini", ignoreCase = true) }
        val hasRootPfs = files.any {
            it.isFile && (
                it.name.equals("root.pfs", ignoreCase = true) ||
                    "root\\.pfs\\.\\d+".toRegex(RegexOption.IGNORE_CASE).matches(it.name)
                )
        }
        val hasPfs = files.any {
            it.isFile && (
                it.name.lowercase().endsWith(".pfs") ||
                    ".*\\.pfs\\.\\d+".toRegex().matches(it.name.lowercase())
                )
        }
        val systemDir = files.firstOrNull { it.isDirectory && it.name.equals("system", ignoreCase = true) }
        val hasFirstIet = systemDir != null && File(systemDir, "first.iet").isFile
        var hasIet = false
        if (systemDir != null) {
            hasIet = systemDir.listFiles()?.any { it.isFile && it.name.endsWith(".iet", ignoreCase = true) } == true
        }
        return hasSystemIni || hasRootPfs || hasPfs || hasFirstIet || hasIet
    }

    /**
     * Subfolders are visited newest first by lastModified; one with a startup is added and not
     * entered, others are entered while depth is below maxDepth. Starting at depth 0 with maxDepth
     * 1 checks folders one and two levels down. The output accepts any supertype of the map type,
     * such as a list of Any.
     */
    fun scanKrkrDirs(root: File, output: MutableList<in Map<String, Any?>>, depth: Int, maxDepth: Int) {
        val children = root.listFiles() ?: return
        for (child in children.sortedWith(compareByDescending { it.lastModified() })) {
            if (!child.isDirectory) continue
            val childFiles = child.listFiles()
            // A subfolder that cannot be listed counts as no match and is still entered if depth
            // allows, where its listFiles returns null again and nothing is added.
            val startupPath = if (childFiles != null) findStartupPath(child, childFiles) else null
            if (startupPath != null) {
                output.add(mapOf(
                    "name" to child.name,
                    "path" to child.absolutePath,
                    "startup" to startupPath,
                ))
            } else if (depth < maxDepth) {
                scanKrkrDirs(child, output, depth + 1, maxDepth)
            }
        }
    }

    /**
     * Same walk as scanKrkrDirs with detectRpgType as the test; entries carry engine and game type
     * but no startup.
     */
    fun scanRpgmvDirs(root: File, output: MutableList<in Map<String, Any?>>, depth: Int, maxDepth: Int) {
        val children = root.listFiles() ?: return
        for (child in children.sortedWith(compareByDescending { it.lastModified() })) {
            if (!child.isDirectory) continue
            val childFiles = child.listFiles()
            val gameType = if (childFiles != null) detectRpgType(child, childFiles) else null
            if (gameType != null) {
                output.add(mapOf(
                    "name" to child.name,
                    "path" to child.absolutePath,
                    "engine" to "rpgmv",
                    "gameType" to gameType,
                ))
            } else if (depth < maxDepth) {
                scanRpgmvDirs(child, output, depth + 1, maxDepth)
            }
        }
    }

    /**
     * Same walk with isArtemisDir as the test; entries have no startup key.
     */
    fun scanArtemisDirs(root: File, output: MutableList<in Map<String, Any?>>, depth: Int, maxDepth: Int) {
        val children = root.listFiles() ?: return
        for (child in children.sortedWith(compareByDescending { it.lastModified() })) {
            if (!child.isDirectory) continue
            val childFiles = child.listFiles()
            if (childFiles != null && isArtemisDir(childFiles)) {
                output.add(mapOf(
                    "name" to child.name,
                    "path" to child.absolutePath,
                    "engine" to "artemis",
                ))
            } else if (depth < maxDepth) {
                scanArtemisDirs(child, output, depth + 1, maxDepth)
            }
        }
    }

    /**
     * Adds one entry per archive file not yet in seenArchivePaths, with its format, the summed
     * size of all its volumes and the volume count. Volumes are looked up only among files of the
     * same folder.
     */
    private fun addArchives(files: Array<File>, output: MutableList<Map<String, Any?>>, seenArchivePaths: MutableSet<String>) {
        for (file in files) {
            if (!file.isFile || !ArchiveFiles.isArchiveFile(file)) continue
            val archivePath = file.absolutePath
            if (!seenArchivePaths.add(archivePath)) continue
            val name = file.name.lowercase()
            val allFiles = files.filter { it.isFile }
            // Collects all volumes of a split archive so their sizes can be summed.
            val parts = when {
                // Example: "game.zip.001" gives base "game.zip" and collects that base plus a dot
                // and three digits, such as "game.zip.002", sorted by name; if nothing matches,
                // the file alone is used.
                name.endsWith(".zip.001") || name.endsWith(".7z.001") -> {
                    val base = file.name.dropLast(4)
                    allFiles.filter { candidate ->
                        candidate.name.startsWith(base) && candidate.name.length == base.length + 4 &&
                            candidate.name.substring(base.length + 1).all { it.isDigit() }
                    }.sortedWith(compareBy { it.name }).ifEmpty { listOf(file) }
                }
                // Example: "game.zip" gives base "game" and adds "game.z01" and "game.z02" after
                // the .zip itself, which is not collected twice because "ip" is not digits.
                name.endsWith(".zip") -> {
                    val base = file.name.dropLast(4)
                    val volumes = allFiles.filter { candidate ->
                        val candidateName = candidate.name.lowercase()
                        candidateName.startsWith("$base.z".lowercase()) && candidateName.length == base.length + 4 &&
                            candidateName.substring(base.length + 2).all { it.isDigit() }
                    }.sortedWith(compareByDescending { it.lastModified() })
                    if (volumes.isEmpty()) listOf(file) else listOf(file) + volumes
                }
                else -> {
                    // Example: "game.part1.rar" gives base "game", and every "game.partN.rar" with
                    // any digit count is collected, sorted by name, so "part10" precedes "part2";
                    // order does not change the size sum.
                    val rarPartRegex = Regex("^(.+)\\.part(\\d+)\\.rar$", RegexOption.IGNORE_CASE)
                    val rarPartMatch = rarPartRegex.find(file.name)
                    if (rarPartMatch != null) {
                        val base = rarPartMatch.groupValues[1]
                        allFiles.filter { candidate ->
                            Regex("^${Regex.escape(base)}\\.part\\d+\\.rar$", RegexOption.IGNORE_CASE).find(candidate.name) != null
                        }.sortedWith(compareBy { it.name }).ifEmpty { listOf(file) }
                    } else if (name.endsWith(".rar")) {
                        // Example: "game.rar" adds "game.r00" and "game.r01" after itself, newest
                        // first; the order affects only the list, not the totals.
                        val base = file.name.dropLast(4)
                        val volumes = allFiles.filter { candidate ->
                            val candidateName = candidate.name.lowercase()
                            candidateName.startsWith("$base.r".lowercase()) && candidateName.length == base.length + 4 &&
                                candidateName.substring(base.length + 2).all { it.isDigit() }
                        }.sortedWith(compareByDescending { it.lastModified() })
                        if (volumes.isEmpty()) listOf(file) else listOf(file) + volumes
                    } else {
                        listOf(file)
                    }
                }
            }
            // format falls back to "unknown" when ArchiveFiles gives null; totalSize is a Long sum
            // from 0, and File.length gives 0 for a file that no longer exists.
            output.add(mapOf(
                "name" to file.name,
                "path" to file.absolutePath,
                "format" to (ArchiveFiles.getArchiveFormat(file.absolutePath) ?: "unknown"),
                "totalSize" to parts.fold(0L) { total, part -> total + part.length() },
                "volumeCount" to parts.size,
            ))
        }
    }

    /**
     * True when any name equals an entry or ends one after a slash: for the entry
     * "data/system.ini", "system.ini" matches but "em.ini" does not.
     */
    internal fun List<String>.matchesAnyPath(vararg names: String): Boolean =
        names.any { name -> any { it == name || it.endsWith("/$name") } }

    private fun onsGameMap(dir: File, startupPath: String): Map<String, Any?> = mapOf(
        "name" to dir.name,
        "path" to dir.absolutePath,
        "startup" to startupPath,
        "engine" to "ons",
    )
}
