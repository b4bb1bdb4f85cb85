/*
 * Transforms bytes by XOR with a repeating key, so applying the same key twice restores the input
 * and one routine serves to both encrypt and decode. The file and stream routines read in 200-byte
 * blocks. Two of them transform only the first block and copy the rest unchanged, while the text
 * variant transforms every block. Each routine first stores its key argument in the static key
 * that composeByte reads, so the key is set before any block is transformed.
 */
package cn.com.britevel.oa.http.download.Utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件加密/解密 (main函数修改地址)
 *
 */

public class EncryptFileUtil {
	
	private static String key = "FILE_KEY_PLACEHOLDER";
	
	/**
	 * 加密/解密
	 * @param byt
	 * @return
	 */
	public static byte[] composeByte(byte[] byt) {
        // n walks through key positions and wraps at the key length; with a 3-char key, bytes 0 to
        // 5 use key chars 0,1,2,0,1,2, and each char is cast to a byte, so only its low 8 bits
        // count.
        int n = 0;
        byte[] tcode=new byte[byt.length];
        for (int i = 0; i <  byt.length; i++) {
            if (n ==  key.length()) {
                n = 0;
            }
            byte b = (byte) key.charAt(n);
            tcode[i] = (byte) (byt[i] ^ b);
            n++;
        }
        return tcode;
	}
	

	public static boolean EncryptStreamToFile(InputStream is,String outputFile ,String v_key){
		boolean b = false;
		key = v_key;
		try (InputStream in = is; OutputStream os = new  FileOutputStream(outputFile)) {
			byte[] rb = new  byte[200];
			boolean flag = true;
			int  length = is.read(rb);
			// A single read may return fewer than 200 bytes, so the first block is topped up until
			// it is full or the stream ends; the transformed prefix is then the first 200 bytes
			// however the stream delivers them.
			while (length != -1 && length < rb.length) {
				int more = is.read(rb, length, rb.length - length);
				if (more == -1) {
					break;
				}
				length += more;
			}
			while (length != -1) {
				byte[] buf = new  byte[length];
				System.arraycopy(rb, 0, buf,  0, length);
				// 只处理第一块数据
				if (flag) {
					os.write(composeByte(buf));
					flag = false;
				} else {
					os.write(buf, 0, length);
				}
                // Later blocks are not topped up and are written unchanged.
                length = is.read(rb);
			}
			is.close();
			os.close();
			// true is returned only after the whole copy finishes; any exception is printed and
			// leaves false.
			b = true ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	/**
	 * 加密/解密 非文本文件
	 * @return
	 */
	public static boolean EncryptFile(String inputFile,String outputFile ,String v_key){
		boolean b = false;
		key = v_key;
		try (InputStream inf = new  FileInputStream(inputFile);
				OutputStream os = new  FileOutputStream(outputFile)) {
			byte[] rb = new  byte[200];
			boolean flag = true;
			int  length = inf.read(rb);
			// Only the bytes of the first read are transformed, at most 200; every later block is
			// copied as read.
			while (length != -1) {
				byte[] buf = new  byte[length];
				System.arraycopy(rb, 0, buf,  0, length);
				// 只处理第一块数据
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
			b = true ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 加密/解密 文本文件
	 * @return
	 */
	public static boolean EncryptFile4Txt(String inputFile,String outputFile ,String v_key){
		boolean b = false;
		key = v_key;
		try (InputStream inf = new  FileInputStream(inputFile);
				OutputStream os = new  FileOutputStream(outputFile)) {
			byte[] rb = new  byte[200];
			int  length = inf.read(rb);
			// composeByte restarts the key at position 0 on each call, so with a 3-char key byte
			// 200 uses key char 0 rather than char 200 % 3 = 2.
			while (length != -1) {
				byte[] buf = new  byte[length];
				System.arraycopy(rb, 0, buf,  0, length);
				os.write(composeByte(buf));
				length = inf.read(rb);
			}
			inf.close();
			os.close();
			b = true ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Runs EncryptFile once on two fixed local paths.
	 */
	public static void main(String[] args) throws  IOException {
		// ----加密
		EncryptFile("E:\\develop\\tmp\\pc.doc.crc",
				"E:\\develop\\tmp\\pc.doc",
				"FILE_KEY_PLACEHOLDER");
	}
	
}
