/*
 * Reads a whole file from the app's private files directory into a String.
 */
package com.dravedex.guias.alpelupe.util;

import android.content.Context;

import com.dravedex.guias.alpelupe.model.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class InternalFileReader {

    /**
     * A missing file or a read error is printed, and whatever was read so far is returned, or an
     * empty string when nothing was. The bytes are decoded with the platform default charset.
     */
    public static String readFile(String fileName)
    {
        Context context = MyApplication.appContext;
        FileInputStream inputStream = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int n;
        byte[] buff = new byte[1024];
        try
        {
            inputStream = context.openFileInput(fileName);
            while((n = inputStream.read(buff)) != -1)
            {
                // The bytes are decoded once at the end, so a multibyte character split across
                // 1024-byte reads stays whole.
                bytes.write(buff, 0, n);
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Null when openFileInput failed.
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return bytes.toString();
    }
}
