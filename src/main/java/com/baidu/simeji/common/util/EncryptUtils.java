/*
 * Encrypts a UTF-8 string with AES in ECB mode, padding the input by hand. The raw key bytes come
 * from the string returned by DasJniAgent's dasPubKey(). A missing key, empty content or any
 * caught cryptographic exception yields null instead of ciphertext.
 */
package com.baidu.simeji.common.util;

import android.text.TextUtils;

import com.baidu.ipcs.das.common.DasJniAgent;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    public static byte[] encryptAes(String content) {
        DasJniAgent agent = DasJniAgent.getInstance();
        // A null agent leaves the key null, which skips encryption and returns null.
        String key = agent != null ? agent.dasPubKey() : null;
        byte[] ret = null;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(content)) {
            try {
                byte[] rawkey = key.getBytes("utf-8"), rawplaintext = content.getBytes("utf-8");
                // The key's UTF-8 length must be a valid AES key size (16, 24 or 32 bytes);
                // otherwise init throws InvalidKeyException and null is returned.
                SecretKeySpec skey = new SecretKeySpec(rawkey, "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                int blockSize = cipher.getBlockSize();
                int plaintextLength = rawplaintext.length;
                // 手动补齐到块大小的整数倍，补齐字节的值为补齐长度
                if (plaintextLength % blockSize != 0) {
                    // Pads to the next block multiple: with a 16-byte block, 20 bytes grow to 32,
                    // and twelve bytes of value 12 are appended.
                    plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
                } else {
                    // An exact multiple still gets a full extra block, so 32 bytes become 48 with
                    // sixteen bytes of 16. This means the pad length can always be read from the
                    // last byte, as in PKCS#7.
                    plaintextLength = plaintextLength + blockSize;
                }
                int diffLen = plaintextLength - rawplaintext.length;
                byte[] plaintext = new byte[plaintextLength];
                System.arraycopy(rawplaintext, 0, plaintext, 0, rawplaintext.length);
                for (int i = 0; i < diffLen; i++) {
                    plaintext[rawplaintext.length + i] = (byte) diffLen;
                }
                cipher.init(Cipher.ENCRYPT_MODE, skey);
                ret = cipher.doFinal(plaintext);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
