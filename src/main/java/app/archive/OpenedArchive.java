/*
 * Holds the handles of one opened archive: the IInArchive, its IInStream, and an optional
 * RandomAccessFile and VolumeCallback, so close can release all of them together. equals, hashCode
 * and toString treat the four fields as the object's value.
 */
package app.archive;

import kotlin.jvm.internal.Intrinsics;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;

import app.sevenzip.VolumeCallback;

public final class OpenedArchive {
    public final IInArchive inArchive;
    public final IInStream inStream;
    public final RandomAccessFile raf;
    public final VolumeCallback volumeCallback;

    public OpenedArchive(IInArchive iInArchive, IInStream iInStream, RandomAccessFile randomAccessFile, VolumeCallback volumeCallback) {
        this.inArchive = iInArchive;
        this.inStream = iInStream;
        this.raf = randomAccessFile;
        this.volumeCallback = volumeCallback;
    }

    /**
     * Releases in order the archive, the stream, every file the callback recorded in openedFiles,
     * then raf. Each close sits in its own try, so one failure never stops the later ones, and all
     * such errors are dropped.
     */
    public final void close() {
        try {
            this.inArchive.close();
        } catch (Throwable th) {
        }
        try {
            this.inStream.close();
        } catch (Throwable th) {
        }
        // Emptying openedFiles after closing them means a second close call does not reach those
        // files again.
        VolumeCallback v = this.volumeCallback;
        if (v != null) {
            Iterator it = ((ArrayList) v.openedFiles).iterator();
            while (it.hasNext()) {
                try {
                    ((RandomAccessFile) it.next()).close();
                } catch (Throwable th) {
                }
            }
            ((ArrayList) v.openedFiles).clear();
        }
        try {
            RandomAccessFile randomAccessFile = this.raf;
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OpenedArchive) {
                OpenedArchive openedArchive = (OpenedArchive) obj;
                // raf and volumeCallback are compared null-aware through Intrinsics.areEqual,
                // while inArchive and inStream have equals called on them directly.
                if (!this.inArchive.equals(openedArchive.inArchive) || !this.inStream.equals(openedArchive.inStream) || !Intrinsics.areEqual(this.raf, openedArchive.raf) || !Intrinsics.areEqual(this.volumeCallback, openedArchive.volumeCallback)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier combination. A null raf or callback adds 0, while inArchive
        // and inStream are dereferenced and must be non-null.
        int hashCode = ((this.inStream.hashCode() + (this.inArchive.hashCode() * 31)) * 31) + (this.raf == null ? 0 : this.raf.hashCode());
        VolumeCallback callback = this.volumeCallback;
        return (hashCode * 31) + (callback != null ? callback.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "OpenedSevenZip(inArchive=" + this.inArchive + ", inStream=" + this.inStream + ", raf=" + this.raf + ", volumeCb=" + this.volumeCallback + ")";
    }
}
