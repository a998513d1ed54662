/*
 * Helpers for files named by path strings: making folders and files before writing, deleting and
 * sizing whole trees, copying, renaming over a target, reading a file as UTF-8 text, writing or
 * appending text, and appending to a log that is set aside once it grows too big. Each writer
 * calls ensureFileExist first, so a missing parent folder does not make the stream fail to open.
 * I/O errors are printed and become false or null instead of being thrown. The package-level close
 * is shared with MD5Utils.
 */
package com.baidu.simeji.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static File buildMainCachePath(Context context) {
        return ExternalStrageUtil.getExternalFilesDir(context, ExternalStrageUtil.FRESCO_MAIN_CACHE_DIR);
    }

    public static void ensurePathExist(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // The mkdirs result is not checked; if the folders can't be made, the later file
            // creation throws an IOException to its caller.
            dir.mkdirs();
        }
    }

    /**
     * Parent folders are made first because createNewFile throws when the parent is missing. A
     * file that already exists is left as it is, content included.
     */
    public static void ensureFileExist(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            File parent = file.getParentFile();
            // The parent is null for a bare name such as "a.txt", which is then created in the
            // working directory.
            if (parent != null) {
                ensurePathExist(parent.getAbsolutePath());
            }
            file.createNewFile();
        }
    }

    public static boolean delete(String path) {
        return delete(new File(path));
    }

    /**
     * Deletes depth-first, because File.delete fails on a folder that is not empty. listFiles is
     * null for a plain file or a missing path, which ends the recursion. Only the top item's
     * result is returned; a child that can't be removed shows up only as the folder's own delete
     * failing.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        File dest = new File(to);
        // The destination is removed first so the rename replaces it; that result is ignored, so a
        // missing destination is fine.
        dest.delete();
        return new File(from).renameTo(dest);
    }

    /**
     * size of a file, or of all the files under a folder
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        // A null list means a plain file or a missing path, whose length is 0. Example: a folder
        // holding files of 10 and 20 bytes and a subfolder with 5 bytes gives 35.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child.getAbsolutePath());
        }
        return size;
    }

    public static boolean copyFile(String from, String to) {
        // Only regular files are copied; a folder or a missing source returns false without
        // touching the target.
        if (!new File(from).isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // Makes the target's folders; the FileOutputStream below then truncates any existing
            // content.
            ensureFileExist(to);
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both are closed even when opening one of them failed, since close skips null.
            close(in);
            close(out);
        }
    }

    /**
     * @return the file's text, or null when it can't be read
     */
    public static String readFileContent(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        // The array is sized from the length at this moment. The loop is needed because read may
        // return fewer bytes than asked for; if the file shrinks, -1 ends it early and only the
        // bytes read are decoded.
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int len = in.read(data, read, data.length - read);
                if (len == -1) {
                    break;
                }
                read += len;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static void saveTextToStorage(String path, String text) {
        writeText(path, text, false);
    }

    public static void appendTextToFile(String path, String text) {
        writeText(path, text, true);
    }

    /**
     * Appends a line to dir/prefix + suffix. A file that has reached maxSize is first set aside as
     * dir/prefix_time + suffix, and a new one is begun.
     */
    public static void appendTextToFile(String dir, String text, String prefix, String suffix, int maxSize) {
        // Example with prefix "log", suffix ".txt" and maxSize 1024: once log.txt is 1024 bytes or
        // more, it becomes log_<millis>.txt and the line goes into a fresh log.txt. The size is
        // checked before writing, so a file can pass maxSize by its last line, and a missing file
        // has length 0.
        ensurePathExist(dir);
        File file = new File(dir, prefix + suffix);
        if (file.length() >= maxSize) {
            renameFile(file.getAbsolutePath(), new File(dir, prefix + "_" + System.currentTimeMillis() + suffix).getAbsolutePath());
        }
        appendTextToFile(file.getAbsolutePath(), text + "\n");
    }

    /**
     * With append false the file is truncated first. Errors are only printed; the caller is not
     * told.
     */
    private static void writeText(String path, String text, boolean append) {
        OutputStream out = null;
        try {
            ensureFileExist(path);
            out = new FileOutputStream(path, append);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Null is skipped, so callers can pass a stream that never opened.
     */
    static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
