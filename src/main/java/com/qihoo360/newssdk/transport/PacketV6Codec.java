/*
 * Performs the handshake that sets up a session. It encrypts the request under a process-wide
 * random session key and carries that key to the server in a token wrapped with one of two
 * long-term keys. The reply is decrypted with the same session key and fills a Session with the
 * server's key, salt and expiry time. exchange runs encode, send and decode in order. The Session
 * fields are written only after the reply's header and checksum checks pass, and ProtocolClient
 * then reuses them for PacketCodec.
 */
package com.qihoo360.newssdk.transport;

import android.text.format.Time;
import android.util.Log;

import com.qihoo360.newssdk.transport.crypto.BlockCipher;
import com.qihoo360.newssdk.transport.crypto.CodecUtils;
import com.qihoo360.newssdk.transport.crypto.KeyEncoder;
import com.qihoo360.newssdk.transport.crypto.PayloadPacker;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class PacketV6Codec {

    /**
     * Filled by decode; ProtocolClient caches it and passes key and salt to PacketCodec as cipher
     * key and IV.
     */
    static class Session {
        public long expireTime = 0;
        public byte[] salt;
        public byte[] key;
    }

    private static final byte[] defaultKey = new byte[32];

    private static final byte[] seedBytes = new byte[24];

    /**
     * Static, so every instance in the process shares one key; replies are decrypted with the same
     * key the request was encrypted with.
     */
    private static byte[] sessionKey = null;

    /**
     * Two long-term keys, indexed by the slot chosen in encode.
     */
    private byte[][] keys;
    private byte flags;
    private RequestSender client;

    PacketV6Codec(RequestSender client, byte[][] keys, byte flags) {
        this.client = client;
        this.keys = keys;
        this.flags = flags;
    }

    byte[] exchange(byte[] packet, Session session) {
        byte[] result = null;

        // 数据加密
        byte[] pureData = encode(packet);
        if (pureData == null) {
            return result;
        }

        // 发送到服务器
        result = client.send(pureData);

        // 应答解码
        if (result != null) {
            result = decode(result, session);
        }

        return result;
    }

    /**
     * | 14, 6, 52, 50 | key slot 1byte | token blocks 1byte | CheckSum 4bytes | 0 | 0 | flags 1byte | 0 |
     * Token | CipherData |
     */
    private byte[] encode(byte[] packet) {
        byte[] data = null;
        // Generated lazily on the first encode and then reused for all later handshakes.
        if (sessionKey == null) {
            sessionKey = newSessionKey();
        }
        try {

            Time timeToken = new Time();
            timeToken.setToNow();
            int second = timeToken.second;
            // The current second's parity picks slot 1 or 2; second 37 gives slot 2 and keys[1].
            // Byte 4 tells the server which slot was used.
            int slot = second % 2 + 1;
            // The token wraps the session key under the chosen long-term key, so the server can
            // recover the key needed to decrypt the cipher data.
            byte[] md5Token = CodecUtils.wrapKey(keys[slot - 1], seedBytes, sessionKey);
            byte[] packed = PayloadPacker.pack(packet);
            byte[] cipher = BlockCipher.encrypt(sessionKey, packed);

            if (md5Token == null || cipher == null) {
                return data;
            }
            int saltLen = md5Token.length;
            int cipherLen = cipher.length;
            // A 14-byte header plus token plus cipher; a 16-byte token and 48-byte cipher give 78
            // bytes.
            int total = 14 + saltLen + cipherLen;

            int protocolSize = total - 12 - 2;
            data = new byte[total];

            data[0] = 14;
            data[1] = 6;
            data[2] = 52;
            data[3] = 50;

            if (slot == 1) {
                data[4] = 1;
            } else {
                data[4] = 2;
            }
            // The token length is sent as a count of 8-byte blocks; a 16-byte token gives 2.
            byte nReserve = (byte)(md5Token.length / 8);
            data[5] = nReserve;

            // The checksum is computed over the unpacked payload, so the server can check it after
            // decrypting.
            int checksum = KeyEncoder.checksum(packet);
            byte[] crc = CodecUtils.intToBytes(checksum, true);

            for (int i = 0; i < crc.length; i++) {
                data[6 + i] = crc[i];
            }

            data[10] = 0;
            data[11] = 0;
            data[12] = flags;
            data[13] = 0;

            for (int i = 0; i < md5Token.length; i++) {
                data[14 + i] = md5Token[i];
            }
            for (int i = 0; i < cipher.length; i++) {
                data[14 + saltLen + i] = cipher[i];
            }

        } catch (Exception e) {
        }

        return data;
    }

    private byte[] decode(byte[] packet, Session session) {
        byte[] data = null;
        // The reply header is 16 bytes, four more than the request's, because bytes 12 to 15 carry
        // the salt and lifetime.
        if (packet == null || packet.length < 16) {
            return data;
        }

        try {
            byte length1 = packet[0];
            byte length2 = packet[1];
            byte flag1 = packet[2];
            byte flag2 = packet[3];

            // Byte 11 gives how many leading bytes of the decrypted body belong to the new session
            // key.
            byte keyLen = packet[11];

            if (flag1 != 0) {
                Log.d("V6Protocol", "V6Protocol error:" + flag1);
            }
            if (length1 != 16 || length2 != 6) {
                return data;
            }
            if (flag1 != 0) {
                return data;
            }

            // Everything after the 16-byte header is cipher data.
            int len = packet.length - length1;
            byte[] dec = new byte[len];
            for (int i = length1; i < packet.length; i++) {
                dec[i - length1] = packet[i];
            }

            // Uses the static sessionKey from encode; a new key generated between the request and
            // the reply would break decryption.
            dec = BlockCipher.decrypt(sessionKey, dec);
            dec = PayloadPacker.unpack(dec);

            // In replies the checksum sits at bytes 4 to 7, not at 6 to 9 as in requests.
            byte[] ref = new byte[4];
            for (int i = 0; i < 4; i++) {
                ref[i] = packet[4 + i];
            }

            int crcVal1 = KeyEncoder.checksum(dec);
            int crcVal2 = CodecUtils.bytesToInt(ref, true);
            if (crcVal1 != crcVal2)
                return data;

            // Splits the decrypted body. With keyLen 16 and a 100-byte body, the first 16 bytes
            // become session.key and the remaining 84 are returned.
            session.key = new byte[keyLen];
            for (int i = 0; i < keyLen; i++) {
                session.key[i] = dec[i];
            }

            len = dec.length - keyLen;
            data = new byte[len];

            for (int i = 0; i < len; i++) {
                data[i] = dec[keyLen + i];
            }
            // The two salt bytes become the IV that PacketCodec copies into bytes 4 and 5 of later
            // requests.
            session.salt = new byte[2];
            session.salt[0] = packet[12];
            session.salt[1] = packet[13];

            byte[] time = new byte[2];
            time[0] = packet[14];
            time[1] = packet[15];
            // Bytes 14 and 15 hold the lifetime; a value of 30 gives an expiry 1,800,000 ms from
            // now.
            int sesstionTime = CodecUtils.bytesToInt(time, true);
            // session lifetime is given in minutes
            session.expireTime = System.currentTimeMillis() + sesstionTime * 60L * 1000L;

        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Makes 16 random bytes with SHA1PRNG, falling back to the platform default SecureRandom when
     * that algorithm is not available.
     */
    private static byte[] newSessionKey() {
        byte[] newKey = null;
        try {
            SecureRandom r = SecureRandom.getInstance("SHA1PRNG");
            newKey = new byte[16];
            r.nextBytes(newKey);
        } catch (NoSuchAlgorithmException ex) {
            SecureRandom r = new SecureRandom();
            newKey = new byte[16];
            r.nextBytes(newKey);
        }
        return newKey;
    }

}
