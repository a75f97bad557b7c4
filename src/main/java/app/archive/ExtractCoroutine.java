/*
 * Runs one of two coroutine bodies, picked by constructor: extracting an archive into a directory
 * for ArchiveExtractor, or finding where a downloaded file was stored for TaskRepository. The
 * fields serve both bodies. owner is the ArchiveExtractor or the TaskRepository, password is the
 * password String or a StorageLocation, and finalLayer also picks a content URI over a file path.
 * invoke makes a fresh copy through create and returns invokeSuspend's result: the output path or
 * URI string, or null. Neither body suspends, and throwables escape unchanged through rethrow.
 */
package app.archive;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import app.downloader2.StorageHelper;
import app.downloader2.StorageLocation;
import app.downloader2.TaskRepository;
import app.enginelog.EngineFileLog;
import app.checks.IllegalStateHandler;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.util.Objects;

public final class ExtractCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0: extract an archive, 1: resolve the stored path of a downloaded file.
    public final int state;

    public final boolean finalLayer;
    public final Object owner;
    public final Object password;
    public final String archivePath;
    public final String targetDir;

    public ExtractCoroutine(ArchiveExtractor extractor, String archivePath, String targetDir, String password,
                            boolean finalLayer, Continuation completion) {
        super(2, completion);
        this.state = 0;
        this.owner = extractor;
        this.archivePath = archivePath;
        this.targetDir = targetDir;
        this.password = password;
        this.finalLayer = finalLayer;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        ExtractCoroutine coroutine = (ExtractCoroutine) create((Continuation) continuation, (CoroutineScope) scope);
        Unit unit = Unit.INSTANCE;
        // Unlike the report coroutines, this returns the invokeSuspend result, so the caller
        // receives the output path or URI.
        return coroutine.invokeSuspend(unit);
    }

    // kotlin's create takes the value first.
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }

    public final Continuation create(Continuation completion, Object value) {
        int state = this.state;
        switch (state) {
            case 0: {
                ArchiveExtractor extractor = (ArchiveExtractor) owner;
                String password = (String) this.password;
                boolean finalLayer = this.finalLayer;
                return new ExtractCoroutine(extractor, archivePath, targetDir, password, finalLayer, completion);
            }
            default: {
                TaskRepository repository = (TaskRepository) owner;
                StorageLocation location = (StorageLocation) password;
                String targetDir = this.targetDir;
                boolean finalLayer = this.finalLayer;
                return new ExtractCoroutine(repository, archivePath, location, targetDir, finalLayer, completion);
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        File root;
        File archive;
        ExtractRoot extractRoot;
        long start;
        long size;
        String msg;
        int state = this.state;
        // Stays null on each path that neither sets it nor throws, such as the early format
        // returns or a null or empty cursor.
        String output = null;
        try {
            switch (state) {
                case 0:
                    ResultKt.throwOnFailure(result);

                    // start feeds elapsedMs in both the success and the failure log lines; the
                    // extractor's cancelled flag is reset to false before each extraction.
                    start = System.nanoTime();
                    ((ArchiveExtractor) owner).cancelled = false;

                    archive = new File(this.archivePath);
                    root = new File(this.targetDir);

                    String format = ArchiveFiles.getArchiveFormat(this.archivePath);
                    if (format == null) {
                        // With no known format, IllegalStateHandler.fail is called, and if it
                        // returns, null is returned.
                        IllegalStateHandler.fail("不支持的压缩格式");
                        return output;
                    }

                    // Install packages (apk, apks, xapk) are refused the same way, before any
                    // directory is created.
                    if (format.equals("apk") || format.equals("apks") || format.equals("xapk")) {
                        IllegalStateHandler.fail("安装包请使用系统安装，无需解压");
                        return output;
                    }

                    // The requested directory is created first. resolveExtractRoot may then choose
                    // a different one, and root becomes extractRoot.dir, which the log reports as
                    // actual.
                    root.mkdirs();
                    extractRoot = ((ArchiveExtractor) owner).resolveExtractRoot(archive, root, (String) password, format);
                    root = extractRoot.dir;

                    size = archive.length();
                    // The password itself is not logged, only whether it is non-null and
                    // non-empty: null or "" logs false.
                    msg = "Extract begin: format=" + format + ", size=" + size +
                            ", archive=" + archivePath +
                            ", requested=" + targetDir +
                            ", actual=" + root.getAbsolutePath() +
                            ", password=" + (!(password == null || ((String) password).length() == 0)) +
                            ", finalLayer=" + (this.finalLayer);
                    EngineFileLog.writeInfo("ArchiveExtractor", msg);

                    // The default result is the resolved extraction root; only the lz4 branch
                    // replaces it.
                    output = root.getAbsolutePath();
                    try {
                        // Only lz4 is handled here directly. Every other format goes to
                        // extractWithSevenZipOrFallback, whose return value is ignored, so output
                        // stays the root path.
                        if (format.equals("lz4")) {
                            output = ArchiveExtractor.extractLz4((ArchiveExtractor) owner, archive, root);
                            if (this.finalLayer) {
                                String name = archive.getName();
                                name.getClass();
                                // With finalLayer set, the lz4 output is extracted once more
                                // unless the archive name ends with .tar.lz4, ignoring case. For
                                // example, data.img.lz4 goes on to extractFinalLayer, while
                                // Data.TAR.LZ4 keeps extractLz4's output.
                                if (!StringsKt.endsWith(name, ".tar.lz4", true)) {
                                    output = ArchiveExtractor.extractFinalLayer((ArchiveExtractor) owner,
                                            new File(output), root, (String) password);
                                }
                            }
                        } else {
                            ((ArchiveExtractor) owner).extractWithSevenZipOrFallback(archive, root,
                                    (String) this.password, format);
                        }
                        EngineFileLog.writeInfo("ArchiveExtractor", "Extract success: format=" + format +
                                ", elapsedMs=" + ArchiveExtractor.elapsedMs(start) +
                                ", archive=" + archive.getName() + ", output=" + output);
                        return output;
                    } catch (Throwable e) {
                        // On any failure, the error is logged with its stack trace and elapsed
                        // time, cleanupEmptyContainer gets the resolved root, and the same
                        // throwable is rethrown.
                        EngineFileLog.errorWithTrace("ArchiveExtractor", "Extract failed: format=" + format +
                                ", elapsedMs=" + ArchiveExtractor.elapsedMs(start) +
                                ", archive=" + archive.getAbsolutePath(), e);
                        ArchiveExtractor.cleanupEmptyContainer(extractRoot);
                        throw e;
                    }
                default:
                    ResultKt.throwOnFailure(result);
                    // applicationContext must be set before this body runs; when it is null,
                    // Kotlin's uninitialized-property exception is thrown.
                    Context context = ((TaskRepository) owner).applicationContext;
                    if (context == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                        throw null;
                    }

                    String path = this.archivePath;
                    // In this body, password carries the StorageLocation and targetDir the
                    // sub-directory under the public directory.
                    StorageLocation location = (StorageLocation) password;
                    String targetDir = this.targetDir;
                    boolean finalLayer = this.finalLayer;
                    Object keys = StorageHelper.KEYS;
                    location.getClass();
                    Uri uri = Uri.parse(path);
                    String name;
                    if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                        name = new File(Objects.requireNonNull(uri.getPath())).getName();
                    } else {
                        name = new File(path).getName();
                    }

                    // Before API 29 the result is built without any query: the public directory
                    // for the location type, then targetDir, then the name. For example, targetDir
                    // "d" gives <public dir>/d/a.zip.
                    if (Build.VERSION.SDK_INT < 29) {
                        String type = StorageHelper.publicDirectoryType(location);
                        File dir = new File(Environment.getExternalStoragePublicDirectory(type), targetDir);
                        output = new File(dir, name).getPath();
                        break;
                    }

                    boolean allowsGrouped = finalLayer;
                    // From API 29, the location's content URI is queried for rows whose
                    // _display_name equals the name, fetching _data and _id; a null cursor leaves
                    // output null.
                    Uri uri2 = StorageHelper.contentUri(location);
                    String[] projection = {"_data", "_id"};
                    Cursor cursor = context.getContentResolver()
                            .query(uri2, projection, "_display_name = ?", new String[]{name}, null);
                    if (cursor == null) {
                        break;
                    }

                    try {
                        // Only the first matching row is read, and with no row output stays null.
                        // With finalLayer set, the result is the content URI plus the row's _id
                        // (id 42 gives <content uri>/42); otherwise it is the _data column's path.
                        if (cursor.moveToFirst()) {
                            if (allowsGrouped) {
                                Uri contentUri = StorageHelper.contentUri(location);
                                Uri appended = Uri.withAppendedPath(contentUri, String.valueOf(cursor.getLong(1)));
                                output = appended.toString();
                            } else {
                                output = cursor.getString(0);
                            }
                        }
                    } catch (Throwable error) {
                        // On an error, the cursor is closed with that error attached and the error
                        // is rethrown; on success it is closed just after this block.
                        try {
                            throw error;
                        } finally {
                            CloseableKt.closeFinally(cursor, error);
                        }
                    }
                    cursor.close();
                    break;
            }
        } catch (Throwable error) {
            // rethrow lets checked throwables from either body leave invokeSuspend as they are,
            // without wrapping.
            throw rethrow(error);
        }
        return output;
    }

    /**
     * State 1 constructor: the StorageLocation is kept in the password field and the sub-directory
     * in targetDir.
     */
    public ExtractCoroutine(TaskRepository repository, String archivePath, StorageLocation location, String targetDir,
                            boolean finalLayer, Continuation completion) {
        super(2, completion);
        this.state = 1;
        this.owner = repository;
        this.archivePath = archivePath;
        this.password = location;
        this.targetDir = targetDir;
        this.finalLayer = finalLayer;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        // Declared to return RuntimeException so callers can write throw rethrow(e); the unchecked
        // cast to T means the original throwable is thrown as is.
        throw (T) error;
    }
}
