/*
 * Holds an image's bytes, read lazily from a plain file or a zip entry. Callers check
 * isSynchronized and, if needed, call startSynchronization, which hands the work to a
 * Synchronizer; that calls synchronize and then runs the follow-up action. getData gives null
 * until then.
 */
package com.ixleria.klibrary.core.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * An image held in a file, or in an entry of a zip file (entryName not null), read on synchronization.
 */
public class ZLImageProxy implements ZLImage {

    public interface Synchronizer {
        void startImageLoading(ZLImageProxy image, Runnable postAction);
    }

    private final File myFile;
    private final String myEntryName;
    /**
     * Null until synchronize runs; an empty array after a read failure.
     */
    private byte[] myData;

    public ZLImageProxy(File file, String entryName) {
        myFile = file;
        myEntryName = entryName;
    }

    public boolean isSynchronized() {
        return myData != null;
    }

    public void startSynchronization(Synchronizer synchronizer, Runnable postAction) {
        synchronizer.startImageLoading(this, postAction);
    }

    public void synchronize() {
        try {
            if (myEntryName == null) {
                myData = readAll(new FileInputStream(myFile));
            } else {
                ZipFile zip = new ZipFile(myFile);
                try {
                    myData = readAll(zip.getInputStream(zip.getEntry(myEntryName)));
                } finally {
                    zip.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Empty rather than null, so isSynchronized turns true and the file is not read again;
            // decoding then yields no bitmap.
            myData = new byte[0];
        }
    }

    public byte[] getData() {
        return myData;
    }

    /**
     * Copies the stream in 8 KB chunks and always closes it, even when reading fails.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
