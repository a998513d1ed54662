/*
 * Computes MD5 digests as lowercase hex, either of a string's UTF-8 bytes or of a file read in 4
 * KB chunks. Both paths share newDigest and toHex, so the result is always 32 characters.
 */
package com.baidu.simeji.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String getMD5String(String text) {
        MessageDigest digest = newDigest();
        try {
            digest.update(text.getBytes("UTF-8"));
        } catch (IOException e) {
            // UTF-8 is supported on every Java platform, so this is wrapped unchecked.
            throw new IllegalStateException(e);
        }
        return toHex(digest.digest());
    }

    /**
     * @return the file's MD5 in hex, or null when it can't be read
     */
    public static String getFileMD5String(File file) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            // Streaming the file keeps a large file out of memory.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.close(in);
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff"; %02x pads, so 0x0a
            // gives "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
