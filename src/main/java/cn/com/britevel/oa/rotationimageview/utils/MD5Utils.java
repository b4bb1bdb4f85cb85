/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character uppercase hex digest. If
 * anything throws, the input comes back unchanged, so a null input returns null.
 */
package cn.com.britevel.oa.rotationimageview.utils;

import java.security.MessageDigest;

public class MD5Utils {
    /**
     * 计算字符串的MD5值（大写十六进制），失败时返回原字符串
     */
    public static String MD5(String source) {
        String s = source;
        try {
            MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
            byte[] mDigest = mMessageDigest.digest(s.getBytes("utf-8"));
            StringBuilder mStringBuilder = new StringBuilder();
            for (byte b : mDigest) {
                // Masking with 0xff turns a negative byte into 0 to 255 before hex conversion, and
                // a single digit gets a leading zero, so byte 0x0A becomes "0A".
                int mI = b & 0xff;
                String mHexString = Integer.toHexString(mI);
                if (mHexString.length() == 1) {
                    mStringBuilder.append("0");
                }
                mStringBuilder.append(mHexString);
            }
            s = mStringBuilder.toString().toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
