/*
 * Stores string values as UTF-8 files, one file per key, in an ACache folder under the app's cache
 * directory. get hands out one shared instance per directory, and fileOf turns each key into a
 * file name. put, getAsString, remove and clear all synchronize on that instance, so calls on one
 * instance do not interleave. Android may delete cache-directory files when storage runs low.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 简单的文件缓存：每个键一个文件，放在应用缓存目录的 ACache 文件夹下，应用重启后仍在。
 */
public class ACache {

    private static final String DIR_NAME = "ACache";
    /**
     * The instance is rebuilt whenever the resolved cache path differs from the one it holds.
     */
    private static ACache sInstance;

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), DIR_NAME);
        if (sInstance == null || !sInstance.mDir.equals(dir)) {
            sInstance = new ACache(dir);
        }
        return sInstance;
    }

    private File fileOf(String key) {
        String name;
        try {
            // URL encoding turns a key into a name that is valid on the file system, for example
            // "a/b c" becomes "a%2Fb+c".
            name = URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this branch is not expected to run.
            name = String.valueOf(key.hashCode());
        }
        // Names that the file system cannot take fall back to the key's hash.
        if (name.length() > 200 || name.equals(".") || name.equals("..")) {
            name = "h" + key.hashCode();
        }
        return new File(mDir, name);
    }

    /**
     * 保存字符串（null 时删除该键）
     */
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        // Opening the stream truncates any earlier value, and an IOException is only printed, so
        // the caller never learns that the write failed.
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存 JSONObject（存为它的字符串）
     */
    public void put(String key, JSONObject value) {
        put(key, value == null ? null : value.toString());
    }

    /**
     * 读取字符串，没有时为 null
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop repeats because a read may
            // return fewer bytes than asked. An early end of the stream decodes only the bytes
            // that were read.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除一个键
     */
    public synchronized boolean remove(String key) {
        // Returns false when no file exists for the key.
        return fileOf(key).delete();
    }

    /**
     * 清空全部缓存
     */
    public synchronized void clear() {
        // listFiles returns null when the folder is missing. Only the files are deleted, and the
        // folder itself is kept.
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
