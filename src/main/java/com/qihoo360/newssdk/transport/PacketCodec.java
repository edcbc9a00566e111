/*
 * Frames, encrypts and sends a request over an already established session, then checks and
 * unpacks the reply. exchange runs encode, RequestSender.send and decode in that order, and
 * returns null as soon as any step yields null. encode packs and encrypts the payload under the
 * session key and puts a checksum of the plain payload into a 12-byte header. decode reverses
 * those steps and accepts the reply only when the recomputed checksum matches. decode also stores
 * status, which the caller reads through getStatus after exchange to decide whether a fresh
 * handshake is needed.
 */
package com.qihoo360.newssdk.transport;

import com.qihoo360.newssdk.transport.crypto.BlockCipher;
import com.qihoo360.newssdk.transport.crypto.CodecUtils;
import com.qihoo360.newssdk.transport.crypto.KeyEncoder;
import com.qihoo360.newssdk.transport.crypto.PayloadPacker;

public class PacketCodec {
    
    // 协议的密钥
    private byte[] key;
    // 协议的IV
    private byte[] iv;    
    
    /**
     * Written into byte 10 of every request header; ProtocolClient passes its protocol version
     * here.
     */
    private byte type;
    
    // status taken from the high nibble of the response flag; 2 means the session must be renewed
    private int status = 0; 
    
    RequestSender client = null;

    PacketCodec(RequestSender client, byte[] key, byte[] iv, byte type) {
        this.client = client;
        this.key = key;
        this.iv = iv;
        this.type = type;
    }

    /**
     * Returns the decoded reply body, or null when encoding fails, the transport returns nothing,
     * or the reply fails validation.
     */
    byte[] exchange(byte[] packet) {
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
            result = decode(result);
        }
        
        return result;
    }
    
    int getStatus() {
        return status;
    }
    
    /**
     * | 12, 11, 2, 3 | IV 2bytes | CheckSum 4bytes | type 1byte | 0 | CipherData |
     */
    private byte[] encode(byte[] packet) {
        byte[] data = null;
        
        try {
            byte[] packed = PayloadPacker.pack(packet);
            byte[] cipher = BlockCipher.encrypt(key, packed);
            if (cipher == null) {
                return null;
            }
            
            // The header takes a fixed 12 bytes, so a 32-byte cipher block gives a 44-byte frame.
            data = new byte[12 + cipher.length];

            data[0] = 12;
            data[1] = 11;
            data[2] = 2;
            data[3] = 3;

            // Only the first two IV bytes go on the wire, so iv must hold at least two bytes; a
            // shorter array throws here and encode returns null.
            data[4] = this.iv[0];
            data[5] = this.iv[1];

            // The checksum covers the raw packet rather than the packed form, so decode on the
            // other side can verify it only after decrypting and unpacking.
            int checksum = KeyEncoder.checksum(packet);
            byte[] crc = CodecUtils.intToBytes(checksum, true);
            for (int i = 0; i < crc.length; i++) {
                data[6 + i] = crc[i];
            }

            data[10] = this.type;
            data[11] = 0;

            for (int i = 0; i < cipher.length; i++) {
                data[12 + i] = cipher[i];
            }

        } catch (Exception e) {
            // Any failure in packing, encryption or the checksum gives null, and exchange then
            // skips the network call.
            data = null;
        }

        return data;
    }

    private byte[] decode(byte[] packet) {
        byte[] data = null;
        // A reply shorter than the 12-byte header cannot be parsed.
        if (packet == null || packet.length < 12) {
            return data;
        }

        try {
            byte length1 = packet[0];
            byte length2 = packet[1];
            byte flag1 = packet[2];
            byte flag2 = packet[3];
            
            // status is taken before any header check, so a rejected reply still reports it. For
            // example, flag byte 0x20 gives status 2 but fails the flag1 != 2 test, so exchange
            // returns null with status 2.
            status = (flag1 >> 4);

            if (length1 != 12 || length2 != 11) {
                return data;
            }
            if (flag1 != 2) {
                return data;
            }

            // The body starts right after the header; the check above has already fixed length1 at
            // 12.
            int len = packet.length - length1;
            byte[] dec = new byte[len];
            for (int i = length1; i < packet.length; i++) {
                dec[i - length1] = packet[i];
            }
            // Bytes 6 to 9 hold the sender's checksum, the same slot encode writes.
            byte[] ref = new byte[4];
            for (int i = 0; i < 4; i++) {
                ref[i] = packet[6 + i];
            }
            // Decryption and unpacking run in the reverse order of encode's pack-then-encrypt.
            dec = BlockCipher.decrypt(key, dec);
            dec = PayloadPacker.unpack(dec);

            int crcVal1 = KeyEncoder.checksum(dec);
            int crcVal2 = CodecUtils.bytesToInt(ref, true);

            // A checksum mismatch discards the body, so the caller sees the same null as a
            // transport failure.
            if (crcVal1 != crcVal2)
                return data;
            data = dec;
        } catch (Exception e) {
        }
        
        return data;
    }
    
}
