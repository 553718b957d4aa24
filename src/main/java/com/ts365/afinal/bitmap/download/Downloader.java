/*
 * Writes a URL's content into an output stream and reports success.
 */
package com.ts365.afinal.bitmap.download;

import java.io.OutputStream;

public interface Downloader {
    public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);
}
