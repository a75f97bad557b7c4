/*
 * Receives decompressed bytes from 7-Zip one chunk at a time and appends them to whatever stream
 * the callback currently has open. A failed write is recorded on the callback and reported back to
 * 7-Zip as its own exception type.
 */
package app.archive;

import java.io.IOException;

import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.SevenZipException;

/** 7-Zip output stream of the entry being extracted: writes into the callback's current file. */
public final class EntryOutStream implements ISequentialOutStream {
    public final ArchiveExtractCallback callback;

    public EntryOutStream(ArchiveExtractCallback callback, int kind) {
        this.callback = callback;
    }

    @Override
    public final int write(byte[] data) throws SevenZipException {
        try {
            callback.currentStream.write(data);
            // Returning the full length tells 7-Zip the whole chunk was taken, so it never resends
            // part of it.
            return data.length;
        } catch (IOException e) {
            // The error is recorded before the throw, so the callback still knows the real cause
            // after 7-Zip wraps or drops the exception.
            callback.recordError(e);
            throw new SevenZipException("write failed: " + callback.currentPath + ", " + e.getMessage(), e);
        }
    }
}
