package com.qihoo360.newssdk.transport.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PacketCryptoTest {

    @Test
    public void packEncryptDecryptUnpackRoundTrip() throws Exception {
        byte[] key = new byte[32];
        key[0] = 7;
        byte[] payload = "{\"style\":[],\"mv_style\":[]} repeated repeated repeated".getBytes("UTF-8");

        byte[] cipher = BlockCipher.encrypt(key, PayloadPacker.pack(payload));
        assertEquals(0, cipher.length % 16);
        assertArrayEquals(payload, PayloadPacker.unpack(BlockCipher.decrypt(key, cipher)));
        // only the first 16 key bytes count
        byte[] sameHead = key.clone();
        sameHead[20] = 1;
        assertArrayEquals(payload, PayloadPacker.unpack(BlockCipher.decrypt(sameHead, cipher)));
        // a wrong key fails the padding check and gives null
        byte[] wrong = key.clone();
        wrong[1] = 1;
        assertNull(BlockCipher.decrypt(wrong, cipher));
    }

    @Test
    public void wrapKeyEncryptsTheSessionKeyUnderServerKeyXorSeed() throws Exception {
        byte[] serverKey = new byte[32];
        byte[] seed = new byte[24];
        for (int i = 0; i < 32; i++) serverKey[i] = (byte) i;
        for (int i = 0; i < 24; i++) seed[i] = (byte) (0xA0 + i);
        byte[] session = "0123456789abcdef".getBytes("US-ASCII");

        byte[] wrapped = CodecUtils.wrapKey(serverKey, seed, session);

        assertEquals(16, wrapped.length);
        byte[] k = new byte[16];
        for (int i = 0; i < 16; i++) k[i] = (byte) (serverKey[i] ^ seed[i]);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
        assertArrayEquals(session, aes.doFinal(wrapped));
    }

    @Test
    public void headerIntConversions() {
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, CodecUtils.intToBytes(0x12345678, true));
        assertArrayEquals(new byte[]{0x78, 0x56, 0x34, 0x12}, CodecUtils.intToBytes(0x12345678, false));
        // CRC values use all 32 bits
        int crc = KeyEncoder.checksum("abc".getBytes());
        assertEquals(crc, CodecUtils.bytesToInt(CodecUtils.intToBytes(crc, true), true));
        assertEquals(0x352441C2, crc);
        // session lifetime: 2 bytes, unsigned
        assertEquals(300, CodecUtils.bytesToInt(new byte[]{0x01, 0x2C}, true));
        assertEquals(0xFF01, CodecUtils.bytesToInt(new byte[]{0x01, (byte) 0xFF}, false));
    }
}
