/*
 * Reads a bundled asset completely into a string.
 */
package com.ssd.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AssetsUtils {

    private AssetsUtils() {
    }

    /**
     * The whole asset as UTF-8 text.
     */
    public static String getAllFileData(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Bytes are gathered in chunks of up to 4096 before decoding, so a UTF-8 character
            // split across two reads still decodes whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
