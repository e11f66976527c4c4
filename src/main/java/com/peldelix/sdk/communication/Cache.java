/*
 * Keeps response bytes on disk as one subdirectory per url key, named by Utilities.sha1, holding
 * one file per hashed request body. Communication writes each GET answered with 200 through
 * cache() and reads it back with get() when it prefers the cache or the network fails. Every
 * public method is synchronized on the one instance, so within the process a read never overlaps a
 * write.
 */
package com.peldelix.sdk.communication;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Process-wide store of responses, one file per (url, request body) in the application's cache
 * directory. Urls of the Peldelix API are keyed relative to Peldelix.API, so "users/<guid>" and
 * Peldelix.API + "users/<guid>" name the same entry. A null body and "" are the same.
 */
public class Cache {

    private static final String TAG = "Cache";
    private static Cache singleton;

    public static synchronized Cache getInstance() {
        if (singleton == null) {
            // The first call needs OperationHandler to already hold the application context;
            // entries live under getCacheDir()/peldelix.
            singleton = new Cache(new File(OperationHandler.getInstance().getApplicationContext().getCacheDir(), "peldelix"));
        }
        return singleton;
    }

    private final File directory;

    private Cache(File pDirectory) {
        directory = pDirectory;
    }

    private File urlDirectory(String pUrl) {
        // For example, Peldelix.API + "users/42" is reduced to "users/42" before hashing, so both
        // spellings reach one directory.
        String key = pUrl.startsWith(Peldelix.API) ? pUrl.substring(Peldelix.API.length()) : pUrl;
        return new File(directory, Utilities.sha1(key));
    }

    private File entry(String pUrl, String pRequestBody) {
        return new File(urlDirectory(pUrl), Utilities.sha1(pRequestBody == null ? "" : pRequestBody));
    }

    public synchronized boolean has(String pUrl, String pRequestBody) {
        return entry(pUrl, pRequestBody).isFile();
    }

    public synchronized void cache(String pUrl, String pRequestBody, byte[] pData) {
        File file = entry(pUrl, pRequestBody);
        // Creates the url directory, and the root on first use, before opening the file.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(pData);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Unable to cache " + pUrl, e);
            // Removes a partly written file so has() and get() do not report a truncated entry.
            file.delete();
        }
    }

    /**
     * The cached bytes for (pUrl, pRequestBody), or null.
     */
    public synchronized byte[] get(String pUrl, String pRequestBody) {
        File file = entry(pUrl, pRequestBody);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int offset = 0;
                int count;
                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream ends.
                while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1) {
                    offset += count;
                }
            } finally {
                in.close();
            }
            return data;
        } catch (IOException e) {
            Log.w(TAG, "Unable to read the cache for " + pUrl, e);
            return null;
        }
    }

    /**
     * Drops every entry for pUrl, whatever the request body.
     */
    public synchronized void purge(String pUrl) {
        // listFiles gives null when nothing was ever cached for this url; the emptied directory
        // itself is kept.
        File[] files = urlDirectory(pUrl).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
