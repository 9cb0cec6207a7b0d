/*
 * Extracts every entry of a zip stored in the APK assets into the app's private files directory,
 * keeping each entry's name. IOExceptions are printed and swallowed, so a failure partway through
 * leaves the files written so far.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;

import com.dravedex.guias.alpelupe.model.MyApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetUnzipper {
    public static void unzipAsset(String zipFileName) {
        byte[] buffer = new byte[1024];
        ZipInputStream zipinputstream = null;
        FileOutputStream outputstream = null;

        try {
            Context appContext = MyApplication.appContext;
            // openFd only works for an asset stored uncompressed in the APK. A compressed asset
            // throws an IOException here, which the catch below handles.
            FileInputStream inputstream = appContext.getAssets().openFd(zipFileName).createInputStream();
            zipinputstream = new ZipInputStream(inputstream);
            ZipEntry zipentry;
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                // An existing file is overwritten; a name with a path separator throws.
                outputstream = appContext.openFileOutput(zipentry.getName(), Context.MODE_PRIVATE);
                int n;
                // read returns -1 at the end of the current entry, not of the whole zip, so this
                // loop copies exactly one entry.
                while ((n = zipinputstream.read(buffer)) > 0) {
                    outputstream.write(buffer, 0, n);
                }
                // Each output is closed before the next one opens, so only one file handle is open
                // at a time. Nulling it keeps the finally block from closing it again.
                zipinputstream.closeEntry();
                if (outputstream != null) {
                    outputstream.close();
                    outputstream = null;
                }
            }

            // Closing and nulling here leaves the finally cleanup for the error path only.
            zipinputstream.close();
            zipinputstream = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipinputstream != null) {
                    zipinputstream.close();
                }
                if (outputstream != null) {
                    outputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
