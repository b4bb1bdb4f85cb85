/*
 * Small hashing and cipher helpers. encryptString and decryptString are inverses using AES in CBC
 * mode with PKCS5 padding and a fixed built-in key, carrying results as single-line Base64;
 * md5File streams a file through MD5, and randomString is drawn from a random UUID. Each call
 * builds its own Cipher or digest, so no state is shared between calls or threads.
 */
package com.lannonix.unicorn.tools;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 摘要、随机串与本地保存的口令加解密（AES，Base64 保存）
 */
public class AlgorithmUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * 16 bytes, giving a 128-bit AES key, and also the 16-byte CBC IV; changing it makes every
     * value encrypted before undecryptable, which decryptString reports as null.
     */
    private static final byte[] KEY = "rooyee.unicorn.k".getBytes(UTF8);

    public static String encryptString(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            // NO_WRAP keeps the Base64 on one line, matching the flag decryptString uses.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result therefore means either null input or a cipher failure; callers cannot
            // tell which.
            return null;
        }
    }

    /**
     * 空串或无法解密时返回 null
     */
    public static String decryptString(String encrypted) {
        // An empty string is treated like null, so an unset stored value with an empty default
        // decrypts to null.
        if (encrypted == null || encrypted.length() == 0) {
            return null;
        }
        try {
            // Bad Base64, a wrong key or broken padding all land in the catch and return null.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher per call, because a Cipher instance holds state and is not safe to share
        // across threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC needs an IV of one 16-byte block, which the 16-byte KEY fills.
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return cipher;
    }

    /**
     * 文件内容的 MD5（小写十六进制），读不到文件时返回 null
     */
    public static String md5File(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff keeps negative bytes from being sign-extended, so each byte is
                // two hex digits, e.g. 0x0a becomes 0a, for 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 32 位小写随机串，用作包 id、会话 id 等
     */
    public static String randomString() {
        // UUID.randomUUID gives 36 characters including 4 hyphens; removing them leaves 32
        // lowercase hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
