/*
 * Reads whole asset files into memory as text.
 */
package com.ssd.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

    /**
     * The whole asset file as UTF-8 text; a missing file throws.
     */
    public static String getAllFileData(Context context, String fileName) throws IOException {
        try (InputStream input = context.getAssets().open(fileName)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1, so a file of any size is read in
            // full.
            for (int n; (n = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, n);
            }
            // The bytes are decoded only after all are read, so a multi-byte character split
            // across two chunks still decodes correctly.
            return output.toString("UTF-8");
        }
    }
}
