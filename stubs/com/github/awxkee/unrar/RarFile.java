// Replaces the UnRAR JNI binding com.github.awxkee.unrar (RarFile), which can't be had: lists and
// extracts RAR archives (RAR 1.5-4, multi-volume sets, passwords) by handing on to junrar. junrar
// reads no RAR5; a RAR5 archive fails with "RAR5 not supported".
package com.github.awxkee.unrar;

import com.github.junrar.Archive;
import com.github.junrar.exception.CrcErrorException;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.UnsupportedRarV5Exception;
import com.github.junrar.rarfile.FileHeader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class RarFile {
    private final String path;
    private String password;

    public RarFile(String path) {
        this.path = path;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<RarEntry> getEntries(UnrarCallback callback) throws IOException {
        List<RarEntry> entries = new ArrayList<>();
        try (Archive archive = open()) {
            for (FileHeader header : archive) {
                entries.add(new RarEntry(header.getFileName(), header.isDirectory()));
            }
        } catch (RarException e) {
            throw failure(e);
        } finally {
            callback.close();
        }
        return entries;
    }

    /** Extracts every entry under destPath; onEntry gets each entry's name before it is written. */
    public void extractBatch(String destPath, UnrarCallback callback, Function1<? super String, Unit> onEntry) throws IOException {
        File dest = new File(destPath).getCanonicalFile();
        try (Archive archive = open()) {
            for (FileHeader header : archive) {
                String name = header.getFileName().replace('\\', '/');
                onEntry.invoke(name);
                File out = new File(dest, name).getCanonicalFile();
                if (!out.toPath().startsWith(dest.toPath())) {
                    throw new IOException("ERAR_BAD_PATH: entry outside destination: " + name);
                }
                if (header.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (header.isEncrypted() && (password == null || password.isEmpty())) {
                    throw new IOException("ERAR_MISSING_PASSWORD: password required: " + name);
                }
                out.getParentFile().mkdirs();
                try (OutputStream stream = new FileOutputStream(out)) {
                    archive.extractFile(header, stream);
                } catch (CrcErrorException e) {
                    out.delete();
                    throw header.isEncrypted() ? new IOException("ERAR_BAD_PASSWORD: wrong password: " + name, e) : failure(e);
                }
            }
        } catch (RarException e) {
            throw failure(e);
        } finally {
            callback.close();
        }
    }

    private Archive open() throws IOException, RarException {
        return new Archive(new File(path), password);
    }

    private static IOException failure(RarException e) {
        if (e instanceof UnsupportedRarV5Exception) {
            return new IOException("ERAR_UNKNOWN_FORMAT: RAR5 not supported", e);
        }
        return new IOException("ERAR: " + e.getClass().getSimpleName() + (e.getMessage() == null ? "" : ": " + e.getMessage()), e);
    }
}
