package com.qihoo360.newssdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA decryption of server data with an embedded public key.
 */
public class CryptoUtil {

    // 1024位RSA密钥的分组长度
    private static final int BLOCK_SIZE = 128;

    /**
     * 用公钥解密（RSA/ECB/PKCS1Padding，按128字节分组），结果按UTF-8解码
     *
     * @param base64Cipher 密文的Base64
     * @param base64PublicKey X.509格式公钥的Base64
     * @return 明文，失败时为null
     */
    public static String decrypt(String base64Cipher, String base64PublicKey) {
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);

            byte[] data = Base64.decode(base64Cipher, Base64.DEFAULT);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += BLOCK_SIZE) {
                int len = Math.min(BLOCK_SIZE, data.length - offset);
                out.write(cipher.doFinal(data, offset, len));
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
