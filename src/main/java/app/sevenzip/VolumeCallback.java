/*
 * Serves 7-Zip's volume and password callbacks while an archive opens: getStream opens each
 * requested volume read-only and records it, and getProperty reports the last opened volume's path
 * as the current name. Progress reports from setTotal and setCompleted are ignored.
 */
package app.sevenzip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import net.sf.sevenzipjbinding.IArchiveOpenCallback;
import net.sf.sevenzipjbinding.IArchiveOpenVolumeCallback;
import net.sf.sevenzipjbinding.ICryptoGetTextPassword;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;

/**
 * Opens the volumes of a multi-volume set for 7-Zip as it asks for them (from the first volume's
 * folder) and answers the password. Every file it opens stays in openedFiles until the owner
 * closes them.
 */
public final class VolumeCallback implements IArchiveOpenVolumeCallback, IArchiveOpenCallback, ICryptoGetTextPassword {
    public final File firstVolume;
    public final String password;
    public final ArrayList<RandomAccessFile> openedFiles = new ArrayList<>();
    /**
     * Starts at the first volume's path and moves to each volume that getStream opens.
     */
    private String currentName;

    public VolumeCallback(File firstVolume, String password) {
        this.firstVolume = firstVolume;
        this.password = password;
        this.currentName = firstVolume.getAbsolutePath();
    }

    @Override
    public Object getProperty(PropID propID) {
        return propID == PropID.NAME ? currentName : null;
    }

    /** A volume that does not exist answers null, which tells 7-Zip the set ends there. */
    @Override
    public IInStream getStream(String filename) throws SevenZipException {
        File file = new File(filename);
        // Relative names resolve against the first volume's folder, so a requested a.7z.002 next
        // to /data/a.7z.001 is looked up in /data.
        if (!file.isAbsolute()) {
            file = new File(firstVolume.getParentFile(), filename);
        }
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            // Kept open for the owner to close; the list holds every volume opened, repeats
            // included.
            openedFiles.add(randomAccessFile);
            currentName = file.getAbsolutePath();
            return new RandomAccessFileInStream(randomAccessFile);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String cryptoGetTextPassword() {
        // With no password this answers an empty string, never null.
        return password == null ? "" : password;
    }

    /**
     * No-ops: progress while opening is not reported anywhere.
     */
    @Override
    public void setTotal(Long files, Long bytes) {
    }

    @Override
    public void setCompleted(Long files, Long bytes) {
    }
}
