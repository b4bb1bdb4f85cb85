/*
 * Encrypts strings with AES-GCM under a 128-bit key, which is the first 16 bytes of the SHA-256
 * digest of the password. Each encryption draws a fresh 12-byte IV and puts it in front of the
 * ciphertext and its 16-byte tag before Base64 encoding. decrypt splits the decoded bytes at that
 * same 12-byte offset.
 */
package com.velnevik.mpc2.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 缓存值的加解密：AES-GCM，密钥取自口令的SHA-256前16字节，密文为Base64(IV + 密文)
 */
public class CipherUtil {
	private static final int IV_LENGTH = 12;

	public static String encrypt(String password, String plainText) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + cipherText.length).put(iv).put(cipherText).array(), Base64.NO_WRAP);
	}

	public static String decrypt(String password, String encrypted) throws Exception {
		byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(data, IV_LENGTH));
		// doFinal verifies the tag, so a wrong password or altered data throws AEADBadTagException
		// instead of returning text.
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	private static Cipher cipher(int mode, String password, byte[] iv) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
