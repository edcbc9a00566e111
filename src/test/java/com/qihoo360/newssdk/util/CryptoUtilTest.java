package com.qihoo360.newssdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @Test
    public void decryptsPrivateKeyBlocksWithThePublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // longer than one 117-byte PKCS#1 block, so the cipher text spans two 128-byte blocks
        String plain = "{\"city\":\"北京\",\"citycode\":\"101010100\",\"enid\":\"" + new String(new char[120]).replace('\0', 'x') + "\"}";
        byte[] data = plain.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 117) {
            out.write(cipher.doFinal(data, offset, Math.min(117, data.length - offset)));
        }
        String enc = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertEquals(256, out.size());
        assertEquals(plain, CryptoUtil.decrypt(enc, publicKey));
        // another key pair's public key cannot open it
        KeyPair other = generator.generateKeyPair();
        assertNull(CryptoUtil.decrypt(enc, Base64.encodeToString(other.getPublic().getEncoded(), Base64.NO_WRAP)));
    }
}
