package com.qihoo360.newssdk.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo360.newssdk.transport.crypto.BlockCipher;
import com.qihoo360.newssdk.transport.crypto.CodecUtils;
import com.qihoo360.newssdk.transport.crypto.KeyEncoder;
import com.qihoo360.newssdk.transport.crypto.PayloadPacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PacketCodecTest {

    /** Answers like the commercial server: opens the packet, echoes the payload reversed. */
    static class FakeServer extends RequestSender {
        final byte[] serverSessionKey = "server-session-k".getBytes();
        byte[] lastRequest;

        FakeServer() {
            super("http://adstats.example/Commercial", null, false);
        }

        @Override
        byte[] send(byte[] packet) {
            try {
                byte[] key;
                int offset;
                if (packet[0] == 14) {
                    // first contact: the session key comes wrapped with (zero server key ^ zero seed)
                    int tokenLen = packet[5] * 8;
                    Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
                    aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
                    key = aes.doFinal(Arrays.copyOfRange(packet, 14, 14 + tokenLen));
                    offset = 14 + tokenLen;
                } else {
                    key = serverSessionKey;
                    offset = 12;
                }
                lastRequest = PayloadPacker.unpack(BlockCipher.decrypt(key, Arrays.copyOfRange(packet, offset, packet.length)));
                assertEquals(KeyEncoder.checksum(lastRequest), CodecUtils.bytesToInt(Arrays.copyOfRange(packet, 6, 10), true));
                byte[] answer = reversed(lastRequest);
                if (packet[0] == 14) {
                    byte[] plain = new byte[16 + answer.length];
                    System.arraycopy(serverSessionKey, 0, plain, 0, 16);
                    System.arraycopy(answer, 0, plain, 16, answer.length);
                    byte[] header = {16, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16, 7, 9, 0, 30};
                    System.arraycopy(CodecUtils.intToBytes(KeyEncoder.checksum(plain), true), 0, header, 4, 4);
                    return concat(header, BlockCipher.encrypt(key, PayloadPacker.pack(plain)));
                }
                byte[] header = {12, 11, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                System.arraycopy(CodecUtils.intToBytes(KeyEncoder.checksum(answer), true), 0, header, 6, 4);
                return concat(header, BlockCipher.encrypt(key, PayloadPacker.pack(answer)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static byte[] reversed(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void firstContactOpensASessionThatCarriesTheNextRequest() {
        FakeServer server = new FakeServer();
        byte[] proto = "protobuf RequestMessage bytes".getBytes();

        PacketV6Codec.Session session = new PacketV6Codec.Session();
        byte[] answer = new PacketV6Codec(server, new byte[][]{new byte[32], new byte[32]}, (byte) 0x0A).exchange(proto, session);

        assertArrayEquals(proto, server.lastRequest);
        assertArrayEquals(reversed(proto), answer);
        assertArrayEquals(server.serverSessionKey, session.key);
        assertArrayEquals(new byte[]{7, 9}, session.salt);
        // lifetime 30 minutes
        long left = session.expireTime - System.currentTimeMillis();
        assertEquals(30 * 60 * 1000L, left, 5000L);

        byte[] second = "second request".getBytes();
        assertArrayEquals(reversed(second), new PacketCodec(server, session.key, session.salt, (byte) 0x0A).exchange(second));
        assertArrayEquals(second, server.lastRequest);
    }

    @Test
    public void sessionReplyWithRenewFlagGivesNullAndStatus2() {
        RequestSender renew = new RequestSender("http://adstats.example/Commercial", null, false) {
            @Override
            byte[] send(byte[] packet) {
                return new byte[]{12, 11, 0x21, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4};
            }
        };
        PacketCodec codec = new PacketCodec(renew, new byte[16], new byte[2], (byte) 0x0A);
        assertNull(codec.exchange("x".getBytes()));
        assertEquals(2, codec.getStatus());
    }
}
