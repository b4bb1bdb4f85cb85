/*
 * Scrambles bytes by XOR-ing them with the characters of the static key string in turn, and writes
 * the result to a file. The stream and file variants first store v_key as the shared key, read the
 * input in 200-byte chunks, XOR only the first chunk and copy the rest unchanged. The text variant
 * XORs every chunk. Each returns true only when it reaches the end of the input without an
 * exception.
 */
package cn.com.britevel.oa.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.lannonix.unicorn.tools.RyFileUtils;

public class EncryptFileUtil {

	/**
	 * Shared by all calls: each public encrypt method overwrites it with its v_key before
	 * composeByte reads it.
	 */
	private static String key = "placeholder_key";

	// 把需传入的字节与密钥中的每个字符相异或
	public static byte[] composeByte(byte[] byt) {
		// The output is the same length as the input.
		byte[] tcode = new byte[byt.length];
		byte b = 0;
		int n = 0;
		// The key index n restarts at 0 on every call and wraps at the key length, so with a
		// 3-character key, byte 3 uses character 0 again. An empty key makes charAt(0) throw.
		for (int i = 0; i < byt.length; i++) {
			if (n == key.length())
				n = 0; // 使加密字符串循环使用

			// Casting the char to byte keeps only its low 8 bits.
			b = (byte) key.charAt(n);
			tcode[i] = (byte) (byt[i] ^ b);
			n++;
		}
		return tcode;
	}

	public static boolean EncryptStreamToFile(InputStream is, String outputFile, String v_key) {
		key = v_key;
		boolean z = false;
		OutputStream os= null;
		try {
			os= new FileOutputStream(outputFile);
			byte[] rb = new byte[200];
			boolean flag = true;
			// Keeps reading until the 200-byte buffer is full or the stream ends, so the single
			// XOR-ed block covers the first 200 bytes even after short reads. An empty stream
			// leaves length at -1 and writes nothing.
			int length = is.read(rb);
			while (length != -1 && length < rb.length) {
				int more = is.read(rb, length, rb.length - length);
				if (more == -1)
					break;
				length += more;
			}
			while (length != -1) {
				byte[] buf = new byte[length];
				System.arraycopy(rb, 0, buf, 0, length);
				// Only the first block is XOR-ed. Later blocks go out unchanged.
				if (flag) {
					os.write(composeByte(buf));
					flag = false;
				} else {
					os.write(buf, 0, length);
				}
				length = is.read(rb);
				
			}
			is.close();
			os.close();
			z = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RyFileUtils.closeQuietly(is);
			RyFileUtils.closeQuietly(os);
		}
		return z;
	}
	
	
	

	public static boolean EncryptFile(String inputFile, String outputFile, String v_key) {
		key = v_key;
		boolean z = false;
		InputStream inf = null;
		OutputStream os = null;
		try {
			inf = new FileInputStream(inputFile);
			os = new FileOutputStream(outputFile);
			byte[] rb = new byte[200];
			boolean flag = true;
			int length = inf.read(rb);
			// Unlike the stream variant, the first read is not topped up, so the XOR-ed block is
			// whatever that read returned, at most 200 bytes.
			while (length != -1) {
				byte[] buf = new byte[length];
				System.arraycopy(rb, 0, buf, 0, length);
				if (flag) {
					os.write(composeByte(buf));
					flag = false;
				} else {
					os.write(buf);
				}
				length = inf.read(rb);
			}
			inf.close();
			os.close();
			z = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RyFileUtils.closeQuietly(inf);
			RyFileUtils.closeQuietly(os);
		}
		return z;
	}

	public static boolean EncryptFile4Txt(String inputFile, String outputFile, String v_key) {
		key = v_key;
		boolean z = false;
		InputStream inf = null;
		OutputStream os = null;
		try {
			inf = new FileInputStream(inputFile);
			os = new FileOutputStream(outputFile);
			byte[] rb = new byte[200];
			int length = inf.read(rb);
			while (length != -1) {
				byte[] buf = new byte[length];
				System.arraycopy(rb, 0, buf, 0, length);

				// Every chunk is XOR-ed, and because composeByte restarts at key character 0, each
				// 200-byte chunk begins again with the first key character.
				os.write(composeByte(buf));

				length = inf.read(rb);
			}
			inf.close();
			os.close();
			z = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			RyFileUtils.closeQuietly(inf);
			RyFileUtils.closeQuietly(os);
		}
		return z;
	}

	public static void main(String[] args) throws IOException {
		EncryptFileUtil.EncryptFile("E:\\develop\\tmp\\pc.doc.crc","E:\\develop\\tmp\\pc.doc","placeholder_key");
	}

}
