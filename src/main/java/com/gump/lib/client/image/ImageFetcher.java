/*
 * Downloads a URL's content into the app cache directory and returns the file, or null if opening
 * or copying the stream throws an IOException.
 */
package com.gump.lib.client.image;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImageFetcher {

    public static File downloadBitmap(Context context, String url) {
        // Equal URLs map to one file name, so a later download of the same URL overwrites the
        // earlier file.
        File file = new File(context.getCacheDir(), "exchange_" + Integer.toHexString(url.hashCode()));
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
