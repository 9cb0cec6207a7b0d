package com.dravedex.guias.alpelupe.util;

import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.dravedex.guias.alpelupe.model.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The shared external storage, where the file "config.txt" of the folder "Exploravia" keeps the
 * id of the last place synced, so the place survives a reinstall.
 */
public class StorageUtils {
    /**
     * Shared instance for isAvailable, the only method here that is not static.
     */
    public static final StorageUtils storage = new StorageUtils();

    /**
     * True when the device has shared storage that can at least be read.
     */
    public boolean isAvailable() {
        String state = Environment.getExternalStorageState();
        // Read-only media also counts, so true does not mean the storage can be written.
        // isStorageReady checks that.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * True when the shared storage is mounted writable and the app may write to it.
     */
    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && ContextCompat.checkSelfPermission(MyApplication.appContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The folder of that name in the shared storage, created if missing; null when it cannot be.
     */
    public static File getStorageDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // mkdirs is tried only when no directory exists. A plain file with that name makes this
        // return null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Writes the current place id (preference "lugar.id") into the file.
     */
    public static boolean writeFile(File dir, String name) {
        // FileOutputStream truncates, so any previous content is replaced.
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            // Written as decimal text with no newline, e.g. the id 42 becomes the two bytes "42".
            out.write(String.valueOf(PrefsHelper.getLong("lugar.id", 0)).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The place id kept in Exploravia/config.txt, or 0 when the file is absent or unreadable.
     */
    public static int getStoredPlaceId() {
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Exploravia"), "config.txt");
        if (!file.isFile()) {
            return 0;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            // Reads until read returns -1 at end of file, so content longer than the 64-byte
            // buffer is still read whole.
            for (int read; (read = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, read);
            }
            // Trimmed, so whitespace around the number still parses, e.g. " 42\n" gives 42. Any
            // other non-numeric text gives 0.
            return (int) NumberParser.parse(new String(data.toByteArray(), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
