package com.qihoo360.newssdk.transport.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Byte-order conversions of packet header fields and wrapping of the session key.
 */
public class CodecUtils {

    /**
     * int → 4字节
     */
    public static byte[] intToBytes(int value, boolean bigEndian) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? (3 - i) * 8 : i * 8;
            b[i] = (byte) (value >> shift);
        }
        return b;
    }

    /**
     * 2或4字节 → int（无符号拼接）
     */
    public static int bytesToInt(byte[] b, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < b.length; i++) {
            int index = bigEndian ? i : b.length - 1 - i;
            value = (value << 8) | (b[index] & 0xFF);
        }
        return value;
    }

    /**
     * 用 (服务器密钥 XOR 循环的种子) 的前16字节对会话密钥做 AES/ECB/NoPadding 加密
     *
     * @return 16字节（8的倍数），失败时为null
     */
    public static byte[] wrapKey(byte[] serverKey, byte[] seed, byte[] sessionKey) {
        try {
            byte[] wrapKey = new byte[16];
            for (int i = 0; i < wrapKey.length; i++) {
                wrapKey[i] = (byte) (serverKey[i] ^ seed[i % seed.length]);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrapKey, "AES"));
            return cipher.doFinal(sessionKey);
        } catch (Exception e) {
            return null;
        }
    }
}
