/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding under the configured
 * encryptKey, carrying the ciphertext as unwrapped Base64 of UTF-8 bytes. Each call builds a fresh
 * Cipher through cipher(), so the key is read from the configuration on every call.
 */
package com.velnevik.base.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * XMAS 报文加解密：AES（ECB/PKCS5Padding），密钥为配置项 encryptKey（16 字节），密文以 Base64 传输
 */
public class JQEncrypt {

    public static String encrypt(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode) throws Exception {
        String key = JQApplicationConfig.getConfigValue("encryptKey");
        if (key == null) {
            throw new IllegalStateException("encryptKey is not configured");
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The UTF-8 bytes of the key must be 16, 24 or 32 long, or init throws
        // InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
