package com.qihoo360.newssdk.util;

import java.security.MessageDigest;

/**
 * MD5 digests used for template ids, page keys and request signatures.
 */
public class HashUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串的MD5值（UTF-8编码，小写十六进制，32位）；失败时返回空串
     */
    public static String hash(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (Exception e) {
            return "";
        }
    }
}
