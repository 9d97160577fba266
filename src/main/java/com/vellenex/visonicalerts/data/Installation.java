/*
 * Gives one UUID string per installation, kept in a file in the app's files directory. The first
 * call in a process reads that file, writing a fresh UUID there first if it is absent, and keeps
 * the text in a static field for later calls. Synchronization keeps two concurrent first calls
 * from both creating the file.
 */
package com.vellenex.visonicalerts.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's files, so it stays the same for this
 * installation.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sId;

    public static synchronized String id(Context context) {
        if (sId == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!file.exists()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    }
                }
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    byte[] bytes = new byte[(int) in.length()];
                    in.readFully(bytes);
                    sId = new String(bytes, "UTF-8");
                }
            } catch (IOException e) {
                // An unreadable or unwritable file becomes an unchecked exception, so callers need
                // no try block but fail hard.
                throw new RuntimeException(e);
            }
        }
        return sId;
    }
}
