/*
 * Holds three blocking helpers over java.io and java.util.zip: an HTTP download, a zip packer and
 * a selective unzipper. Each one reports success as a boolean and logs the IOException instead of
 * throwing it. All three move their bytes through the shared copy loop.
 */
package com.valsano.perfectplayer.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ArchiveUtils {
    private static final String TAG = "ArchiveUtils";

    /**
     * Pumps in to out through an 8 KiB buffer until read reports end of stream, and returns the
     * byte count. It neither closes nor flushes either stream, so the caller owns both.
     */
    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer)) > 0; total += n) {
            out.write(buffer, 0, n);
        }
        return total;
    }

    /** Saves the body of a 200 answer to path; on any failure nothing is left there. */
    public static boolean downloadFile(String path, String url, int connectTimeoutMs, int readTimeoutMs) {
        // The body goes to a sibling ".part" file first, so path itself is only ever written by
        // the final rename.
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long length = connection.getContentLengthLong();
            long written;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                written = copy(in, out);
            }
            // A length of -1 means the server sent no Content-Length, so any byte count is
            // accepted. Otherwise a short body, such as 900 of 1000 bytes, fails the check and the
            // rename is never tried.
            return (length < 0 || written == length) && part.renameTo(new File(path));
        } catch (IOException ex) {
            Log.w(TAG, "Error downloading " + url, ex);
            return false;
        } finally {
            // This runs on every exit. After a successful rename the part file is already gone; in
            // every other case it removes the partial or unrenamed download.
            part.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Packs the files into zipPath, each entry named by its file name. */
    public static boolean zip(List<String> files, String zipPath) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String name : files) {
                File file = new File(name);
                // Entries are flat, so two inputs with the same file name in different folders
                // make putNextEntry throw a ZipException, which the catch below handles.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException ex) {
            Log.e(TAG, "Error creating " + zipPath, ex);
            // The try-with-resources has already closed the stream when this catch runs, so the
            // half-written archive is deleted after its handle is released.
            new File(zipPath).delete();
            return false;
        }
    }

    /** Takes the named entries that the archive holds into dir, each under its file name. */
    public static boolean extract(String zipPath, String dir, Set<String> names) {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            for (String name : names) {
                // Missing names and directory entries are skipped silently, so true can mean that
                // nothing was written.
                ZipEntry entry = zipFile.getEntry(name);
                if (entry == null || entry.isDirectory()) {
                    continue;
                }
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(new File(dir, new File(name).getName()))) {
                    copy(in, out);
                }
            }
            return true;
        } catch (IOException ex) {
            Log.e(TAG, "Error extracting " + zipPath, ex);
            return false;
        }
    }
}
