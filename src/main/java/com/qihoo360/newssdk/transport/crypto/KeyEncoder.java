package com.qihoo360.newssdk.transport.crypto;

import com.qihoo360.newssdk.util.HashUtil;

import java.util.zip.CRC32;

/**
 * Derives storage keys from text and computes the packet checksum.
 */
public class KeyEncoder {

    /**
     * 由任意文字得到固定的存储键（MD5）
     */
    public static String encode(String str) {
        return HashUtil.hash(str);
    }

    /**
     * 数据的CRC32校验值（包头中的CheckSum）
     */
    public static int checksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
