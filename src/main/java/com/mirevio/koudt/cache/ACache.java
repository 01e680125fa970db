/*
 * Stores string values as UTF-8 files named by key. put overwrites the whole file, getAsString
 * reads it back or returns null when the file is missing or reading fails, and clear deletes every
 * file. Each get builds a new instance over the same directory, so instances share state only
 * through the files.
 */
package com.mirevio.koudt.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 简单的文件缓存：每个key一个文件，放在应用缓存目录下
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The file length sets the buffer size and readFully fills it exactly. An empty file
            // gives an empty string, not null.
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
